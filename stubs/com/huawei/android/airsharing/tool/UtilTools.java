package com.huawei.android.airsharing.tool;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Stand-in for the cast stack's tool class: package and app names of a process, from the
 * ActivityManager's running processes and the PackageManager's labels.
 */
public final class UtilTools {
    private UtilTools() {
    }

    public static String getPackageByPid(Context context, int pid) {
        List<ActivityManager.RunningAppProcessInfo> processes =
            context.getSystemService(ActivityManager.class).getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.pkgList != null && process.pkgList.length > 0
                        ? process.pkgList[0] : process.processName;
                }
            }
        }
        return "";
    }

    public static String getAppNameByPid(Context context, int pid) {
        return getAppNameByPackage(getPackageByPid(context, pid));
    }

    /**
     * The app's label; the package name itself when no such package is installed.
     */
    public static String getAppNameByPackage(String packageName) {
        PackageManager packageManager = ActivityThread.currentApplication().getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}

/*
 * Reads an installed package's version through PackageManager, either as one text form or as
 * numeric parts; both methods return an empty result instead of throwing when the inputs are null
 * or the package is not found.
 */
package com.huawei.screenperception.scene;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Optional;

/**
 * The package version number
 */
public class PackageVersions {
    private static final String TAG = "P-UT ";

    private PackageVersions() {
    }

    /**
     * The Package Version Number Construct Version
     *
     * @param context Context value
     * @param pkgName pkg value
     * @return Version number
     */
    public static Optional<String> getVersionString(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return Optional.empty();
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            ScreenLogger.warn(TAG, "NameNotFoundException:" + pkgName);
            return Optional.empty();
        }

        // Joins versionName and versionCode with an underscore, e.g. name 2.1 and code 7 give
        // 2.1_7.
        return Optional.of(packageInfo.versionName + "_" + packageInfo.versionCode);
    }

    /**
     * Gets the version numbers of the package
     *
     * @param context context value
     * @param pkgName Package Name value
     * @return The version number of the package
     */
    public static int[] getVersionNumbers(Context context, String pkgName) {
        // Unlike getVersionString, an empty package name is rejected here too.
        if (context == null || pkgName == null || pkgName.length() == 0) {
            return new int[0];
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            ScreenLogger.warn(TAG, "NameNotFoundException:" + pkgName);
            return new int[0];
        }

        String versionName = packageInfo.versionName;
        // A null versionName also yields an empty array.
        if (versionName == null) {
            return new int[0];
        }

        // The regex escapes the dot so it splits on literal dots: 8.0.49 gives [8, 0, 49].
        String[] strNumbers = versionName.split("\\.");
        int[] numbers = new int[strNumbers.length];
        for (int i = 0; i < strNumbers.length; i++) {
            try {
                numbers[i] = Integer.parseInt(strNumbers[i]);
            } catch (NumberFormatException ex) {
                ScreenLogger.warn(TAG, "version number format exception");
            }
        }
        return numbers;
    }
}

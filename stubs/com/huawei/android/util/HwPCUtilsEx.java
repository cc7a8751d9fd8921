package com.huawei.android.util;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.hardware.display.DisplayManagerGlobal;
import android.os.SystemProperties;

import com.huawei.android.app.ActivityManagerEx;

/**
 * Stand-in for the vendor HwPCUtilsEx. PC (desktop) cast mode is on while the display named by
 * the system property hw.pc.casting.displayid (as the run sets it) exists; a stack is a PC
 * dynamic stack when its task runs on that display.
 */
public final class HwPCUtilsEx {
    private HwPCUtilsEx() {
    }

    public static boolean isPcCastMode() {
        int displayId = getPcDisplayId();
        return displayId != -1 && displayId != 0
                && DisplayManagerGlobal.getInstance().getDisplayInfo(displayId) != null;
    }

    public static boolean isPcDynamicStack(int stackId) {
        if (!isPcCastMode()) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo task : ActivityManagerEx.getTasks(Integer.MAX_VALUE)) {
            if (task.taskId == stackId) {
                return task.displayId == getPcDisplayId();
            }
        }
        return false;
    }

    public static boolean isLayoutFullscreen(int windowState) {
        return windowState == WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
    }

    private static int getPcDisplayId() {
        return SystemProperties.getInt("hw.pc.casting.displayid", -1);
    }
}

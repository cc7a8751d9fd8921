package com.huawei.android.app;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;

/**
 * Stand-in for the vendor task manager (reached by reflection). An activity supports the vendor
 * freeform window when the platform may resize it. The media view of an app cast task is taken to
 * fill the task's window, so its rect is the task's bounds; null for a task that is not running.
 */
public final class HwActivityTaskManager {
    private HwActivityTaskManager() {
    }

    public static boolean isSupportsHwFreeForm(ActivityInfo info) {
        return ActivityInfo.isResizeableMode(info.resizeMode);
    }

    public static Rect getMediaViewRectForAppCast(int taskId) {
        for (ActivityManager.RunningTaskInfo task : ActivityManagerEx.getTasks(Integer.MAX_VALUE)) {
            if (task.taskId == taskId) {
                return task.configuration.windowConfiguration.getBounds();
            }
        }
        return null;
    }
}

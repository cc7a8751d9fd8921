package com.huawei.android.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.view.Display;

/**
 * Stand-in for the vendor recent-task info: a view of the platform's running task, empty when the
 * task is not running. The window state is the task's windowing mode.
 */
public class HwRecentTaskInfoEx {
    private final ActivityManager.RunningTaskInfo info;

    public HwRecentTaskInfoEx(ActivityManager.RunningTaskInfo info) {
        this.info = info;
    }

    public boolean isEmpty() {
        return info == null;
    }

    public int getDisplayId() {
        return info == null ? Display.INVALID_DISPLAY : info.displayId;
    }

    public int getWindowState() {
        return info == null ? 0 : info.getWindowingMode();
    }

    public ComponentName getTopActivity() {
        return info == null ? null : info.topActivity;
    }
}

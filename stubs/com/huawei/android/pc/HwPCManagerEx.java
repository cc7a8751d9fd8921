package com.huawei.android.pc;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.graphics.Rect;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwRecentTaskInfoEx;

/**
 * Stand-in for the vendor PC manager: task lookups and resizes go to the platform's task manager.
 */
public final class HwPCManagerEx {
    private HwPCManagerEx() {
    }

    /**
     * Never null: a task that is not running gives an empty info.
     */
    public static HwRecentTaskInfoEx getHwRecentTaskInfo(int taskId) throws RemoteException {
        for (ActivityManager.RunningTaskInfo task : ActivityManagerEx.getTasks(Integer.MAX_VALUE)) {
            if (task.taskId == taskId) {
                return new HwRecentTaskInfoEx(task);
            }
        }
        return new HwRecentTaskInfoEx(null);
    }

    public static void hwResizeTask(int taskId, Rect bounds) throws RemoteException {
        ActivityTaskManager.getService().resizeTask(taskId, bounds, ActivityTaskManager.RESIZE_MODE_SYSTEM);
    }

    /**
     * The desktop SystemUI that would send controller messages does not run here.
     */
    public static void registHwSystemUIController(Messenger controller) throws RemoteException {
        Log.i("HwPCManagerEx", "registHwSystemUIController");
    }
}

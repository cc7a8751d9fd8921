package com.huawei.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityTaskManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inspector.WindowInspector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor framework's ActivityManagerEx: each call goes to the platform's
 * (hidden) activity and task manager APIs; the vendor app-cast mode is the one last set through
 * {@link #setAppCastParams}; the vendor activity notifiers are kept by reason (in NOTIFIERS) for
 * the system's notifications.
 */
public final class ActivityManagerEx {
    private static final String TAG = "ActivityManagerEx";

    private static volatile int castMode = 0;

    private static Messenger appCastMessenger;

    private static final Map<IHwActivityNotifierEx, String> NOTIFIERS = new ConcurrentHashMap<>();

    private static final DisplayManager.DisplayListener CAST_DISPLAY_LISTENER = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            if (appCastMessenger == null) {
                return;
            }
            try {
                appCastMessenger.send(Message.obtain(null, 3, displayId, 0));
            } catch (RemoteException e) {
                Log.e(TAG, "app cast start not delivered");
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    };

    private ActivityManagerEx() {
    }

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static List<ActivityManager.RunningTaskInfo> getTasks(int maxNum) {
        ActivityManager am = ActivityThread.currentApplication().getSystemService(ActivityManager.class);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(maxNum);
        return tasks == null ? new ArrayList<>() : tasks;
    }

    /**
     * The root task stands for the stack on this platform.
     */
    public static int getStackId(ActivityManager.RunningTaskInfo info) {
        return info == null ? -1 : info.taskId;
    }

    public static Configuration getConfiguration() throws RemoteException {
        return Resources.getSystem().getConfiguration();
    }

    /**
     * The framework keeps the projection mode ("hwPCExplorerProjectionMode") the app last sent and
     * the messenger ("hwPCExplorerMessenger") it reports to: a display added while in app cast mode
     * (1001) is reported as the cast start, message 3 with the display id in arg1.
     */
    public static void setAppCastParams(Bundle params, Context context) {
        castMode = params == null ? 0 : params.getInt("hwPCExplorerProjectionMode", 0);
        if (params != null && params.containsKey("hwPCExplorerMessenger")) {
            appCastMessenger = params.getParcelable("hwPCExplorerMessenger", Messenger.class);
        }
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        if (castMode == 1001) {
            displayManager.registerDisplayListener(CAST_DISPLAY_LISTENER, new Handler(Looper.getMainLooper()));
        } else {
            displayManager.unregisterDisplayListener(CAST_DISPLAY_LISTENER);
        }
    }

    public static boolean isCastMode(int mode) {
        return castMode == mode;
    }

    public static boolean isFreeFormVisible() {
        for (ActivityManager.RunningTaskInfo task : getTasks(Integer.MAX_VALUE)) {
            if (task.isVisible() && task.isFreeform()) {
                return true;
            }
        }
        return false;
    }

    public static int getActivityWindowMode(Activity activity) {
        return activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
    }

    public static void setLaunchWindowingMode(ActivityOptions options, int windowingMode, Context context) {
        options.setLaunchWindowingMode(windowingMode);
    }

    public static void startActivitiesFromRecents(int[] taskIds, List<Bundle> options, boolean animate, int flags) {
        for (int i = 0; i < taskIds.length; i++) {
            try {
                ActivityTaskManager.getService().startActivityFromRecents(taskIds[i],
                        i < options.size() ? options.get(i) : null);
            } catch (RemoteException e) {
                Log.e(TAG, "startActivityFromRecents " + taskIds[i] + " failed");
            }
        }
    }

    /**
     * The framework keeps each notifier with the reason it was registered for and calls it with the
     * events of that reason until it is unregistered.
     */
    public static void registerHwActivityNotifier(IHwActivityNotifierEx notifier, String reason) {
        NOTIFIERS.put(notifier, reason);
    }

    public static void unregisterHwActivityNotifier(IHwActivityNotifierEx notifier) {
        NOTIFIERS.remove(notifier);
    }

    public static int getTopFocusedDisplayId() {
        try {
            ActivityTaskManager.RootTaskInfo info = ActivityTaskManager.getService().getFocusedRootTaskInfo();
            return info == null ? Display.DEFAULT_DISPLAY : info.displayId;
        } catch (RemoteException e) {
            return Display.DEFAULT_DISPLAY;
        }
    }

    public static void setFocusedTask(int taskId) {
        try {
            ActivityTaskManager.getService().setFocusedTask(taskId);
        } catch (RemoteException e) {
            Log.e(TAG, "setFocusedTask " + taskId + " failed");
        }
    }

    public static void removeTasks(int[] taskIds) {
        for (int taskId : taskIds) {
            ActivityTaskManager.getInstance().removeTask(taskId);
        }
    }

    public static void moveStacksToDisplay(int fromDisplayId, int toDisplayId, boolean onTop) {
        try {
            List<ActivityTaskManager.RootTaskInfo> tasks =
                    ActivityTaskManager.getService().getAllRootTaskInfosOnDisplay(fromDisplayId);
            if (tasks == null) {
                return;
            }
            for (ActivityTaskManager.RootTaskInfo task : tasks) {
                ActivityTaskManager.getService().moveRootTaskToDisplay(task.taskId, toDisplayId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "moveStacksToDisplay failed");
        }
    }

    /**
     * Vendor variant (reached by reflection): moves the given stack, the root task here, to the
     * target display; stack -1 moves all of the source display's.
     */
    public static boolean moveStacksToDisplay(int fromDisplayId, int toDisplayId, boolean onTop,
            boolean moveTop, boolean animate, int stackId) {
        if (stackId == -1) {
            moveStacksToDisplay(fromDisplayId, toDisplayId, onTop);
            return true;
        }
        try {
            ActivityTaskManager.getService().moveRootTaskToDisplay(stackId, toDisplayId);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "moveStacksToDisplay " + stackId + " failed");
            return false;
        }
    }

    /**
     * Vendor freeform-stack visibility has no counterpart on this platform; the call is logged.
     */
    public static void setFreeformStackVisibility(int displayId, int[] stackIds, boolean visible) {
        Log.i(TAG, "setFreeformStackVisibility " + displayId + " " + visible);
    }

    /**
     * The content sensor: runs the trunk class and method named in {@code data} on this process's
     * top activity (on the main thread), as the framework does in the target app. The trunk
     * answers through the receiver binder carried in {@code data}.
     */
    public static boolean requestContentOther(ComponentName target, Bundle data, int eventType) {
        Activity activity = getTopActivity();
        if (activity == null || data == null) {
            Log.w(TAG, "requestContentOther: no top activity for " + target);
            return false;
        }
        final Object trunk;
        final Method method;
        try {
            Class<?> trunkClass = Class.forName(data.getString("trunk_class_name", ""));
            trunk = trunkClass.getDeclaredConstructor().newInstance();
            method = trunkClass.getMethod(data.getString("trunk_method_name", ""), Activity.class, Bundle.class);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "requestContentOther: trunk not found", e);
            return false;
        }
        Runnable run = () -> {
            try {
                method.invoke(trunk, activity, data);
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "requestContentOther: trunk failed", e);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
        return true;
    }

    private static Activity getTopActivity() {
        List<View> views = WindowInspector.getGlobalWindowViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            // The decor view itself holds a window context; its content view holds the activity.
            View content = views.get(i).findViewById(android.R.id.content);
            Context context = (content == null ? views.get(i) : content).getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity && views.get(i).isShown()) {
                return (Activity) context;
            }
        }
        return null;
    }
}

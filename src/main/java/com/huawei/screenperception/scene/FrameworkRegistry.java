package com.huawei.screenperception.scene;

import android.content.ComponentName;
import android.os.Bundle;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:用于注册framework侧信息类
 *
 */

public class FrameworkRegistry {
    private static final String TAG = "FrameworkRegistry";

    private static final int INITIAL_CAPACITY = 5;
    private static final int UNSUPPORTED = -1;
    private static final String STATE_SHOW_STARTING_WINDOW = "showStartingWindow";
    private static final String STATE_ON_RESUME = "onResume";
    private static final String STATE_ON_PAUSE = "onPause";
    private static final String NOTIFIER_NAME = "activityLifeState";
    private static final String KEY_COMP = "comp";
    private static final String KEY_STATE = "state";
    private static final Object LOCK = new Object();

    private static FrameworkRegistry instance;

    private final List<ActivityListener> listeners = new ArrayList<>(INITIAL_CAPACITY);

    /**
     * Starts at 0 and is set once the probe runs: 1 when IHwActivityNotifierEx can be loaded,
     * UNSUPPORTED when it cannot. Later calls reuse this cached answer.
     */
    private static int supportState;

    /**
     * Null when the notifier class is missing, so register calls check isNotifierAvailable first.
     */
    private ActivityNotifier notifier = null;

    private FrameworkRegistry() {
        if (isNotifierAvailable()) {
            notifier = new ActivityNotifier();
        }
    }

    private boolean isNotifierAvailable() {
        if (supportState == UNSUPPORTED) {
            return false;
        }

        if (supportState == 1) {
            return true;
        }

        try {
            Class.forName("com.huawei.android.app.IHwActivityNotifierEx");
        } catch (ClassNotFoundException e) {
            ScreenLogger.warn(TAG, "IHwActivityNotifierEx isn't exist!");
            supportState = UNSUPPORTED;
            return false;
        }
        ScreenLogger.warn(TAG, "IHwActivityNotifierEx exist!");
        supportState = 1;
        return true;
    }

    public static FrameworkRegistry getInstance() {
        synchronized (LOCK) {
            if (null == instance) {
                instance = new FrameworkRegistry();
            }
            return instance;
        }
    }

    public void addListener(ActivityListener listener) {
        synchronized (listeners) {
            // Registers with the system only for the first listener. The list keeps duplicates, so
            // a listener added twice is called twice per event, and each remove drops only one
            // copy.
            if (listeners.size() == 0 && isNotifierAvailable()) {
                ScreenLogger.debug(TAG, "registerAms");
                ActivityManagerEx.registerHwActivityNotifier(notifier, NOTIFIER_NAME);
            }
            listeners.add(listener);
        }
    }

    public void removeListener(ActivityListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            // Unregisters once the list is empty.
            if (listeners.size() == 0 && isNotifierAvailable()) {
                ActivityManagerEx.unregisterHwActivityNotifier(notifier);
            }
        }
    }

    public interface ActivityListener {
        void onResumed(ComponentName componentName);

        void onPaused(ComponentName componentName);

        /**
         * Does nothing by default, so listeners only have to handle resume and pause.
         */
        default void onStartingWindow(ComponentName componentName) {
            return;
        }
    }

    class ActivityNotifier extends IHwActivityNotifierEx {
        private static void notifyPaused(ComponentName componentName, ActivityListener listener) {
            listener.onPaused(componentName);
        }

        private static void notifyResumed(ComponentName componentName, ActivityListener listener) {
            listener.onResumed(componentName);
        }

        private static void notifyStartingWindow(ComponentName componentName, ActivityListener listener) {
            listener.onStartingWindow(componentName);
        }

        @Override
        public void call(Bundle extras) {
            ScreenLogger.debug(TAG, "enter VaHwActivityNotifierEx::call");
            // A null bundle is logged and ignored.
            if (extras == null) {
                ScreenLogger.warn(TAG, "extras is null!");
                return;
            }
            ComponentName componentName = extras.getParcelable(KEY_COMP);
            String state = extras.getString(KEY_STATE);
            int windowMode = extras.getInt("windowingMode", -1);
            boolean isTop = extras.getBoolean("isTop");
            int state_id = -1;
            ScreenLogger.debug(TAG, "VaHwActivityNotifierEx::call windowMode: %d isTop: %b", windowMode, isTop);
            // An event is dropped when it has no component or no state. It is also dropped when
            // the window mode is not 10 and default mode is off.
            if (componentName != null && state != null && (windowMode == 10 || ConfigManager.getInstance().isDefaultMode())) {
                ScreenLogger.debug(TAG, "VaHwActivityNotifierEx.call() state: %s, comp: %s", state, componentName);
                // Maps the state text to an id: onResume is 2, the starting window is 1, onPause
                // is 0. Any other text keeps -1 and only logs a warning.
                switch (state) {
                    case STATE_ON_RESUME:
                        state_id = 2;
                        break;
                    case STATE_ON_PAUSE:
                        state_id = 0;
                        break;
                    case STATE_SHOW_STARTING_WINDOW:
                        state_id = 1;
                        break;
                }
                List<ActivityListener> snapshot;
                synchronized (listeners) {
                    snapshot = new ArrayList<>(listeners);
                }
                switch (state_id) {
                    case 2:
                        snapshot.forEach(listener -> notifyResumed(componentName, listener));
                        break;
                    case 0:
                        snapshot.forEach(listener -> notifyPaused(componentName, listener));
                        break;
                    case 1:
                        snapshot.forEach(listener -> notifyStartingWindow(componentName, listener));
                        break;
                    default:
                        ScreenLogger.warn(TAG, "get unknown state=" + state);
                        break;
                }
            }
        }
    }
}

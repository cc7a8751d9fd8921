package com.huawei.screenperception.scene;

import android.os.Bundle;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide singleton that passes display switch events from one system notifier on to all its
 * listeners.
 */
public class DisplaySwitchRegistry {
    private static final String TAG = "DisplaySwitchRegistry";
    private static final int INITIAL_CAPACITY = 5;
    private static final int UNSUPPORTED = -1;

    private static final String KEY_PACKAGE = "package";
    private static final String KEY_FROM_DISPLAY_ID = "fromDisplayId";
    private static final String KEY_TO_DISPLAY_ID = "toDisplayId";
    private static final String KEY_IS_FROM_LAUNCHER = "isFromLauncher";
    private static final String NOTIFIER_NAME = "displaySwitch";
    private static final Object LOCK = new Object();

    private final Set<DisplaySwitchListener> listeners = new HashSet<>(INITIAL_CAPACITY);
    /**
     * Starts at 0 and is set once the probe runs: 1 when the notifier class exists, UNSUPPORTED
     * when it does not. Later calls reuse this cached answer.
     */
    private static int supportState;
    private static DisplaySwitchRegistry instance;

    /**
     * Stays null when the notifier class is missing, so every register call first checks
     * isNotifierAvailable.
     */
    private DisplaySwitchNotifier notifier = null;

    private DisplaySwitchRegistry() {
        if (isNotifierAvailable()) {
            notifier = new DisplaySwitchNotifier();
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

    public static DisplaySwitchRegistry getInstance() {
        synchronized (LOCK) {
            if (null == instance) {
                instance = new DisplaySwitchRegistry();
            }
            return instance;
        }
    }

    public void addListener(DisplaySwitchListener listener) {
        synchronized (listeners) {
            // The system notifier is registered only when the first listener arrives. A listener
            // already in the set is not added twice.
            if (listeners.size() == 0 && isNotifierAvailable()) {
                ScreenLogger.debug(TAG, "registerAms");
                ActivityManagerEx.registerHwActivityNotifier(notifier, NOTIFIER_NAME);
            }
            listeners.add(listener);
        }
    }

    public void removeListener(DisplaySwitchListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
            // Unregisters as soon as the last listener is gone.
            if (listeners.size() == 0 && isNotifierAvailable()) {
                ActivityManagerEx.unregisterHwActivityNotifier(notifier);
            }
        }
    }

    class DisplaySwitchNotifier extends IHwActivityNotifierEx {
        private static void notifyDisplaySwitch(String packageName, int fromDisplayId, int toDisplayId,
                                                boolean isFromLauncher, DisplaySwitchListener listener) {
            listener.onDisplaySwitch(packageName, fromDisplayId, toDisplayId, isFromLauncher);
        }

        @Override
        public void call(Bundle extras) {
            super.call(extras);
            // Missing keys fall back to "none", -1 and false, and listeners are still called with
            // those values.
            String packageName = extras.getString(KEY_PACKAGE, "none");
            int fromDisplayId = extras.getInt(KEY_FROM_DISPLAY_ID, -1);
            int toDisplayId = extras.getInt(KEY_TO_DISPLAY_ID, -1);
            boolean isFromLauncher = extras.getBoolean(KEY_IS_FROM_LAUNCHER, false);
            ScreenLogger.debug(TAG,
                    "call onDisplaySwitch " + "package:" + packageName + " " + "fromDisplayId:" + fromDisplayId + " "
                            + "toDisplayId:" + toDisplayId + " " + "isFromLauncher:" + isFromLauncher);
            Set<DisplaySwitchListener> snapshot;
            synchronized (listeners) {
                snapshot = new HashSet<>(listeners);
            }
            snapshot.forEach(listener -> notifyDisplaySwitch(packageName, fromDisplayId, toDisplayId, isFromLauncher,
                    listener));
        }
    }

    public interface DisplaySwitchListener {
        void onDisplaySwitch(String packageName, int fromDisplayId, int toDisplayId, boolean isFromLauncher);
    }
}

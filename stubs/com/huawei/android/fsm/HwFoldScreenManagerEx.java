package com.huawei.android.fsm;

import android.app.ActivityThread;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor fold-screen manager. The fold hardware is the run's input: system
 * properties hw.fold.state (0 = not foldable) and hw.fold.display_mode. Listeners hear of a changed
 * state on the next configuration change, as folding brings one.
 */
public final class HwFoldScreenManagerEx {
    private static final Map<FoldableStateListener, ComponentCallbacks> LISTENERS = new HashMap<>();

    private HwFoldScreenManagerEx() {
    }

    public static boolean isFoldable() {
        return getFoldableState() != 0;
    }

    public static int getFoldableState() {
        return SystemProperties.getInt("hw.fold.state", 0);
    }

    public static int getDisplayMode() {
        return SystemProperties.getInt("hw.fold.display_mode", 0);
    }

    public static synchronized void registerFoldableState(FoldableStateListener listener, int flag) {
        ComponentCallbacks callbacks = new ComponentCallbacks() {
            private int state = getFoldableState();

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (state != getFoldableState()) {
                    state = getFoldableState();
                    Bundle bundle = new Bundle();
                    bundle.putInt("fold_state", state);
                    listener.onStateChange(bundle);
                }
            }

            @Override
            public void onLowMemory() {
            }
        };
        LISTENERS.put(listener, callbacks);
        ActivityThread.currentApplication().registerComponentCallbacks(callbacks);
    }

    public static synchronized void unregisterFoldableState(FoldableStateListener listener) {
        ComponentCallbacks callbacks = LISTENERS.remove(listener);
        if (callbacks != null) {
            ActivityThread.currentApplication().unregisterComponentCallbacks(callbacks);
        }
    }

    public interface FoldableStateListener {
        void onStateChange(Bundle extras);
    }
}

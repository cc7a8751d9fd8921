package com.huawei.screenperception.scene;

import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Injects input events through Instrumentation; call it off the main thread.
 */
public class InstrumentationUtil {
    private static final String TAG = "InstrumentationUtil";

    private InstrumentationUtil() {
    }

    public static boolean sendPointerEvent(MotionEvent event) {
        try {
            new Instrumentation().sendPointerSync(event);
            return true;
        } catch (RuntimeException e) {
            ScreenLogger.errorWithThrowable(TAG, "send pointer failed", e);
            return false;
        }
    }

    public static boolean sendKeyEvent(KeyEvent event) {
        try {
            new Instrumentation().sendKeySync(event);
            return true;
        } catch (RuntimeException e) {
            ScreenLogger.errorWithThrowable(TAG, "send key failed", e);
            return false;
        }
    }
}

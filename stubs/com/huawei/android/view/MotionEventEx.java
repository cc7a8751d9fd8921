package com.huawei.android.view;

import android.view.MotionEvent;

/**
 * Stand-in for the vendor MotionEventEx, on the platform's hidden MotionEvent.obtain with a
 * display id.
 */
public final class MotionEventEx {
    private MotionEventEx() {
    }

    public static MotionEvent obtain(long downTime, long eventTime, int action, float x, float y,
            float pressure, float size, int metaState, float xPrecision, float yPrecision,
            int deviceId, int edgeFlags, int source, int displayId) {
        return MotionEvent.obtain(downTime, eventTime, action, x, y, pressure, size, metaState,
                xPrecision, yPrecision, deviceId, edgeFlags, source, displayId);
    }
}

/*
 * Calls two MotionEvent methods through reflection: a static obtain that builds an event from
 * fifteen arguments, including an action button, and an instance setActionButton applied to the
 * wrapped object. Both paths look up the MotionEvent class and the needed Method the first time
 * they run, store them in static fields and reuse them on later calls until deInit clears them.
 * Every reflection failure is caught and logged by exception type only, so callers get a null
 * event or a skipped call rather than an exception.
 */
package com.huawei.android.airsharing.reflect;

import android.view.MotionEvent;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * MotionEvent reflect class.
 */
public class ReflectMotionEvent {
    private static final String TAG = "ReflectMotionEvent";

    private static final IICLOG SLOG = IICLOG.getInstance();

    /**
     * Cached class; null means not yet set, and whichever of obtain or setActionButton runs first
     * fills it.
     */
    private static Class<?> sMotionEventClass = null;

    /**
     * Cached fifteen-parameter obtain Method, looked up on the first obtain call and reset by
     * deInit.
     */
    private static Method sObtain  = null;

    private static Method sSetActionButton  = null;

    /**
     * Receiver for setActionButton; held as Object and checked for null only when setActionButton
     * runs.
     */
    private final Object mMotionEvent;

    public ReflectMotionEvent (Object motionEvent) {
        mMotionEvent = motionEvent;
    }

    /**
     * Drops all three cached lookups so the next obtain or setActionButton repeats
     * getDeclaredMethod; the mMotionEvent of existing instances is untouched.
     */
    public static void deInit() {
        sMotionEventClass = null;
        sObtain = null;
        sSetActionButton = null;
    }

    /**
     * MotionEvent obtain method.
     * @param downTime obtain parameter downTime
     * @param eventTime obtain parameter eventTime
     * @param action obtain parameter action
     * @param pointerCount obtain parameter pointerCount
     * @param pointerProperties obtain parameter pointerProperties
     * @param pointerCoords obtain parameter pointerCoords
     * @param metaState obtain parameter metaState
     * @param buttonState obtain parameter buttonState
     * @param xPrecision obtain parameter xPrecision
     * @param yPrecision obtain parameter yPrecision
     * @param deviceId obtain parameter deviceId
     * @param edgeFlags obtain parameter edgeFlags
     * @param source obtain parameter source
     * @param flags obtain parameter flags
     * @param actionButton obtain parameter actionButton
     * @return MotionEvent.
     */
    public static MotionEvent obtain(final long downTime, final long eventTime, final int action, final int pointerCount,
            final MotionEvent.PointerProperties[] pointerProperties, final MotionEvent.PointerCoords[] pointerCoords,
            final int metaState, final int buttonState, final float xPrecision, final float yPrecision,
            final int deviceId, final int edgeFlags, final int source, final int flags,
            final int actionButton) {
        SLOG.i(TAG, "obtain in");
        try {
            Class<?> reflectMotionEventClass = sMotionEventClass;
            if (reflectMotionEventClass == null) {
                reflectMotionEventClass = MotionEvent.class;
                sMotionEventClass = MotionEvent.class;
            }
            Method reflectObtain = sObtain;
            if (reflectObtain == null) {
                // These types must match the declared signature exactly and in this order, or
                // getDeclaredMethod throws NoSuchMethodException, which is caught below and yields
                // null.
                final Class<?>[] paramType = new Class<?>[]{
                        long.class, long.class, int.class, int.class,
                        MotionEvent.PointerProperties[].class, MotionEvent.PointerCoords[].class, int.class,
                        int.class, float.class, float.class, int.class,
                        int.class, int.class, int.class, int.class};
                // getDeclaredMethod searches only methods declared on MotionEvent itself, not
                // inherited ones.
                reflectObtain = reflectMotionEventClass.getDeclaredMethod("obtain", paramType);
                sObtain = reflectObtain;
            }

            // The receiver is null because obtain is static; the primitive arguments are boxed
            // here and unboxed by invoke.
            final Object apiObject = reflectObtain.invoke(null, downTime, eventTime, action,
                    pointerCount, pointerProperties, pointerCoords, metaState,
                    buttonState, xPrecision, yPrecision, deviceId,
                    edgeFlags, source, flags, actionButton);
            // Any result that is not a MotionEvent, including null, falls through to return null.
            if (apiObject instanceof MotionEvent) {
                return (MotionEvent) apiObject;
            }
        } catch (IllegalArgumentException ex) {
            // The exception message and cause are dropped; only the type name reaches the log.
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException ex) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException ex) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException ex) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException ex) {
            SLOG.e(TAG, "SecurityException");
        }
        // Reached on any caught failure or a non-MotionEvent result, so callers must check for
        // null.
        return null;
    }

    /**
     * MotionEvent setActionButton.
     * @param button setActionButton parameter button
     */
    public void setActionButton(final int button) {
        SLOG.i(TAG, "setActionButton in, button is " + button);
        try {
            Class<?> reflectMotionEventClass = sMotionEventClass;
            if (reflectMotionEventClass == null) {
                reflectMotionEventClass = MotionEvent.class;
                sMotionEventClass = MotionEvent.class;
            }
            // The class cache above is already filled even when this check returns early.
            final Object apiObject = mMotionEvent;
            if (apiObject == null) {
                SLOG.e(TAG, "mMotionEvent is null");
                return;
            }

            Method reflectSetActionButton = sSetActionButton;
            if (reflectSetActionButton == null) {
                // Looked up once and shared by every instance, because the Method does not depend
                // on the receiver.
                reflectSetActionButton = reflectMotionEventClass.getDeclaredMethod("setActionButton", int.class);
                sSetActionButton = reflectSetActionButton;
            }

            // If mMotionEvent is not a MotionEvent, invoke throws IllegalArgumentException, which
            // is caught below; the return value is ignored.
            reflectSetActionButton.invoke(apiObject, button);
        } catch (IllegalArgumentException ex) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException ex) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException ex) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException ex) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException ex) {
            SLOG.e(TAG, "SecurityException");
        }
    }
}

/*
 * Calls expandNotificationsPanel on a wrapped StatusBarManager object through reflection. The
 * class and the no-argument Method are looked up on the first call, stored in static fields shared
 * by every instance, and cleared by deInit so the next call looks them up again. A null wrapped
 * object or any reflection failure is logged, and the call returns without effect or exception.
 */
package com.huawei.android.airsharing.reflect;

import android.app.StatusBarManager;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * StatusBarManager reflect class.
 */
public class ReflectStatusBarManager {

    private static final IICLOG SLOG = IICLOG.getInstance();

    private static final String TAG = "ReflectStatusBarManager";

    private static Class<?> sStatusBarManagerClass = null;

    /**
     * Shared across instances; stays null until the first expandNotificationsPanel call with a
     * non-null target.
     */
    private static Method sExpandNotificationsPanel = null;

    private final Object mStatusBarManager;

    public ReflectStatusBarManager (Object statusBarManager) {
        mStatusBarManager = statusBarManager;
    }

    /**
     * After this, the next expandNotificationsPanel call repeats the class and method lookup.
     */
    public static void deInit() {
        sStatusBarManagerClass = null;
        sExpandNotificationsPanel = null;
    }

    /**
     * Expand notifications panel.
     */
    public void expandNotificationsPanel() {

        try {
            Class<?> reflectStatusBarManagerClass = sStatusBarManagerClass;
            if (reflectStatusBarManagerClass == null) {
                reflectStatusBarManagerClass = StatusBarManager.class;
                sStatusBarManagerClass = StatusBarManager.class;
            }
            final Object apiObject = mStatusBarManager;
            // Checked before the method lookup, so a null target never triggers getDeclaredMethod,
            // though the class cache is already set.
            if (apiObject == null) {
                SLOG.e(TAG, "mStatusBarManager is null");
                return;
            }

            Method reflectExpandNotificationsPanel = sExpandNotificationsPanel;
            if (reflectExpandNotificationsPanel == null) {
                reflectExpandNotificationsPanel = reflectStatusBarManagerClass.getDeclaredMethod("expandNotificationsPanel");
                sExpandNotificationsPanel = reflectExpandNotificationsPanel;
            }
            // A target that is not a StatusBarManager makes invoke throw IllegalArgumentException,
            // which is caught and logged below.
            reflectExpandNotificationsPanel.invoke(apiObject);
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

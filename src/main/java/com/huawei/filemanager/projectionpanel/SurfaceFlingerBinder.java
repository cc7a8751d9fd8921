/*
 * Looks up the SurfaceFlinger binder through reflection on the platform ServiceManager class, and
 * returns it only if the looked-up object is an IBinder. Each caught reflection failure is logged
 * by its type and turns into null, so callers must check for null.
 */
package com.huawei.filemanager.projectionpanel;

import android.os.IBinder;

import com.huawei.utils.PcUtils;

import java.lang.reflect.InvocationTargetException;

class SurfaceFlingerBinder {
    private static final String TAG = "h0";

    public static IBinder getSurfaceFlinger() {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            // newInstance is evaluated before getService is called, so a failing constructor ends
            // in one of the catch branches without any lookup.
            Object obj = serviceManager.getMethod("getService", String.class).invoke(serviceManager.newInstance(), "SurfaceFlinger");
            // Logs only the simple class name, or null when the service was not found.
            PcUtils.logDebug(TAG, "getSurfaceFlinger, object: " + (obj == null ? null : obj.getClass().getSimpleName()));
            // A null or non-binder result falls through to the final null return.
            if (obj instanceof IBinder) {
                return (IBinder) obj;
            }
        } catch (ClassNotFoundException e) {
            PcUtils.logError(TAG, "getSurfaceFlinger ClassNotFoundException");
        } catch (NoSuchMethodException e2) {
            PcUtils.logError(TAG, "getSurfaceFlinger NoSuchMethodException");
        } catch (IllegalAccessException e3) {
            PcUtils.logError(TAG, "getSurfaceFlinger IllegalAccessException");
        } catch (InvocationTargetException e4) {
            PcUtils.logError(TAG, "getSurfaceFlinger InvocationTargetException");
        } catch (InstantiationException e5) {
            PcUtils.logError(TAG, "getSurfaceFlinger InstantiationException");
        }
        return null;
    }
}

/*
 * Wraps one instance of the hidden platform class android.hardware.display.WifiDisplayStatus,
 * reached only through reflection, and reads its scan state, active display state, active display
 * and string form. The Class object and each Method are looked up on first use and kept in static
 * fields shared by all wrappers, so later calls skip the lookup. deInit clears those caches, and
 * the next call repeats the lookups. Static helpers read public constants of the class by field
 * name. Caught reflection exceptions are logged by name only and become a fallback value such as
 * -1, "", null or a wrapper around null.
 */
package com.huawei.android.airsharing.reflect;

import android.text.TextUtils;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectWifiDisplayStatus {
    private static final IICLOG SLOG = IICLOG.getInstance();

    private static final String TAG = "ReflectWifiDisplayStatus";

    /**
     * Cached Method handles shared by every instance; null means the lookup has not happened yet
     * or was cleared by deInit.
     */
    private static Method sToString = null;

    private static Method sGetScanState = null;

    private static Method sGetActiveDisplayState = null;

    private static Method sGetActiveDisplay = null;

    /**
     * Loaded by whichever method runs first, so any entry point may trigger Class.forName.
     */
    private static Class<?> sWifiDisplayStatusClass = null;

    /**
     * The wrapped platform object, kept as given; when null, the instance getters log and return
     * their fallback without invoking anything.
     */
    private final Object mWifiDisplayStatus;

    public ReflectWifiDisplayStatus(Object display) {
        mWifiDisplayStatus = display;
    }

    /**
     * After this call the next reflective call repeats Class.forName and getDeclaredMethod,
     * because each one tests its cache for null.
     */
    public static void deInit() {
        sWifiDisplayStatusClass = null;
        sGetScanState = null;
        sGetActiveDisplayState = null;
        sGetActiveDisplay = null;
        sToString = null;
    }

    /**
     * Reads a public constant of WifiDisplayStatus by name; -1 comes back for an empty or null
     * name and for any caught failure, so it cannot be told apart from a constant whose value
     * really is -1.
     */
    public static int getInt(String fieldName) {
        int result = -1;

        if (TextUtils.isEmpty(fieldName)) {
            return -1;
        }
        try {
            if (sWifiDisplayStatusClass == null) {
                sWifiDisplayStatusClass = Class.forName("android.hardware.display.WifiDisplayStatus");
            }
            // Field.get ignores its object argument for a static field, so the boxed value is read
            // and unboxed; for an instance field the argument is not a matching object and the
            // resulting IllegalArgumentException is caught, leaving -1.
            result = ((Integer) sWifiDisplayStatusClass.getField(fieldName)
                    .get(Integer.TYPE)).intValue();
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            SLOG.e(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        }
        return result;
    }

    /**
     * If loading fails the cache stays null and null is returned, so the next call tries
     * Class.forName again.
     */
    public static Class<?> getReflectClass() {
        if (sWifiDisplayStatusClass == null) {
            try {
                sWifiDisplayStatusClass = Class.forName("android.hardware.display.WifiDisplayStatus");
            } catch (IllegalArgumentException e) {
                SLOG.e(TAG, "IllegalArgumentException");
            } catch (SecurityException e) {
                SLOG.e(TAG, "SecurityException");
            } catch (ClassNotFoundException e) {
                SLOG.e(TAG, "ClassNotFoundException");
            }
        }
        return sWifiDisplayStatusClass;
    }

    /**
     * Returns "" for an empty name but null after a caught failure; a field whose value is null
     * yields the text "null" through String.valueOf.
     */
    public static String getString(String fieldName) {
        if (TextUtils.isEmpty(fieldName)) {
            return "";
        }
        try {
            if (sWifiDisplayStatusClass == null) {
                sWifiDisplayStatusClass = Class.forName("android.hardware.display.WifiDisplayStatus");
            }
            return String.valueOf(sWifiDisplayStatusClass.getField(fieldName)
                    .get(String.class));
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            SLOG.e(TAG, "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        }
        return null;
    }

    /**
     * A null array gives an empty array, not null; each element, null included, gets its own
     * wrapper in the same position, so three inputs give three wrappers.
     */
    public static ReflectWifiDisplayStatus[] reflectWifiDisplayStatusArray(Object[] display) {
        if (display == null) {
            return new ReflectWifiDisplayStatus[0];
        }

        ReflectWifiDisplayStatus[] reflectWifiDisplayStatuss = new ReflectWifiDisplayStatus[display.length];
        for (int i = 0; i < display.length; i++) {
            reflectWifiDisplayStatuss[i] = new ReflectWifiDisplayStatus(display[i]);
        }
        return reflectWifiDisplayStatuss;
    }

    /**
     * Never returns null: when the wrapped object is null or a lookup or call fails, the caller
     * gets a ReflectWifiDisplay around null.
     */
    public ReflectWifiDisplay getActiveDisplay() {
        ReflectWifiDisplay activeDisplay = new ReflectWifiDisplay(null);
        Method method = null;
        try {
            // The class is loaded before the null check, so even a wrapper around null fills the
            // shared class cache.
            if (sWifiDisplayStatusClass == null) {
                sWifiDisplayStatusClass = Class.forName("android.hardware.display.WifiDisplayStatus");
            }
            if (mWifiDisplayStatus == null) {
                SLOG.e(TAG, "WifiDisplay is null");
                return activeDisplay;
            }

            // getDeclaredMethod finds only methods declared by WifiDisplayStatus itself, not
            // inherited ones; the handle found is reused by all instances.
            if (sGetActiveDisplay == null) {
                method = sWifiDisplayStatusClass.getDeclaredMethod("getActiveDisplay");
                sGetActiveDisplay = method;
            } else {
                method = sGetActiveDisplay;
            }

            Object tmp = method.invoke(mWifiDisplayStatus);
            activeDisplay = new ReflectWifiDisplay(tmp);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
        return activeDisplay;
    }

    /**
     * Returns the platform value, or -1 when the wrapped object is null or a caught exception
     * occurs.
     */
    public int getActiveDisplayState() {
        int activeDisplayState = -1;
        Method method = null;
        try {
            if (sWifiDisplayStatusClass == null) {
                sWifiDisplayStatusClass = Class.forName("android.hardware.display.WifiDisplayStatus");
            }
            if (mWifiDisplayStatus == null){
                SLOG.e(TAG, "mWifiDisplayStatus is null");
                return -1;
            }

            if (sGetActiveDisplayState == null) {
                method = sWifiDisplayStatusClass.getDeclaredMethod("getActiveDisplayState");
                sGetActiveDisplayState = method;
            } else {
                method = sGetActiveDisplayState;
            }

            // The reflective result is boxed, so it is cast to Integer and unboxed into the int.
            activeDisplayState = (Integer) method.invoke(mWifiDisplayStatus);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
        return activeDisplayState;
    }

    /**
     * Hands back the wrapped object exactly as passed to the constructor, which may be null.
     */
    public Object getInstance() {
        return mWifiDisplayStatus;
    }

    /**
     * Follows the same steps as getActiveDisplayState: load the class, check for null, look up or
     * reuse the method, invoke it; -1 covers the null and failure cases.
     */
    public int getScanState() {
        int scanState = -1;
        Method method = null;
        try {
            if (sWifiDisplayStatusClass == null) {
                sWifiDisplayStatusClass = Class.forName("android.hardware.display.WifiDisplayStatus");
            }
            if (mWifiDisplayStatus == null) {
                SLOG.e(TAG, "mWifiDisplayStatus is null");
                return -1;
            }

            if (sGetScanState == null) {
                method = sWifiDisplayStatusClass.getDeclaredMethod("getScanState");
                sGetScanState = method;
            } else {
                method = sGetScanState;
            }

            scanState = (Integer) method.invoke(mWifiDisplayStatus);
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
        return scanState;
    }

    @Override
    public String toString() {
        // Stays "" when the wrapped object is null or a caught exception occurs.
        String result = "";
        Method method = null;
        try {
            if (sWifiDisplayStatusClass == null) {
                sWifiDisplayStatusClass = Class.forName("android.hardware.display.WifiDisplayStatus");
            }
            if (mWifiDisplayStatus == null) {
                SLOG.e(TAG, "WifiDisplay is null");
                return "";
            }

            if (sToString == null) {
                // Because getDeclaredMethod is used, the class must declare its own toString; an
                // inherited one raises NoSuchMethodException and the result stays "".
                method = sWifiDisplayStatusClass.getDeclaredMethod("toString");
                sToString = method;
            } else {
                method = sToString;
            }

            // String.valueOf turns a null return into the text "null" rather than an empty string.
            result = String.valueOf(method.invoke(mWifiDisplayStatus));
        } catch (IllegalArgumentException e) {
            SLOG.e(TAG, "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            SLOG.e(TAG, "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            SLOG.e(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            SLOG.e(TAG, "InvocationTargetException");
        } catch (SecurityException e) {
            SLOG.e(TAG, "SecurityException");
        } catch (ClassNotFoundException e) {
            SLOG.e(TAG, "ClassNotFoundException");
        }
        return result;
    }
}

/*
 * Wraps an object of the platform class android.hardware.display.WifiDisplay and reaches its
 * methods only through reflection. The Class and each Method handle are looked up on first use and
 * cached in static fields that every instance shares. deInit clears those caches, so the next call
 * looks them up again. Each accessor follows the same path: load the class if needed, return a
 * default when the wrapped object is null, find the method, then invoke it. Any caught reflection
 * failure is logged by exception type only, and the accessor returns its default.
 */
package com.huawei.android.airsharing.reflect;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectWifiDisplay {
    private static final String TAG = "ReflectWifiDisplay";

    private static final IICLOG SLOG = IICLOG.getInstance();

    /**
     * A zero-length array has no elements to change, so this one instance can be shared instead of
     * allocating new empty arrays.
     */
    public static final ReflectWifiDisplay[] EMPTY_ARRAY = {};

    /**
     * Cached class handle shared by all instances; null means it was never loaded, a lookup
     * failed, or deInit cleared it.
     */
    private static Class<?> sWifiDisplayClass = null;

    /**
     * Each Method field is filled once by getDeclaredMethod on the first call of its accessor and
     * reused by every instance afterwards.
     */
    private static Method sGetDeviceAddress = null;

    private static Method sGetDeviceName = null;

    private static Method sGetDeviceAlias = null;

    private static Method sIsAvailable = null;

    private static Method sCanConnect = null;

    private static Method sIsRemembered = null;

    private static Method sToString = null;

    /**
     * The wrapped platform object, possibly null; when it is null, each accessor logs and returns
     * its default without any reflective call.
     */
    private final Object mWifiDisplay;

    public ReflectWifiDisplay(Object wifiDisplay) {
        this.mWifiDisplay = wifiDisplay;
    }

    /**
     * Clears every cached handle; the next accessor call repeats Class.forName and
     * getDeclaredMethod for what it needs.
     */
    public static void deInit() {
        sWifiDisplayClass = null;

        sGetDeviceAddress = null;

        sGetDeviceName = null;

        sGetDeviceAlias = null;

        sIsAvailable = null;

        sCanConnect = null;

        sIsRemembered = null;

        sToString = null;
    }

    /**
     * get reflect class
     */
    public static Class<?> getReflectClass() {
        // If loading fails, the error is logged and null is returned; the field stays null, so the
        // next call tries the lookup again.
        if (sWifiDisplayClass == null) {
            try {
                sWifiDisplayClass = Class.forName("android.hardware.display.WifiDisplay");
            } catch (IllegalArgumentException e) {
                SLOG.e(TAG, "IllegalArgumentException");
            } catch (SecurityException e) {
                SLOG.e(TAG, "SecurityException");
            } catch (ClassNotFoundException e) {
                SLOG.e(TAG, "ClassNotFoundException");
            }

        }
        return sWifiDisplayClass;
    }

    /**
     * A null input yields a new empty array rather than null. Null elements are wrapped as they
     * are: input [a, null] gives two wrappers, and the second one returns defaults from every
     * accessor.
     */
    public static ReflectWifiDisplay[] reflectWifiDisplayArray(Object[] wifiDisplays) {
        if (wifiDisplays == null) {
            return new ReflectWifiDisplay[0];
        }
        ReflectWifiDisplay[] reflectWifiDisplays = new ReflectWifiDisplay[wifiDisplays.length];
        for (int i = 0; i < wifiDisplays.length; i++) {
            reflectWifiDisplays[i] = new ReflectWifiDisplay(wifiDisplays[i]);
        }
        return reflectWifiDisplays;
    }

    public boolean canConnect() {
        boolean result = false;
        try {
            // This loads the class the same way getReflectClass does but inline, so a
            // ClassNotFoundException lands in this method's own catch list and leaves result
            // false.
            if (sWifiDisplayClass == null) {
                sWifiDisplayClass = Class.forName("android.hardware.display.WifiDisplay");
            }

            // This check comes after the class load, so loading and caching still happen even for
            // a null wrapper.
            if (mWifiDisplay == null) {
                SLOG.e(TAG, "WifiDisplay is null");
                return result;
            }

            // getDeclaredMethod finds only methods declared directly on WifiDisplay, not inherited
            // ones, and it takes no parameter types here because the target method has no
            // arguments.
            if (sCanConnect == null) {
                sCanConnect = sWifiDisplayClass.getDeclaredMethod("canConnect");
            }
            // invoke boxes the boolean return value, and the cast unboxes it again. A false result
            // can mean either that the display cannot connect or that a reflection step failed and
            // was logged.
            result = (Boolean) sCanConnect.invoke(mWifiDisplay);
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

    public String getDeviceAddress() {
        String result = null;
        try {
            if (sWifiDisplayClass == null) {
                sWifiDisplayClass = Class.forName("android.hardware.display.WifiDisplay");
            }

            if (mWifiDisplay == null) {
                SLOG.e(TAG, "WifiDisplay is null");
                return result;
            }

            if (sGetDeviceAddress == null) {
                sGetDeviceAddress = sWifiDisplayClass.getDeclaredMethod("getDeviceAddress");
            }

            // String.valueOf turns a null return into the four-character text "null" rather than a
            // null reference. Only the earlier null-wrapper branch or a caught exception gives
            // back a real null here.
            result = String.valueOf(sGetDeviceAddress.invoke(mWifiDisplay));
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

    public String getDeviceAlias() {
        String result = null;
        try {
            if (sWifiDisplayClass == null) {
                sWifiDisplayClass = Class.forName("android.hardware.display.WifiDisplay");
            }

            if (mWifiDisplay == null) {
                SLOG.e(TAG, "WifiDisplay is null");
                return result;
            }

            if (sGetDeviceAlias == null) {
                sGetDeviceAlias = sWifiDisplayClass.getDeclaredMethod("getDeviceAlias");
            }

            // Unlike getDeviceAddress and getDeviceName, this uses a plain cast, so a null alias
            // from the platform object comes back as null.
            result = (String) sGetDeviceAlias.invoke(mWifiDisplay);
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

    public String getDeviceName() {
        String result = null;
        try {
            if (sWifiDisplayClass == null) {
                sWifiDisplayClass = Class.forName("android.hardware.display.WifiDisplay");
            }

            if (mWifiDisplay == null) {
                SLOG.e(TAG, "WifiDisplay is null");
                return result;
            }

            if (sGetDeviceName == null) {
                sGetDeviceName = sWifiDisplayClass.getDeclaredMethod("getDeviceName");
            }

            // As in getDeviceAddress, a null name becomes the text "null". Null is returned only
            // when the wrapper is empty or a reflection step fails.
            result = String.valueOf(sGetDeviceName.invoke(mWifiDisplay));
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

    /**
     * Returns the wrapped object itself, which may be null; no reflection is done.
     */
    public Object getInstance() {
        return mWifiDisplay;
    }

    public boolean isAvailable() {
        boolean result = false;
        try {
            if (sWifiDisplayClass == null) {
                sWifiDisplayClass = Class.forName("android.hardware.display.WifiDisplay");
            }

            if (mWifiDisplay == null) {
                SLOG.e(TAG, "WifiDisplay is null");
                return result;
            }

            if (sIsAvailable == null) {
                sIsAvailable = sWifiDisplayClass.getDeclaredMethod("isAvailable");
            }
            // Same unboxing as canConnect: false covers both "not available" and a logged
            // reflection failure.
            result = (Boolean) sIsAvailable.invoke(mWifiDisplay);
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

    public boolean isRemembered() {
        boolean result = false;
        try {
            if (sWifiDisplayClass == null) {
                sWifiDisplayClass = Class.forName("android.hardware.display.WifiDisplay");
            }

            if (mWifiDisplay == null) {
                SLOG.e(TAG, "WifiDisplay is null");
                return result;
            }

            if (sIsRemembered == null) {
                sIsRemembered = sWifiDisplayClass.getDeclaredMethod("isRemembered");
            }
            // Same pattern again: the cached handle is invoked on the wrapped object, and any
            // caught failure leaves false.
            result = (Boolean) sIsRemembered.invoke(mWifiDisplay);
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

    @Override
    public String toString() {
        // The default here is the empty string, not null. A null wrapper or a failed lookup prints
        // as "".
        String result = "";
        try {
            if (sWifiDisplayClass == null) {
                sWifiDisplayClass = Class.forName("android.hardware.display.WifiDisplay");
            }

            if (mWifiDisplay == null) {
                SLOG.e(TAG, "WifiDisplay is null");
                return result;
            }

            if (sToString == null) {
                // getDeclaredMethod finds toString only if WifiDisplay declares it itself. An
                // inherited toString would raise NoSuchMethodException, which is logged, and "" is
                // returned.
                sToString = sWifiDisplayClass.getDeclaredMethod("toString");
            }
            // String.valueOf guards against a null return; the platform object's own text is
            // passed through unchanged.
            result = String.valueOf(sToString.invoke(mWifiDisplay));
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

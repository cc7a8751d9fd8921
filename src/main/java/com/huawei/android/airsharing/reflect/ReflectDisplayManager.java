/*
 * Wraps a platform display manager object and calls its display, wireless display and listener
 * methods by name through reflection instead of direct calls. The DisplayManager and Display
 * classes and every looked-up Method are cached in static fields shared by all instances; each is
 * resolved lazily on first use and cleared together by deInit. Static helpers read public
 * constants from DisplayManager and request a color mode on a virtual display. Instance methods
 * act on the object given to the constructor, or on one built by getInstance. Reflection failures
 * are logged by exception class name and turned into a default result, so callers see no checked
 * exceptions.
 */
package com.huawei.android.airsharing.reflect;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;

import com.huawei.android.airsharing.util.IICLOG;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectDisplayManager {
    private static final String TAG = "ReflectDisplayManager";

    private static final IICLOG SLOG = IICLOG.getInstance();

    /**
     * Resolved by whichever entry point runs first; every method repeats the same null check
     * before use, so no init call is needed beforehand.
     */
    private static Class<?> sDisplayManagerClass = null;

    private static Class<?> sDisplayClass = null;

    /**
     * Method handles below are bound to a signature, not to an object, so one cached lookup serves
     * every ReflectDisplayManager instance whatever display manager it wraps.
     */
    private static Method sGetWifiDisplayStatus = null;

    private static Method sPauseWifiDisplay = null;

    private static Method sResumeWifiDisplay = null;

    private static Method sConnectWifiDisplay = null;

    private static Method sDisconnectWifiDisplay = null;

    private static Method sGetDisplays = null;

    private static Method sCreateVirtualDisplay = null;

    private static Method sRegisterDisplayListener = null;

    private static Method sUnregisterDisplayListener = null;

    private static Method sRequestColorMode = null;

    /**
     * Target of every instance call; when null, the instance methods log and return their default
     * without invoking anything.
     */
    private Object mDisplayManager = null;

    /**
     * The argument's type is not checked here; if it is not a DisplayManager, the later invoke
     * calls throw IllegalArgumentException, which each method catches and logs.
     */
    public ReflectDisplayManager(Object displayManager) {
        this.mDisplayManager = displayManager;
    }

    /**
     * Nulls every cached class and method so the next call looks them up again; wrapped instances
     * keep their mDisplayManager.
     */
    public static void deInit() {
        sDisplayManagerClass = null;
        sDisplayClass = null;
        sGetWifiDisplayStatus = null;
        sPauseWifiDisplay = null;
        sResumeWifiDisplay = null;
        sConnectWifiDisplay = null;
        sDisconnectWifiDisplay = null;
        sGetDisplays = null;
        sCreateVirtualDisplay = null;
        sRegisterDisplayListener = null;
        sUnregisterDisplayListener = null;
        sRequestColorMode = null;
    }

    /**
     * Reads a public static int constant of DisplayManager by field name, returning -1 for an
     * empty or null name or when any listed reflection error occurs.
     */
    public static int getInt(String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }

        int ret = -1;
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            Field intField = null;
            // getField only finds public fields, including inherited ones, so a private constant
            // ends in NoSuchFieldException and the -1 default.
            intField = sDisplayManagerClass.getField(name);
            // For a static field the argument to get is ignored, so int.class only fills the slot;
            // a non-static field would need a real instance and throws IllegalArgumentException
            // here instead.
            ret = (Integer) intField.get(int.class);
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
        return ret;
    }

    /**
     * Builds a fresh DisplayManager through its public no-argument constructor; on any failure
     * mDisplayManager keeps its old value, so getInstance can still return null.
     */
    private void getNewInstance() {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            mDisplayManager = sDisplayManagerClass.getConstructor().newInstance();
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
        } catch (InstantiationException e) {
            SLOG.e(TAG, "InstantiationException");
        }
    }

    /**
     * Returns the cached DisplayManager class, loading it on first call; on failure the field
     * stays null and null is returned, so callers must check.
     */
    public static Class<?> getReflectClass() { // NOPMD
        if (sDisplayManagerClass == null) {
            try {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            } catch (IllegalArgumentException e) {
                SLOG.e(TAG, "IllegalArgumentException");
            } catch (SecurityException e) {
                SLOG.e(TAG, "SecurityException");
            } catch (ClassNotFoundException e) {
                SLOG.e(TAG, "ClassNotFoundException");
            }
        }
        return sDisplayManagerClass;
    }

    /**
     * Reads a public static constant of DisplayManager as text; an empty or null name gives "",
     * while a lookup or access failure gives null, so callers see two different defaults.
     */
    public static String getString(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        String ret = null;
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            Field strField = sDisplayManagerClass.getField(name);
            // String.valueOf turns a null field value into the text "null" rather than null, and a
            // non-String value into its toString form.
            ret = String.valueOf(strField.get(String.class));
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

        return ret;
    }

    /**
     * Asks the Display behind a virtual display to switch to the given color mode; nothing happens
     * when the virtual display or its Display is null.
     */
    public static void requestColorMode(VirtualDisplay virtualDisplay, int mode) {
        if (virtualDisplay == null) {
            SLOG.e(TAG, "requestColorMode, virtualDisplay is null");
            return;
        }
        Display display = virtualDisplay.getDisplay();
        if (display == null) {
            SLOG.e(TAG, "requestColorMode, display is null");
            return;
        }

        try {
            if (sDisplayClass == null) {
                sDisplayClass = Class.forName("android.view.Display");
            }

            if (sRequestColorMode == null) {
                // getDeclaredMethod only sees methods declared on Display itself, not inherited
                // ones, and no access flag is changed, so a non-public method ends in a logged
                // IllegalAccessException.
                sRequestColorMode = sDisplayClass.getDeclaredMethod("requestColorMode", int.class);
            }
            SLOG.e(TAG, "requestColorMode " + mode);
            // The int mode is boxed for invoke and unboxed again to match the int parameter; an
            // exception thrown inside the target arrives wrapped as InvocationTargetException.
            sRequestColorMode.invoke(display, mode);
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
    }

    /**
     * Always returns a wrapper: one around null when there is no display manager or a reflection
     * error occurs, otherwise one around the object returned by the target.
     */
    public ReflectWifiDisplayStatus getWifiDisplayStatus() { // NOPMD
        // Created before the try so every early return and catch path hands back a non-null
        // wrapper.
        ReflectWifiDisplayStatus reflectWifiDisplayStatus = new ReflectWifiDisplayStatus(null);
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }

            // Checked after the class lookup, so a missing class is logged as
            // ClassNotFoundException even when no manager is set.
            if (mDisplayManager == null) {
                return reflectWifiDisplayStatus;
            }

            if (sGetWifiDisplayStatus == null) {
                sGetWifiDisplayStatus = sDisplayManagerClass.getDeclaredMethod("getWifiDisplayStatus");
            }

            // Whatever the target returns, including null, is passed to the wrapper unchecked.
            Object clsWifiDisplayStatus = sGetWifiDisplayStatus.invoke(mDisplayManager);
            reflectWifiDisplayStatus = new ReflectWifiDisplayStatus(clsWifiDisplayStatus);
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
        return reflectWifiDisplayStatus;
    }

    /**
     * Calls the target's no-argument pauseWifiDisplay; failures are only logged, so callers cannot
     * tell whether the pause took effect.
     */
    public void pauseWifiDisplay() {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }

            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }

            if (sPauseWifiDisplay == null) {
                sPauseWifiDisplay = sDisplayManagerClass.getDeclaredMethod("pauseWifiDisplay");
            }

            sPauseWifiDisplay.invoke(mDisplayManager);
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
    }

    /**
     * Mirror of pauseWifiDisplay using its own cached method; failures are likewise only logged.
     */
    public void resumeWifiDisplay() {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }

            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }

            if (sResumeWifiDisplay == null) {
                sResumeWifiDisplay = sDisplayManagerClass.getDeclaredMethod("resumeWifiDisplay");
            }

            sResumeWifiDisplay.invoke(mDisplayManager);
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
    }

    /**
     * Passes address through unchanged, including null or empty values; any rejection by the
     * target surfaces as a logged InvocationTargetException.
     */
    public void connectWifiDisplay(String address) {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }

            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }

            if (sConnectWifiDisplay == null) {
                // The lookup needs an exact single String parameter; an overload with other
                // parameter types is not matched.
                sConnectWifiDisplay = sDisplayManagerClass.getDeclaredMethod("connectWifiDisplay", String.class);
            }

            sConnectWifiDisplay.invoke(mDisplayManager, address);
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
    }

    /**
     * Calls the target's no-argument disconnect; like the other void calls, the outcome is visible
     * only in the log.
     */
    public void disconnectWifiDisplay() {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }

            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }

            if (sDisconnectWifiDisplay == null) {
                sDisconnectWifiDisplay = sDisplayManagerClass.getDeclaredMethod("disconnectWifiDisplay");
            }

            sDisconnectWifiDisplay.invoke(mDisplayManager);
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
    }

    /**
     * Never returns null: the result starts as an empty array and is replaced only by a non-null
     * Display array from the target.
     */
    public Display[] getDisplays() {
        Display[] displays = new Display[] {};

        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }

            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return displays;
            }

            if (sGetDisplays == null) {
                sGetDisplays = sDisplayManagerClass.getDeclaredMethod("getDisplays");
            }

            Object o = sGetDisplays.invoke(mDisplayManager);
            // instanceof is false for null and for any other return type, so those cases keep the
            // empty array.
            if (o instanceof Display[]) {
                displays = (Display[]) o;
            }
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
        return displays;
    }

    /**
     * Creates a virtual display through the six-argument overload; returns null when surface is
     * null, no manager is set, a reflection error occurs, or the target returns something other
     * than a VirtualDisplay.
     */
    public VirtualDisplay createVirtualDisplay(String name, int width, int heigth, int dpi, Surface surface,
            int capturesState) {
        VirtualDisplay virtualDisplay = null;

        // Checked before any reflection, so a null surface never triggers the class or method
        // lookup.
        if (surface == null) {
            SLOG.e(TAG, "createVirtualDisplay surface is null");
            return virtualDisplay;
        }

        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }

            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return virtualDisplay;
            }

            if (sCreateVirtualDisplay == null) {
                // Parameter types must match exactly in order: String, int, int, int, Surface,
                // int; an overload with a different list is not found and null is returned.
                sCreateVirtualDisplay = sDisplayManagerClass.getDeclaredMethod("createVirtualDisplay", String.class,
                        int.class, int.class, int.class, Surface.class, int.class);
            }

            // The ints are boxed for invoke and unboxed by reflection, so for example width 1920,
            // height 1080 and dpi 320 reach the target as the same int values.
            Object o = sCreateVirtualDisplay.invoke(mDisplayManager, name, width, heigth, dpi, surface,
                    capturesState);
            if (o instanceof VirtualDisplay) {
                virtualDisplay = (VirtualDisplay) o;
            }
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
        return virtualDisplay;
    }

    /**
     * Registers the listener on the target together with the handler, passed through as given;
     * failures are logged and the listener stays unregistered.
     */
    public void registerDisplayListener(DisplayManager.DisplayListener displayListener, Handler mainHandler) {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }

            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }

            if (sRegisterDisplayListener == null) {
                sRegisterDisplayListener = sDisplayManagerClass.getDeclaredMethod("registerDisplayListener",
                        DisplayManager.DisplayListener.class, Handler.class);
            }

            sRegisterDisplayListener.invoke(mDisplayManager, displayListener, mainHandler);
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
    }

    /**
     * Must be given the same listener object passed to registerDisplayListener for the target to
     * find it; errors are only logged.
     */
    public void unregisterDisplayListener(DisplayManager.DisplayListener displayListener) {
        try {
            if (sDisplayManagerClass == null) {
                sDisplayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }

            if (mDisplayManager == null) {
                SLOG.e(TAG, "DisplayManager is null");
                return;
            }

            if (sUnregisterDisplayListener == null) {
                sUnregisterDisplayListener = sDisplayManagerClass.getDeclaredMethod("unregisterDisplayListener",
                        DisplayManager.DisplayListener.class);
            }

            sUnregisterDisplayListener.invoke(mDisplayManager, displayListener);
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
    }

    /**
     * Lazily builds a display manager when none was supplied; the result is null if construction
     * failed, and a later call retries since the field is still null.
     */
    public Object getInstance() {
        if (mDisplayManager == null) {
            getNewInstance();
        }
        return mDisplayManager;
    }
}

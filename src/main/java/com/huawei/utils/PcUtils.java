/*
 * Shared helpers for tagged logging, reflective calls into static AudioManagerEx methods for
 * projection audio routing, null-tolerant reads and observers for Settings.Global and
 * Settings.Secure, notch and cutout checks, a truncated SHA-256 hex digest used when comparing
 * values, and thread-pool factories. The audio helpers look their method up by name on every call.
 * They turn any reflection failure, or a result of the wrong type, into -1 or false, so callers
 * such as switchAudioToTv carry on without exceptions. The settings readers return
 * Integer.MAX_VALUE or an empty Optional when a value is not available.
 */
package com.huawei.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import helper.outline.text.builder.StringBuilderHelper;

import com.huawei.android.media.AudioManagerEx;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.filemanager.helpers.TipsJumpHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PcUtils {
    /**
     * Every log method goes through here, so all tags share one prefix; a null or empty tag yields
     * the bare prefix.
     */
    private static String buildTag(String tag) {
        return !TextUtils.isEmpty(tag) ? StringBuilderHelper.concat("HwPCExplorer#", tag) : "HwPCExplorer#";
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(buildTag(tag), msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(buildTag(tag), msg);
    }

    /**
     * Invokes a no-argument static method by name; any reflection failure leaves the result null,
     * and the getters below map any non-Integer result, null included, to -1.
     */
    private static Object invokeAudioManagerStatic(String methodName) {
        Object invokeStatus = null;
        try {
            Method method = AudioManagerEx.class.getMethod(methodName);
            if (method != null) {
                invokeStatus = method.invoke(null);
            }
            logInfo("AudioManagerUtils", methodName + " invokeStatus = " + invokeStatus);
        } catch (NoSuchMethodException e) {
            logInfo("AudioManagerUtils", "method no found");
        } catch (IllegalAccessException e) {
            logInfo("AudioManagerUtils", "illegal access");
        } catch (InvocationTargetException e) {
            logInfo("AudioManagerUtils", "target error");
        }
        return invokeStatus;
    }

    /**
     * isSameValue
     *
     * @param value  String
     * @param value2 String
     * @return boolean
     */
    public static boolean isSameValue(String value, String value2) {
        // Null or empty on either side never matches, even when both sides are empty.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value2)) {
            return false;
        } else if (value.equalsIgnoreCase(value2)) {
            return true;
        } else {
            // Otherwise any value longer than 16 characters is replaced by its 16-character
            // digest, so a raw value can match a stored digest of itself: a 40-character string
            // and digestHex of that string compare equal. Two different values of 16 characters or
            // fewer do not match.
            String realValue = value.length() > 16 ? digestHex(value) : value;
            String realValue2 = value2.length() > 16 ? digestHex(value2) : value2;
            return realValue.equalsIgnoreCase(realValue2);
        }
    }

    public static void logDebug(String tag, String msg) {
        Log.d(buildTag(tag), msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(buildTag(tag), msg);
    }

    /**
     * getForceNoProjection
     *
     * @return int
     */
    public static int getForceNoProjection() {
        // -1 marks a failed lookup here and in the other reflective getters; callers such as
        // switchAudioToTv pass it on to setForceUse unchanged.
        Object invokeStatus = invokeAudioManagerStatic("getForceNoProjection");
        if (invokeStatus instanceof Integer) {
            return (int) invokeStatus;
        } else {
            return -1;
        }
    }

    /**
     * getForceNone
     *
     * @return int
     */
    public static int getForceNone() {
        Object invokeStatus = invokeAudioManagerStatic("getForceNone");
        if (invokeStatus instanceof Integer) {
            return (int) invokeStatus;
        } else {
            return -1;
        }
    }

    /**
     * getForceProjection
     *
     * @return int
     */
    public static int getForceProjection() {
        Object invokeStatus = invokeAudioManagerStatic("getForceProjection");
        if (invokeStatus instanceof Integer) {
            return (int) invokeStatus;
        } else {
            return -1;
        }
    }

    /**
     * getForceUse
     *
     * @param config int
     * @return int
     */
    public static int getForceUse(int config) {
        // Looks up a static getForceUse taking one int; failures are logged at error level, and -1
        // is returned for them and for a non-Integer result.
        try {
            Object invokeStatus = null;
            Method method = AudioManagerEx.class.getMethod("getForceUse", int.class);
            if (method != null) {
                invokeStatus = method.invoke(null, config);
            }
            logInfo("AudioManagerUtils", "getForceUse invokeStatus = " + invokeStatus);
            if (invokeStatus != null) {
                if (invokeStatus instanceof Integer) {
                    return (int) invokeStatus;
                }
            }
        } catch (NoSuchMethodException e) {
            logError("AudioManagerUtils", "method no found");
        } catch (IllegalAccessException e) {
            logError("AudioManagerUtils", "illegal access");
        } catch (InvocationTargetException e) {
            logError("AudioManagerUtils", "target error");
        }
        return -1;
    }

    /**
     * getGlobalIntValue
     *
     * @param context Context
     * @param tag     String
     * @return int
     */
    public static int getGlobalIntValue(Context context, String tag) {
        // Integer.MAX_VALUE is the result for a missing context, a blank key or an unset setting,
        // because the two-argument getInt throws SettingNotFoundException instead of using a
        // default.
        int returnValue = Integer.MAX_VALUE;
        if (context == null || TipsJumpHelper.isBlankString(tag)) {
            logWarning("SafeUtils", "getGlobalIntValue, context or key is null.");
            return Integer.MAX_VALUE;
        }
        try {
            returnValue = Settings.Global.getInt(context.getContentResolver(), tag);
        } catch (Settings.SettingNotFoundException e) {
            logError("SafeUtils", "getGlobalIntValue: SettingNotFoundException!");
        }
        return returnValue;
    }

    /**
     * getGlobalUri
     *
     * @param tag String
     * @return Optional
     */
    public static Optional<Uri> getGlobalUri(String tag) {
        if (TipsJumpHelper.isBlankString(tag)) {
            logWarning("SafeUtils", "getGlobalUri, tag is null.");
            return Optional.empty();
        }
        // getUriFor builds the observer URI for the key, and ofNullable keeps a null from reaching
        // callers.
        return Optional.ofNullable(Settings.Global.getUriFor(tag));
    }


    /**
     * 生成16位摘要值
     *
     * @param value String
     * @return String
     */
    public static String digestHex(String value) {
        try {
            // An empty input returns an empty string at once rather than a digest of zero bytes.
            if (value.isEmpty()) {
                return "";
            }
            // SHA-256 over the UTF-8 bytes, then only the first 8 of the 32 digest bytes are kept.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(value.getBytes(StandardCharsets.UTF_8));
            byte[] shortResult = Arrays.copyOf(digest.digest(), 8); // 选取前8个字节，转成16进制
            if (shortResult == null || shortResult.length <= 0) {
                return "";
            }
            // Each byte becomes two uppercase hex digits, high nibble first; masking with 0xf
            // after the shift keeps sign-extended negative bytes within 0 to 15. For example the
            // byte 0xA7 (-89) gives 'A' then '7', and 8 bytes give 16 characters.
            char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',};
            char[] resultChars = new char[shortResult.length * 2];
            int i = 0;
            for (byte b : shortResult) {
                resultChars[i++] = hexChars[b >>> 4 & 0xf];
                resultChars[i++] = hexChars[b & 0xf];
            }
            return new String(resultChars);
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            // A missing SHA-256 provider is logged and yields an empty string.
            logError("ParamCheckUtils", StringBuilderHelper.newBuilder("NoSuchAlgorithmException")
                    .append(noSuchAlgorithmException.getLocalizedMessage()).toString());
            return "";
        }
    }

    /**
     * getNotchHeight
     *
     * @return int
     */
    public static int getNotchHeight() {
        // Index 1 of the reported notch size is used as the height; a null array or one with fewer
        // than two entries gives 0.
        int[] notchSize = HwNotchSizeUtil.getNotchSize();
        boolean isLegal = notchSize == null || notchSize.length <= 1;
        return isLegal ? 0 : notchSize[1];
    }

    /**
     * getSecureIntValue
     *
     * @param context Context
     * @param tag     String
     * @return int
     */
    public static int getSecureIntValue(Context context, String tag) {
        // Same contract as getGlobalIntValue, read from the Secure table, with Integer.MAX_VALUE
        // for every unavailable case.
        int returnValue = Integer.MAX_VALUE;
        if (context == null || TipsJumpHelper.isBlankString(tag)) {
            logWarning("SafeUtils", "getSecureIntValue, context or key is null.");
            return Integer.MAX_VALUE;
        }
        try {
            returnValue = Settings.Secure.getInt(context.getContentResolver(), tag);
        } catch (Settings.SettingNotFoundException e) {
            logError("SafeUtils", "getSecureIntValue: SettingNotFoundException!");
        }
        return returnValue;
    }

    /**
     * getSecureUri
     *
     * @param tag String
     * @return Optional
     */
    public static Optional<Uri> getSecureUri(String tag) {
        if (TipsJumpHelper.isBlankString(tag)) {
            logWarning("SafeUtils", "getSecureUri, tag is null.");
            return Optional.empty();
        }
        return Optional.ofNullable(Settings.Secure.getUriFor(tag));
    }

    /**
     * getUsageForProjectionMode
     *
     * @return int
     */
    public static int getUsageForProjectionMode() {
        Object invokeStatus = invokeAudioManagerStatic("getUsageForProjectionMode");
        if (invokeStatus instanceof Integer) {
            return (int) invokeStatus;
        } else {
            return -1;
        }
    }

    /**
     * isNotchHidden
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isNotchHidden(Context context) {
        // Returns true only when the device has a notch and the secure setting
        // display_notch_status is 0 or unset; without a notch it returns false and context is
        // never read.
        boolean hasNotch = HwNotchSizeUtil.hasNotchInScreen();
        if (hasNotch) {
            int stateValue = Settings.Secure
                    .getInt(context.getContentResolver(), "display_notch_status", 0);
            return stateValue == 0;
        }
        return false;
    }

    public static void logInfo(String tag, String msg) {
        Log.i(buildTag(tag), msg);
    }

    /**
     * anyNull
     *
     * @param methodName String
     * @param objects    Object[]
     * @return boolean
     */
    public static boolean anyNull(String methodName, Object... objects) {
        // objects itself must not be null; an empty argument list returns false, and the first
        // null element ends the scan with true.
        for (Object obj : objects) {
            if (obj == null) {
                return true;
            }
        }
        return false;
    }


    /**
     * isNotchScreen
     *
     * @param context        Context
     * @param defaultDisplay Display
     * @return boolean
     */
    public static boolean isNotchScreen(Context context, Display defaultDisplay) {
        // context is not checked here; isNotchHidden dereferences it only when the device has a
        // notch.
        if (defaultDisplay == null) {
            logError("PcNotchUtils", "isNotchScreen: context or defaultDisplay is null.");
            return false;
        }
        // Requires the default display; on it either the notch-setting check or the side-region
        // class test is enough, so a secondary display always returns false.
        return (isNotchHidden(context) || CurvedScreenUtils.isCurvedScreen())
                && defaultDisplay.getDisplayId() == Display.DEFAULT_DISPLAY;
    }

    /**
     * newThreadPool
     *
     * @param threadSizeById int
     * @param mPoolSizeStr   String
     * @return ExecutorService
     */
    public static ExecutorService newThreadPool(int threadSizeById, String mPoolSizeStr) {
        // Fixed-size pool: core and maximum are both threadSizeById and the queue is unbounded, so
        // extra tasks wait instead of starting threads; a size below 1 makes the
        // ThreadPoolExecutor constructor throw IllegalArgumentException.
        return new ThreadPoolExecutor(threadSizeById, threadSizeById, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), new NamedThreadFactory(mPoolSizeStr));
    }

    /**
     * newSingleThreadPool
     *
     * @param poolSizeStr String
     * @return ExecutorService
     */
    public static ExecutorService newSingleThreadPool(String poolSizeStr) {
        // One worker with an unbounded queue; DiscardPolicy drops any task the executor rejects,
        // such as after shutdown, without throwing RejectedExecutionException.
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue(), new NamedThreadFactory(poolSizeStr),
                new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * registerGlobalObserver
     *
     * @param resolver ContentResolver
     * @param tag      String
     * @param notify   boolean
     * @param observer ContentObserver
     */
    public static void registerGlobalObserver(ContentResolver resolver, String tag,
                                              boolean notify, ContentObserver observer) {
        // A blank key gives an empty Optional and so a null URI, which is logged and skipped the
        // same way as a null resolver or observer.
        Uri notificationUri = getGlobalUri(tag).orElse(null);
        if (resolver == null || notificationUri == null || observer == null) {
            logError("SafeUtils", "fail to registerGlobalObserver");
            return;
        }
        try {
            // With notify true, changes to URIs below this one are reported too; an
            // UnsupportedOperationException from the resolver is logged, not rethrown.
            resolver.registerContentObserver(notificationUri, notify, observer);
        } catch (UnsupportedOperationException unsOpexception) {
            logError("SafeUtils", "UnsupportedOperationException");
        }
    }

    /**
     * registerSecureObserver
     *
     * @param resolver ContentResolver
     * @param tag      String
     * @param notify   boolean
     * @param observer ContentObserver
     */
    public static void registerSecureObserver(ContentResolver resolver, String tag,
                                              boolean notify, ContentObserver observer) {
        // Same flow as registerGlobalObserver, but the URI comes from the Secure table.
        Uri notificationUri = getSecureUri(tag).orElse(null);
        if (resolver == null || notificationUri == null || observer == null) {
            logError("SafeUtils", "fail to registerSecureObserver");
            return;
        }
        try {
            resolver.registerContentObserver(notificationUri, notify, observer);
        } catch (UnsupportedOperationException unsOpexception) {
            logError("SafeUtils", "UnsupportedOperationException");
        }
    }

    /**
     * setForceUse
     *
     * @param config  int
     * @param config2 int
     * @return boolean
     */
    public static boolean setForceUse(int config, int config2) {
        try {
            logInfo("AudioManagerUtils", "setForceUse: " + config);
            // Looks up the static setForceUse taking two ints on every call; a missing method, an
            // access failure, an exception inside the call or a non-Boolean result all return
            // false.
            Method method = AudioManagerEx.class.getMethod("setForceUse", int.class, int.class);
            Object invokeStatus = null;
            if (method != null) {
                invokeStatus = method.invoke(null, config, config2);
            }
            if (invokeStatus != null) {
                if (invokeStatus instanceof Boolean) {
                    return (boolean) invokeStatus;
                }
            }
        } catch (NoSuchMethodException e) {
            logError("AudioManagerUtils", "method no found");
        } catch (IllegalAccessException e) {
            logError("AudioManagerUtils", "illegal access");
        } catch (InvocationTargetException e) {
            logError("AudioManagerUtils", "target error");

        }
        return false;
    }

    /**
     * setLayoutForNotchScreen
     *
     * @param activity Activity
     */
    public static void setLayoutForNotchScreen(Activity activity) {
        // Only acts when isNotchHidden reports true; the activity's window must exist.
        if (isNotchHidden(activity)) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            try {
                // Both the field and the short-edges constant are read reflectively; getInt on the
                // static constant ignores the lp argument.
                Field layoutInDisplayCutoutMode = WindowManager.LayoutParams.class
                        .getField("layoutInDisplayCutoutMode");
                int cutoutShortEdge = WindowManager.LayoutParams.class
                        .getField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES").getInt(lp);
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.set(lp, cutoutShortEdge);
            } catch (NoSuchFieldException e) {
                logWarning("PcNotchUtils", "setLayoutForNotchScreen NoSuchFieldException ");
            } catch (IllegalAccessException e) {
                logWarning("PcNotchUtils", "setLayoutForNotchScreen IllegalAccessException ");
            }
            // The parameters are written back even when reflection failed, and then they are
            // unchanged.
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * setProjectionMode
     *
     * @param usage int
     * @return boolean
     */
    public static boolean setProjectionMode(int usage) {
        try {
            logInfo("AudioManagerUtils", "setProjectionMode usage: " + usage);
            Object invokeStatus = null;
            // Same reflective flow as setForceUse with a single int; false covers both a false
            // result and any failure, so callers cannot tell the two apart.
            Method method = AudioManagerEx.class.getMethod("setProjectionMode", int.class);
            if (method != null) {
                invokeStatus = method.invoke(null, usage);
            }
            if (invokeStatus != null) {
                if (invokeStatus instanceof Boolean) {
                    return (boolean) invokeStatus;
                }
            }
        } catch (NoSuchMethodException e) {
            logError("AudioManagerUtils", "method no found");
        } catch (IllegalAccessException e) {
            logError("AudioManagerUtils", "illegal access");
        } catch (InvocationTargetException e) {
            logError("AudioManagerUtils", "target error");
        }
        return false;

    }
}

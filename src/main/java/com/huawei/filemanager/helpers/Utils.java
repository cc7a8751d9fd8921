/*
 * Static helpers shared by the desktop and projection screens. Most device and mode flags are read
 * once from system properties when the class loads, and the boolean checks combine them. Other
 * helpers query connectivity, Wi-Fi, Bluetooth, displays, font scale and packages. They mostly
 * return false, 0, "", null or empty when input is null or a lookup fails, and they log instead of
 * throwing. Platform-specific classes are reached through reflection or guarded against
 * NoClassDefFoundError. getPcDisplay and hideSoftInput cache their results in static fields for
 * later calls.
 */
package com.huawei.filemanager.helpers;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.huawei.android.content.IntentExEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.desktop.explorer.R;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.projection.player.DialogTextAppearanceSpan;
import com.huawei.utils.PcUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * a tool class
 *
 */
public class Utils {
    /**
     * Double-brace initialization builds an anonymous ArrayList subclass holding the three package
     * names that isCallerInWhitelist matches against.
     */
    private static final List<String> CALLER_PACKAGES = new ArrayList<String>() {
        {
            add("com.android.gallery3d");
            add("com.huawei.photos");
            add("com.huawei.android.airsharing");
        }
    };

    public static final int DEFAULT_MODE = 0;

    /**
     * Font-scale thresholds compared with >=, so a scale of 1.45 counts as large but not huge, and
     * 1.7 counts as both.
     */
    private static final float HUGE_SCALE = 1.7f;

    private static final float LARGE_SCALE = 1.45f;

    private static final int PHONE = 0;

    private static final int TABLET = 2;

    private static final int TV = 3;

    private static final int UNKNOWN = -1;

    /**
     * These flags are evaluated once at class initialization, so property changes made later in
     * the process are not seen.
     */
    private static final boolean IS_FACTORY_MODE =
        SystemPropertiesEx.get("ro.runmode", "normal").equals("factory");

    private static final boolean IS_MMI_TESTING =
        SystemPropertiesEx.get("runtime.mmitest.isrunning", "false").equals("true");

    private static final boolean IS_DESKTOP_MODE =
        SystemPropertiesEx.getBoolean("ro.config.hw_emui_desktop_mode", false);

    private static final boolean IS_DP_PCMODE =
        SystemPropertiesEx.getBoolean("ro.config.hw_emui_dp_pc_mode", false);

    private static final boolean IS_WFD_PCMODE =
        SystemPropertiesEx.getBoolean("ro.config.hw_emui_wfd_pc_mode", false);

    private static final boolean IS_WFD_OPTIMIZED =
        SystemPropertiesEx.getBoolean("ro.config.hw_wfd_optimize", false);

    private static final boolean IS_PAD_PCMODE =
        SystemPropertiesEx.getBoolean("ro.config.hw_emui_pad_pc_mode", false);

    private static final boolean IS_CAST_MODE =
        SystemPropertiesEx.getBoolean("ro.config.hw_emui_cast_mode", false);

    private static final boolean IS_MULTISCREEN_MIRROR =
        SystemPropertiesEx.getBoolean("hw_mc.multiscreen.appmirror_enable", false);

    /**
     * Empty when the property is unset, which makes isHuaweiBrand return false.
     */
    private static final String BRAND = SystemPropertiesEx.get("ro.product.brand", "");

    /**
     * Filled lazily by hideSoftInput from the context of the first view it receives.
     */
    private static InputMethodManager inputMethodManager;

    private static Class activityManagerExClass = null;

    private static Object activityManagerEx = null;

    /**
     * Set only by getPcDisplay after a successful lookup, and never reset by the shown code.
     */
    private static Display pcDisplay = null;

    /**
     * Check if the device's brand is HUAWEI.
     *
     * @return true if the brand is HUAWEI.
     */
    public static boolean isHuaweiBrand() {
        PcUtils.logInfo("Utils", "brand is " + BRAND);
        // The comparison ignores letter case, so any casing of the expected brand matches.
        return "HUAWEI".equalsIgnoreCase(BRAND);
    }

    /**
     * Check whether the activity is in multi-window mode but not in PC window mode.
     *
     * @param activity activity
     * @return true if in multi-window mode and the window mode is not PC window mode
     */
    public static boolean isNotPcWindowMode(Activity activity) {
        // Activities not in multi-window mode return false without any reflection.
        if (!activity.isInMultiWindowMode()) {
            return false;
        }
        // Stays 0 if any reflective step fails or the result isn't an Integer, and 0 differs from
        // 102, so the method then returns true.
        int windowMode = 0;
        try {
            activityManagerExClass = Class.forName("com.huawei.android.app.ActivityManagerEx");
            activityManagerEx = activityManagerExClass.newInstance();
            Method method = activityManagerExClass.getDeclaredMethod("getActivityWindowMode",
                new Class<?>[]{Activity.class});
            Object returnValue = method.invoke(activityManagerEx, activity);
            if (returnValue instanceof Integer) {
                windowMode = (int) returnValue;
            }
        } catch (NoSuchMethodException e) {
            PcUtils.logError("Utils", "invoke ActivityManagerEx NoSuchMethodException");
        } catch (ClassNotFoundException e) {
            PcUtils.logError("Utils", "invoke ActivityManagerEx Exception ClassNotFoundException");
        } catch (IllegalAccessException e) {
            PcUtils.logError("Utils", "invoke ActivityManagerEx Exception IllegalAccessException");
        } catch (InvocationTargetException e) {
            PcUtils.logError("Utils", "invoke ActivityManagerEx Exception InvocationTargetException");
        } catch (InstantiationException e) {
            PcUtils.logError("Utils", "invoke ActivityManagerEx does not found!");
        }
        final int windowModePC = 102;
        return windowMode != windowModePC;
    }

    public static boolean isLargeFontScale(Context context) {
        if (context == null) {
            PcUtils.logWarning("Utils", "context is null");
            return false;
        }
        // With a system font scale of 1.3 this returns false; at 1.45 or above it returns true.
        return getFontScale(context) >= LARGE_SCALE;
    }

    /**
     * Check for mobile network.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager cm = null;
        if (context != null) {
            cm = context.getSystemService(ConnectivityManager.class);
        }
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the type of the active network is checked, not whether it is actually connected.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * Check for a current network connection.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conMan = null;
        if (context != null) {
            conMan = context.getSystemService(ConnectivityManager.class);
        }
        if (conMan == null) {
            return false;
        }
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // All three must hold: a network is active, available and connected.
        return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
    }

    /**
     * Checks is a phone landscape.
     *
     * @param context activity context
     * @return boolean, is a phone landscape
     */
    public static boolean isPhoneLandscape(Context context) {
        // A null context yields ORIENTATION_UNDEFINED, so this returns false.
        return getDeviceType() == PHONE && getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isValidIndex(List<?> arr, int index) {
        // Rejects null or empty lists and any index outside 0..size-1.
        return arr != null && !arr.isEmpty() && index < arr.size() && index >= 0;
    }

    public static boolean isTablet() {
        return getDeviceType() == TABLET;
    }

    public static boolean isCapsuleTipsShown(Context context) {
        // The setting defaults to 0 when absent, and only the value 1 counts as shown. The context
        // must be non-null.
        int isOpen = Settings.Secure.getInt(context.getContentResolver(), "projection_capsule_tips_shown_state", 0);
        return isOpen == 1;
    }

    public static boolean isChineseLocale() {
        if (isChinaRegion()) {
            Locale locale = Locale.getDefault();
            // Builds a string such as zh_CN and compares it ignoring case; outside the CN region
            // this is never reached.
            String language = locale.getLanguage() + "_" + locale.getCountry();
            return "zh_cn".equalsIgnoreCase(language);
        }
        return false;
    }

    public static boolean isVisible(View view) {
        if (view == null) {
            return false;
        }
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Check if WeLink connected
     *
     * @return true if WeLink connected
     */
    public static boolean isWeLinkConnected() {
        try {
            Class<?> hwPcUtils = Class.forName("android.util.HwPCUtils");
            Class<?> hwPcManager = Class.forName("android.pc.IHwPCManager");
            // getMethod throws rather than returning null, so a missing method lands in the
            // NoSuchMethodException handler.
            Method getHwPcManager = hwPcUtils.getMethod("getHwPCManager");
            Method isConnectExtDisplayFromPkg = hwPcManager.getMethod("isConnectExtDisplayFromPkg", String.class);
            Object mgr = null;
            if (getHwPcManager != null) {
                mgr = getHwPcManager.invoke(null);
            }
            Object object = null;
            if (isConnectExtDisplayFromPkg != null && mgr != null) {
                // Asks the manager whether an external display is connected from one fixed package
                // name.
                object = isConnectExtDisplayFromPkg.invoke(mgr, "com.huawei.works");
            }
            // A non-Boolean result, including null when the manager wasn't obtained, falls through
            // to false.
            if (object instanceof Boolean) {
                return (boolean) object;
            }
        } catch (IllegalArgumentException e) {
            PcUtils.logError("Utils", "isWelinkConnected IllegalArgumentException!");
        } catch (InvocationTargetException e) {
            PcUtils.logError("Utils", "isWelinkConnected InvocationTargetException!");
        } catch (NoSuchMethodException e) {
            PcUtils.logError("Utils", "isWelinkConnected NoSuchMethodException!");
        } catch (IllegalAccessException e) {
            PcUtils.logError("Utils", "isWelinkConnected IllegalAccessException!");
        } catch (ClassNotFoundException e) {
            PcUtils.logError("Utils", "isWelinkConnected ClassNotFoundException!");
        }
        return false;
    }

    /**
     * Whether the wifi switch is turned on
     *
     * @param wifiManager wifiManager instance
     * @return boolean, when wifi switch is turned on,return true, else return false
     */
    public static boolean isWifiEnabled(WifiManager wifiManager) {
        // Only WIFI_STATE_ENABLED counts, so an enabling or unknown state returns false.
        return wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    public static boolean isDpPcModeEnabled() {
        return IS_DP_PCMODE;
    }

    public static boolean isWfdPcOptimized() {
        // Both the optimize and the WFD PC mode properties must be true.
        return IS_WFD_OPTIMIZED && IS_WFD_PCMODE;
    }

    /**
     * Mask string.
     *
     * @param str String
     * @return masked string
     */
    public static String maskString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            int len = str.length();
            // Examples: a gives **a**, ab gives **a**, abc gives a***c, abcdef gives ab***ef and
            // abcdefgh gives abc***fgh.
            if (len == 1) {
                return "**" + str + "**";
            } else if (len == 2) {
                return "**" + str.substring(0, 1) + "**";
            } else if (len <= 4) {
                return str.substring(0, 1) + "***" + str.substring(len - 1, len);
            } else if (len <= 6) {
                return str.substring(0, 2) + "***" + str.substring(len - 2, len);
            } else {
                return str.substring(0, 3) + "***" + str.substring(len - 3, len);
            }
        } catch (StringIndexOutOfBoundsException e) {
            PcUtils.logError("Utils", "Character string subscript out of range");
        }
        return "";
    }

    /**
     * Remove message by the id if the message is in handler.
     * If the handler has a message with same id, the message will be removed.
     *
     * @param handler handler
     * @param messageId id of the message
     */
    public static void removeMessageIfPresent(Handler handler, int messageId) {
        if (handler == null) {
            return;
        }
        // The hasMessages check serves only to log when something was actually removed.
        if (handler.hasMessages(messageId)) {
            handler.removeMessages(messageId);
            PcUtils.logDebug("Utils", "removeMessage what =" + messageId);
        }
    }

    /**
     * apply the primary text color for some string in target, for example for the name of a permission.
     *
     * @param context activity context
     * @param target target for highlight
     * @param keyWord keyword for highlight
     */
    public static void applyHighlight(Context context, SpannableString target, String keyWord) {
        if (TextUtils.isEmpty(target) || TextUtils.isEmpty(keyWord)) {
            return;
        }
        int lastIndexOfPermission;
        if ("my".equals(context.getResources().getConfiguration().locale.getLanguage())) {
            // for Burmese use the last occurrence of the keyword
            lastIndexOfPermission = target.toString().lastIndexOf(keyWord);
        } else {
            // for other languages use the first occurrence of the keyword
            lastIndexOfPermission = target.toString().indexOf(keyWord);
        }
        // A keyword not found leaves the text unstyled. Only one occurrence is styled even when
        // the keyword repeats.
        if (lastIndexOfPermission < 0) {
            PcUtils.logError("Utils", "start is out of bound, start index is " + lastIndexOfPermission);
            return;
        }
        // End is exclusive: a keyword of length 8 found at index 10 spans characters 10 to 17.
        int end = lastIndexOfPermission + keyWord.length();
        // The medium text appearance is skipped at huge font scale (1.7 or more), but the primary
        // color is still applied.
        if (!isHugeFontScale(context)) {
            final DialogTextAppearanceSpan textAppearanceSpanMedium = new DialogTextAppearanceSpan(context,
                33620208);
            target.setSpan(textAppearanceSpanMedium, lastIndexOfPermission, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TypedValue textColor = new TypedValue();
        // resolveRefs is true, so resourceId holds the referenced color resource that getColor
        // loads.
        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, textColor, true);
        int colorRes = ContextCompat.getColor(context, textColor.resourceId);
        ForegroundColorSpan textForegroundColorSpan = new ForegroundColorSpan(colorRes);
        target.setSpan(textForegroundColorSpan, lastIndexOfPermission, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * dp to pixels.
     *
     * @param res Resources
     * @param dp pixels
     * @return pixels
     */
    public static float dp2px(Resources res, float dp) {
        if (res == null) {
            PcUtils.logWarning("Utils", "file to dp2px: resources == null.");
            return 0;
        }
        float density = res.getDisplayMetrics().density;
        // The 0.5 is a rounding offset for callers that cast to int: density 2.75 and 10 dp give
        // 27.5 + 0.5 = 28.0.
        return density * dp + 0.5f;
    }

    public static boolean isPadDesktopMode() {
        // Requires desktop and pad PC mode, and excludes the factory run mode and a running MMI
        // test.
        return !IS_FACTORY_MODE && !IS_MMI_TESTING && IS_DESKTOP_MODE && IS_PAD_PCMODE;
    }

    public static boolean isCastModeEnabled() {
        return IS_CAST_MODE;
    }

    /**
     * Get the orientation of the context, default is UNDEFINED.
     *
     * @param context to get orientation
     * @return orientation
     */
    public static int getOrientation(Context context) {
        if (context == null) {
            PcUtils.logWarning("Utils", "context is null");
            return Configuration.ORIENTATION_UNDEFINED;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            PcUtils.logWarning("Utils", "configuration is null");
            return Configuration.ORIENTATION_UNDEFINED;
        }
        return configuration.orientation;
    }

    /**
     * Get the domain URL from Grs.
     *
     * @return the domain URL
     */
    public static String getIntroduceUrl() {
        final String LOCAL_APP_NAME = "com.huawei.cloud.explorer";
        final String SERVICE_NAME = "INTRODUCE";
        // A blocking GrsApi lookup; callers should call initGrs first, as PcLinkClickSpan does. A
        // null result is turned into "".
        String introduceUrl = GrsApi.synGetGrsUrl(LOCAL_APP_NAME, SERVICE_NAME);
        if (introduceUrl != null) {
            return introduceUrl;
        } else {
            PcUtils.logWarning("Utils", "get address from grs failed,just return empty string");
            return "";
        }
    }

    /**
     * According to the package name get the application label.
     *
     * @param context Context
     * @param pkgName pkgName
     * @return appName
     */
    public static String getAppName(Context context, String pkgName) {
        // Only pkgName is guarded; the context must be non-null, and an unknown package yields "".
        if (TextUtils.isEmpty(pkgName)) {
            PcUtils.logInfo("Utils", "getAppName: pkgName is empty");
            return "";
        }
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            PcUtils.logError("Utils", "getAppName: package not exist");
        }
        return appName;
    }

    /**
     * According to the name to get application information.
     *
     * @param context Context
     * @param pkgName pkgName
     * @return ApplicationInfo
     */
    public static ApplicationInfo getApplicationInfo(Context context, String pkgName) {
        if (context == null) {
            PcUtils.logWarning("Utils", "getApplicationInfo: context is null");
            return null;
        }
        if (TextUtils.isEmpty(pkgName)) {
            PcUtils.logWarning("Utils", "getApplicationInfo: pkgName is empty");
            return null;
        }
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA makes the returned info carry the package's metaData; a missing
            // package leaves null.
            appInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            PcUtils.logWarning("Utils", "Can not find Application: " + pkgName);
        }
        return appInfo;
    }

    /**
     * resolve attr given color id
     *
     * @param context context
     * @param attrId attrId to resolve
     * @param defValue default return value if resolve failed
     * @return attr resource id
     */
    public static int resolveAttrResourceId(Context context, int attrId, int defValue) {
        if (context == null) {
            return defValue;
        }
        TypedValue value = new TypedValue();
        // resolveRefs is true, so a reference chain is followed to the final resource id; on
        // failure defValue is returned.
        if (context.getTheme().resolveAttribute(attrId, value, true)) {
            return value.resourceId;
        }
        return defValue;
    }

    /**
     * Get text of the view
     *
     * @param view view
     * @return view text
     */
    public static String getButtonText(View view) {
        String text = "";
        // Only Buttons and their subclasses yield text; any other view, or null, gives "".
        if (view instanceof Button) {
            text = ((Button) view).getText().toString();
        }
        return text;
    }

    public static void initGrs(Context context) {
        if (context != null) {
            GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
            grsBaseInfo.setAppName("explorer");
            // Missing region defaults to CN. Upper-casing with Locale.ENGLISH keeps the letters
            // independent of the device locale. A null context skips initialization silently.
            String region = SystemPropertiesEx.get("ro.product.locale.region", "CN").toUpperCase(Locale.ENGLISH);
            grsBaseInfo.setSerCountry(region);
            GrsApi.grsSdkInit(context, grsBaseInfo);
        }
    }

    public static int getFoldDisplayMode() {
        try {
            return HwFoldScreenManagerEx.getDisplayMode();
        } catch (NoClassDefFoundError e) {
            PcUtils.logError("Utils", "NoClassDefFoundError on getDisplayMode");
            return 0;
        }
    }

    public static float getFontScale(Context context) {
        if (context == null) {
            PcUtils.logWarning("Utils", "context is null");
            return 1.0f;
        }
        // Falls back to 1.0 when the system setting has no stored value.
        return Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1.0f);
    }

    public static Optional<Display> getPcDisplay(Context context) {
        if (context == null) {
            PcUtils.logWarning("Utils", "getPcDisplay context == null");
            return Optional.empty();
        }
        // Once cached, the display is returned without rereading the casting property, even if
        // that property has changed.
        if (pcDisplay != null) {
            PcUtils.logVerbose("Utils", "getPcDisplay sPCDisplay = " + pcDisplay);
            return Optional.of(pcDisplay);
        }
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        int displayId = SystemPropertiesEx.getInt("hw.pc.casting.displayid", Display.INVALID_DISPLAY);
        Display display = null;
        // Invalid and default ids are skipped, so the main display is never returned or cached.
        if (displayManager != null && displayId != Display.INVALID_DISPLAY
                && displayId != Display.DEFAULT_DISPLAY) {
            display = displayManager.getDisplay(displayId);
        }
        if (display != null) {
            pcDisplay = display;
            PcUtils.logVerbose("Utils", "getPcDisplay display = " + display);
        }
        // Nothing is cached on a miss, so the next call repeats the lookup.
        return Optional.ofNullable(display);
    }

    public static void launchWeLink(Context context) {
        Intent mainIntent;
        try {
            String importWelink = context.getResources().getString(R.string.welink_suffix_uri);
            // Only the suffix is URL-encoded with UTF-8 before it is appended to the unencoded
            // prefix.
            importWelink = URLEncoder.encode(importWelink, "utf-8");
            mainIntent = new Intent(Intent.ACTION_VIEW);
            mainIntent.setData(Uri.parse(context.getResources().getString(R.string.welink_prefix_uri) + importWelink));
            // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP clears activities
            // above an existing instance of the target.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.putExtra("src", 203);
            mainIntent.putExtra("target", 103);
            IntentExEx.addHwFlags(mainIntent, 16);
            context.startActivity(mainIntent);
        } catch (UnsupportedEncodingException | ActivityNotFoundException | SecurityException e) {
            PcUtils.logError("Utils", "launchWeLink error");
        } catch (RuntimeException exception) {
            PcUtils.logError("Utils", " fail to start activity " + Intent.ACTION_VIEW);
        }
    }

    /**
     * Spannable string with microphone name, media file name, location information, nearby devices name.
     * @param context Context
     * @param isAgreementCheckedEnabled selects the click-agree text, else the open-checkbox-agree text
     * @return the SpannableString
     */
    public static SpannableString buildPrivacyStatement(Context context, boolean isAgreementCheckedEnabled) {
        if (context == null) {
            return new SpannableString("");
        }
        String permissionNameMicrophone = context.getString(R.string.permission_name_microphone);
        String permissionNameMediaFile = context.getString(R.string.permission_name_media_file);
        String permissionNameLocation = context.getString(R.string.permission_name_location_info);
        String permissionNameNearby = context.getString(R.string.nearbydevices_permission_name);
        final int stringResourceId;
        if (isChinaRegion()) {
            stringResourceId = R.string.notice_content_privacy_statement_china;
        } else {
            stringResourceId = R.string.notice_content_privacy_statement_oversea;
        }
        String privacyStatement = context.getString(stringResourceId);
        // The template receives the four permission names in this order: microphone, media file,
        // location, nearby devices.
        privacyStatement = String.format(Locale.ROOT, privacyStatement, permissionNameMicrophone,
            permissionNameMediaFile, permissionNameLocation, permissionNameNearby);
        final int permissionClickId;
        if (isAgreementCheckedEnabled) {
            permissionClickId = R.string.notice_content_click_agree;
        } else {
            permissionClickId = R.string.notice_content_open_checkbox_agree;
        }
        String describePermission = context.getResources().getString(permissionClickId);
        // The statement is nested inside the click-agree or checkbox-agree template chosen above,
        // and the names are highlighted in that final text.
        describePermission = String.format(Locale.ROOT, describePermission, privacyStatement);
        SpannableString spannablePermission = new SpannableString(describePermission);
        // A name missing from the final text is skipped by applyHighlight, while the others are
        // still styled.
        applyHighlight(context, spannablePermission, permissionNameMicrophone);
        applyHighlight(context, spannablePermission, permissionNameMediaFile);
        applyHighlight(context, spannablePermission, permissionNameLocation);
        applyHighlight(context, spannablePermission, permissionNameNearby);
        return spannablePermission;
    }

    public static int getDeviceType() {
        String deviceTypeStr = SystemPropertiesEx.get("ro.build.characteristics", "");
        // Values other than tablet and tv, including the empty default, are treated as a phone.
        if (deviceTypeStr == null) {
            PcUtils.logWarning("Utils", "getRunningDeviceType: deviceTypeStr is null");
            return UNKNOWN;
        }
        if (deviceTypeStr.equals("tablet")) {
            return TABLET;
        }
        if (deviceTypeStr.equals("tv")) {
            return TV;
        }
        return PHONE;
    }

    public static int getScreenHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        // Reads metrics of the activity's default display, so the result reflects that display
        // only.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Activity activity) {
        if (activity == null) {
            return 0;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static float measureTextWidth(TextView textView) {
        float textWidth = 0;
        if (textView != null) {
            TextPaint paint = textView.getPaint();
            // Measures the whole text as one line with the view's own paint, ignoring wrapping and
            // padding.
            paint.setTextSize(textView.getTextSize());
            textWidth = paint.measureText(textView.getText().toString());
        }
        return textWidth;
    }

    public static int getVisibleHeight(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            // Measured height is valid only after a measure pass; INVISIBLE and GONE views give 0.
            return view.getMeasuredHeight();
        }
        return 0;
    }

    public static void hideSoftInput(View view) {
        if (view == null) {
            PcUtils.logWarning("Utils", "hideSoftInput view is null, return.");
            return;
        }
        if (inputMethodManager == null) {
            // Cached from the first view's context and reused for every later call.
            inputMethodManager = view.getContext().getSystemService(InputMethodManager.class);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isMultiScreenMirrorEnabled() {
        return IS_MULTISCREEN_MIRROR;
    }

    public static boolean isHugeFontScale(Context context) {
        if (context == null) {
            PcUtils.logWarning("Utils", "context is null");
            return false;
        }
        return getFontScale(context) >= HUGE_SCALE;
    }

    public static boolean isBluetoothEnabled(BluetoothAdapter adapter) {
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

    public static boolean isChinaRegion() {
        String region = SystemPropertiesEx.get("ro.product.locale.region", "");
        return "CN".equalsIgnoreCase(region);
    }

    /**
     * Check whether the device is foldable and its foldable state is 1.
     *
     * @return true if the device is foldable and in foldable state 1.
     */
    public static boolean isFoldedScreen() {
        // isFoldableDevice runs first and absorbs NoClassDefFoundError, so getFoldableState is
        // only called when the framework class loaded.
        return isFoldableDevice() && HwFoldScreenManagerEx.getFoldableState() == 1;
    }

    /**
     * A device whose screen does not rotate shows apps in portrait only.
     */
    public static boolean isPortraitOnly() {
        // Reads the platform's auto-rotation config flag; this returns true only when the platform
        // disables auto rotation.
        return !Resources.getSystem().getBoolean(com.android.internal.R.bool.config_supportAutoRotation);
    }

    public static boolean isFoldableDevice() {
        try {
            return HwFoldScreenManagerEx.isFoldable();
        } catch (NoClassDefFoundError e) {
            PcUtils.logError("Utils", "NoClassDefFoundError on get isFoldableScreen");
            return false;
        }
    }

    public static boolean isCallerInWhitelist(String pkgName) {
        if (pkgName == null) {
            return false;
        }

        // Exact, case-sensitive match against the three whitelisted packages.
        for (String packageName : CALLER_PACKAGES) {
            if (pkgName.equals(packageName)) {
                PcUtils.logInfo("Utils", "mCallerPackageName in CALLER_PACKAGES list");
                return true;
            }
        }

        return false;
    }
}

package com.huawei.android.airsharing.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.android.airsharing.reflect.ReflectSystemProperties;
import com.huawei.android.airsharing.tool.UtilTools;
import com.huawei.android.os.ServiceManagerEx;
import com.huawei.android.view.DisplayEx;
import com.huawei.android.view.DisplayInfoEx;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * UtilMethod class
 *
 */
public final class UtilMethod {
    public static final String HIMOVIE_LOCAL = "com.huawei.himovie.local";
    public static final String MUSIC = "com.huawei.music";
    public static final String HIPLAY = "com.huawei.controlcenter";
    public static final String HIMOVIE = "com.huawei.himovie";
    public static final String HIMOVIE_OVERSEA = "com.huawei.himovie.overseas";
    public static final String MEDIACENTER = "com.android.mediacenter";
    public static final String HWVPLAYER = "com.huawei.hwvplayer";
    public static final String PHOTOS = "com.huawei.photos";
    public static final String EXPLORER = "com.huawei.desktop.explorer";
    public static final String NEARBY = "com.huawei.nearby";
    public static final String HEALTH = "com.huawei.health";
    public static final String HWDDMP = "com.huawei.hwddmp";
    public static final String LXG = "com.huawei.smurfs.lxg";
    public static final String AIRSHARING = "com.huawei.android.airsharing";
    public static final String DESKTOPINSTRUCTION = "com.huawei.filemanager.desktopinstruction";
    public static final String GALLERY1 = "com.android.gallery3d";
    /**
     * com.android.gallery3d MultiScreen Activity
     */
    private static final String GALLERY2 = "com.huawei.gallery.multiscreen.MultiScreen";
    public static final String PCASSISTANT = "com.huawei.pcassistant";
    public static final String SMART_SCREEN_PACKAGE = "com.huawei.homevision.tvcommandserver";
    public static final String DMSDP = "com.huawei.dmsdp";
    public static final String COLLABORATION_CENTER = "com.huawei.ohos.collaborationcenter";
    public static final String F_INTERFACE_ETS_TEST = "com.huawei.plrdtest.fts.addon.wfd";
    public static final String APP_NAME_DEFAULT = "airSharing";

    /*
     * ro.config.hw_emui_welink_cast for welink cast
     * ro.config.hw_emui_wfd_pc_mode for wfd pc mode
     */
    public static final boolean IS_ENABLED_WELINK = ReflectSystemProperties
            .getProperties("ro.config.hw_emui_welink_cast", false);
    /**
     * These values are read once when the class loads. A later property change is not seen until
     * the process restarts.
     */
    public static final String CHARACTORISE = ReflectSystemProperties
            .getString("ro.build.characteristics", "phone");
    public static final boolean IS_ENABLED_PC = ReflectSystemProperties.getProperties(
            "ro.config.hw_emui_wfd_pc_mode", false);
    /**
     * The characteristics value defaults to "phone", so a missing property never counts as a
     * tablet.
     */
    public static final boolean IS_TABLET = CHARACTORISE.equalsIgnoreCase("tablet");
    public static final boolean IS_WFD_PC_MODE = IS_ENABLED_PC;
    public static final boolean IS_MOBILUS = ReflectSystemProperties
            .getProperties(
            "hw_sc.product.useBrandCust",
            false);
    public static final String WFD_DEBUG_VALUE = ReflectSystemProperties.getString(
            "debug.wfd_dump",
            "0");
    /**
     * Only the exact value "1" (case-insensitive) turns on debug; any other value leaves it off.
     */
    public static final boolean IS_WFD_DEBUG = WFD_DEBUG_VALUE.equalsIgnoreCase("1");
    private static final String NFC = "com.android.nfc";
    private static final String TOOLBOX = "com.huawei.android.toolbox";
    private static final String SCANNER = "com.huawei.scanner";
    private static final String SETTINGS = "com.android.settings";

    /**
     * product
     */
    public static final String PRODUCT = ReflectSystemProperties.getString("ro.build.product", "");

    private static final int OVERSEA_BETA = 5;
    private static final int DOMESTIC_BETA = 3;
    private static final int INT_TO_BYTE = 255;
    private static final int BYTE_TO_BIT_OFFSET = 8;
    private static final int TWO_BYTE_TO_BIT_OFFSET = 16;
    private static final int THREE_BYTE_TO_BIT_OFFSET = 24;
    private static final char[] HEX_UPPERCASE_ARRAY = "0123456789ABCDEF".toCharArray();
    private static final int MAX_PID = 32768;
    private static final int BIT_0 = 0;
    private static final int BIT_1 = 1;
    private static final int BIT_2 = 2;
    private static final int BIT_3 = 3;
    private static final String MARKETING_NAME = "ro.config.marketing_name";
    private static final String PRODUCT_MODEL = "ro.product.model";
    private static final String DEFAULT_DEVICE_MODEL = "Huawei Device";
    private static final String REMOTE_DIAGNOSIS_REMAINING_TIME = "persist.sys.hiview.rdebug.time";
    /**
     * Employee WiFi name
     */
    private static final String HUAWEIEMPLOYEE = "Huawei-Employee";
    private static final String TAG = "UtilMethod";
    /**
     * Read once at class load; the beta checks below compare against this snapshot.
     */
    private static final int USER_TYPE = ReflectSystemProperties.getInt("ro.logsystem.usertype", 0);
    private static IICLOG sLog = IICLOG.getInstance();

    /**
     * Filled lazily by getProperties and then reused for the life of the process.
     */
    private static Properties configProps = null;

    private UtilMethod() {
    }

    /**
     * hex string to byte data
     *
     * @param data the data to be parsed
     * @return parsed byte data
     */
    public static byte[] hexStringToByteArray(String data) {
        if (TextUtils.isEmpty(data)) {
            return new byte[0];
        }
        // An odd length drops the last character, e.g. "abc" gives one byte. Each pair is parsed
        // as base 16 and narrowed, so "0aFF" gives {10, -1}.
        byte[] byteArray = new byte[data.length() / 2];

        for (int index = 0; index < byteArray.length; index++) {
            int tmp = index*2;
            try {
                byteArray[index] =
                        Integer.valueOf(data.substring(tmp, tmp + 2), 16).byteValue();
            } catch (NumberFormatException e) {
                // An unparsable pair becomes 0 and parsing continues, so the result length depends
                // only on the input length.
                byteArray[index] = 0;
                sLog.e(TAG, "Exception: " + e + ", data " + data);
            }
        }
        return byteArray;
    }

    /**
     * get package name by pid
     *
     * @param context context
     * @param pid     pid by Binder
     * @return package name
     */
    public static String getPackageByPid(Context context, int pid) {
        return UtilTools.getPackageByPid(context, pid);
    }

    /**
     * get package display name by pid
     *
     * @param context context
     * @param pid     pid by Binder
     * @return package display name
     */
    public static String getAppNameByPid(Context context, int pid) {
        return UtilTools.getAppNameByPid(context, pid);
    }

    /**
     * get app display name by package name
     *
     * @param pkgName package name
     * @return appName app name
     */
    public static String getAppName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            // An empty package name yields the fixed default name rather than a lookup.
            return APP_NAME_DEFAULT;
        }

        // GALLERY2 is an activity class name, not a package. It is mapped to its owning package so
        // the name lookup can succeed.
        String packageName =
                pkgName.equals(GALLERY2) ? GALLERY1 : pkgName;

        return UtilTools.getAppNameByPackage(packageName);
    }

    /**
     * get Hex String
     *
     * @param byteArray byte data to be parsed
     * @return parsed hex string
     */
    public static String toHexString(final byte[] byteArray) {
        if (byteArray == null || byteArray.length == 0) {
            return "";
        }

        char[] hexChars = new char[byteArray.length * 2];
        // loop to parse byte data
        for (int index = 0; index < byteArray.length; index++) {
            // The mask stops sign extension, so byte -1 becomes 255 and prints as "FF" rather than
            // indexing out of range.
            int value = byteArray[index] & INT_TO_BYTE;
            hexChars[index * 2] = HEX_UPPERCASE_ARRAY[value >>> 4];
            hexChars[index * 2 + BIT_1] = HEX_UPPERCASE_ARRAY[value & 0xf];
        }

        return new String(hexChars);
    }

    /**
     * the byte array to the int value
     *
     * @param byteArray the byte to be parsed
     * @return a int value from byte array path
     */
    public static int byteArrayToInt(byte[] byteArray) {
        int bitValue = 0;
        if (byteArray == null || byteArray.length <= BIT_3) {
            sLog.e(TAG, "byteArrayToInt, byte array is illegal");
            return bitValue;
        }

        // Big-endian over the first four bytes; any further bytes are ignored. Example: {0x12,
        // 0x34, 0x56, 0x78} gives 0x12345678. A short array returns 0, which looks the same as a
        // real zero.
        bitValue = (byteArray[BIT_3] & 0xff) | ((byteArray[BIT_2] & 0xff) << BYTE_TO_BIT_OFFSET)
                | ((byteArray[BIT_1] & 0xff) << TWO_BYTE_TO_BIT_OFFSET)
                | ((byteArray[BIT_0] & 0xff) << THREE_BYTE_TO_BIT_OFFSET);
        return bitValue;
    }

    /**
     * the byte array to the int value
     *
     * @param byteArray the byte to be parsed
     * @param byteLen   the byte length to be parsed
     * @param index     the index of byte array to be parsed
     * @return a int value from byte array path
     */
    public static int byteArrayToInt(byte[] byteArray, int byteLen, int index) {
        int bitValue = 0;
        if (byteArray == null || byteArray.length - index < byteLen) {
            sLog.e(TAG, "byteArrayToInt with index, byte array is illegal");
            return bitValue;
        }

        for (int temp = 0; temp < byteLen; temp++) {
            // Big-endian over byteLen bytes starting at index. Example: {0x00, 0x01, 0x02} with
            // byteLen 2 and index 1 gives 0x0102 = 258.
            bitValue |= ((byteArray[index + temp] & 0xff) << ((byteLen - 1 - temp) * 8));
        }
        return bitValue;
    }

    /**
     * the int value to the byte array
     *
     * @param value the value to be parsed
     * @return a byte array from int value path
     */
    public static byte[] intToByteArray(int value) {
        int offset = 24;
        // Big-endian, the inverse of byteArrayToInt: 258 gives {0, 0, 1, 2} and -1 gives four
        // bytes of -1.
        byte[] byteArray = {(byte) (value >> offset & INT_TO_BYTE),
                (byte) (value >> TWO_BYTE_TO_BIT_OFFSET & INT_TO_BYTE),
                (byte) (value >> BYTE_TO_BIT_OFFSET & INT_TO_BYTE),
                (byte) (value & INT_TO_BYTE)};
        return byteArray;
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        if (intent != null) {
            // Reading any extra unparcels the whole extras bundle. That bundle can hold a class
            // this process cannot load, which throws BadParcelableException, so the default is
            // returned instead.
            try {
                return intent.getIntExtra(name, defaultValue);
            } catch (BadParcelableException e) {
                sLog.d(TAG, "getIntExtra catch a BadParcelableException");
            }
        }

        return defaultValue;
    }

    /**
     * get Parcelable
     *
     * @param intent       the intent to be parsed
     * @param name         the name of parcelable
     * @param defaultValue the default value of parcelable
     * @return the parcelable
     */
    public static Parcelable getParcelableExtra(Intent intent, String name,
            Parcelable defaultValue) {
        if (intent != null) {
            try {
                // The default is used only for a null intent or a BadParcelableException. A
                // missing key returns null, not defaultValue.
                return intent.getParcelableExtra(name);
            } catch (BadParcelableException e) {
                sLog.d(TAG, "getParcelable catch a BadParcelableException");
            }
        }

        return defaultValue;
    }

    public static String getStringExtra(Intent intent, String name) {
        if (intent != null) {
            try {
                return intent.getStringExtra(name);
            } catch (BadParcelableException e) {
                sLog.d(TAG, "catch a BadParcelableException");
            }
        }
        // Null means the intent was null, the key was absent, or the extras could not be
        // unparcelled.
        return null;
    }

    /**
     * get Boolean extra from Intent
     *
     * @param intent       the intent to be parsed
     * @param name         the name of intent
     * @param defaultValue the default value of intent
     * @return boolean extra
     */
    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        if (intent != null) {
            try {
                return intent.getBooleanExtra(name, defaultValue);
            } catch (BadParcelableException e) {
                sLog.d(TAG, "catch a BadParcelableException");
            }
        }

        return defaultValue;
    }

    /**
     * get rotation of display screen
     *
     * @param context context
     * @return rotation
     */
    public static int getDisplayRotation(Context context) {
        if (context == null) {
            // -1 marks a missing context and cannot be confused with a rotation value, which is
            // always 0 to 3.
            return -1;
        }

        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    public static void setInfoToSurfaceFlinger(int reqInfo, int expectedStatus) {
        sLog.i(TAG, "setInfoToSurfaceFlinger mode = " + reqInfo + ", id = " + expectedStatus);

        IBinder flinger = ServiceManagerEx.getService("SurfaceFlinger");

        if (null == flinger) {
            sLog.e(TAG, "flinger is null");
            return;
        }

        Parcel request = Parcel.obtain();
        Parcel pcReply = Parcel.obtain();
        try {
            // The token must match the descriptor the receiving service checks, or the service
            // rejects the transaction.
            request.writeInterfaceToken("android.ui.ISurfaceComposer");
            request.writeInt(reqInfo);
            // Flag 1 is a one-way call: the method returns without waiting, so pcReply is never
            // filled and the service's result is not observed. Note the roles: expectedStatus is
            // the transaction code and reqInfo is the only payload.
            flinger.transact(expectedStatus, request, pcReply, 1);
        } catch (RemoteException | IllegalArgumentException e) {
            sLog.e(TAG, "setInfoToSurfaceFlinger: " + e.getMessage());
        } finally {
            pcReply.recycle();
            request.recycle();
        }
    }

    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();

        DisplayInfoEx displayell =
                DisplayEx.getDisplayInfo(Display.DEFAULT_DISPLAY);

        // Only the two pixel sizes are filled; density and the other fields keep their defaults.
        dm.widthPixels = displayell.getLogicalWidth();
        dm.heightPixels = displayell.getLogicalHeight();

        return dm;
    }

    public static DisplayMetrics getRealDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        DisplayInfoEx displayInfoEx =
                DisplayEx.getDisplayInfo(Display.DEFAULT_DISPLAY);

        // Natural size is the panel's unrotated size, unlike the logical size used by
        // getDisplayMetrics.
        displayMetrics.widthPixels = displayInfoEx.getNaturalWidth();
        displayMetrics.heightPixels = displayInfoEx.getNaturalHeight();

        return displayMetrics;
    }

    /**
     * get the value of configuration
     *
     * @param context context
     * @param key     key string
     * @return returns the corresponding value if HashTable contains the specified key object
     */
    public static String getPropertyByName(Context context, String key) {
        Properties properties = UtilMethod.getProperties(context);
        if (properties == null) {
            return "";
        }
        // A missing key and an unreadable config both yield "".
        return properties.getProperty(key, "");
    }

    /**
     * get the configuration in config.properties
     *
     * @param context context
     * @return return a member of configProps
     */
    public static Properties getProperties(Context context) {
        if (configProps != null) {
            return configProps;
        }

        if (context == null) {
            return configProps;
        }

        Properties prop = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open("config.properties");
            prop.load(in);
        } catch (IOException e) {
            sLog.e(TAG, "getProperties failed. " + e.getLocalizedMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                sLog.e(TAG, "close config.properties failed. " + e.getLocalizedMessage());
            }
        }

        // Whatever was read is cached for the life of the process, even an empty set after a
        // failed open or load. The file is never read again after that. A null context before the
        // first load returns null and caches nothing.
        configProps = prop;
        return configProps;
    }

    /**
     * used for all the entrance to uid by using pid
     *
     * @param context context
     * @param pid     pid
     * @return return uid or -1
     */
    public static int getUidByPid(Context context, int pid) {
        // A value at or above MAX_PID is handed back as is, without any lookup.
        if (pid >= MAX_PID) {
            return pid;
        }

        if (context == null) {
            sLog.e(TAG, "getUidByPid failed, context invalid");
            return -1;
        }

        Object serviceInstance = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(serviceInstance instanceof ActivityManager)) {
            sLog.e(TAG, "getUidByPid failed, getSystemService is not instanceof ActivityManager");
            return -1;
        }

        ActivityManager activityManager =  (ActivityManager) serviceInstance;

        List<ActivityManager.RunningAppProcessInfo> processInfoList =
                activityManager.getRunningAppProcesses();

        // Only processes the activity manager reports to this caller are searched. Any other pid
        // falls through to -1.
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (pid == info.pid) {
                return info.uid;
            }
        }

        sLog.e(TAG, "getUidByPid failed, the app where the PID is located is not included in list");
        return -1;
    }

    /**
     * is frequency in wifi 5GHz band
     *
     * @param frequency frequency
     * @return return true if in 5GHz, false otherwise
     */
    public static boolean is5GHzWifi(int frequency) {
        int minWifi5GHzFreq = 4900;
        int maxWifi5GHzFreq = 5900;
        // Both bounds are exclusive and in MHz: 5180 is 5 GHz, 4900 is not.
        return frequency > minWifi5GHzFreq && frequency < maxWifi5GHzFreq;
    }

    /**
     * is frequency in wifi 2.4GHz band
     *
     * @param frequency frequency
     * @return return true if in 2.4GHz, false otherwise
     */
    public static boolean is24GHzWifi(int frequency) {
        int minWifi24GHzFreq = 2400;
        int maxWifi24GHzFreq = 2500;
        // Exclusive bounds in MHz: channel 1 (2412) and channel 14 (2484) are both inside.
        return frequency > minWifi24GHzFreq && frequency < maxWifi24GHzFreq;
    }

    /**
     * get remote device ip address
     *
     * @param socket socket
     * @return ip address
     */
    public static String getRemoteIp(Socket socket) {
        if (socket != null && socket.isConnected()) {
            String tempIp = null;
            SocketAddress socketAddress = socket.getRemoteSocketAddress();


            if (socketAddress instanceof InetSocketAddress) {
                InetAddress addr = ((InetSocketAddress) socketAddress).getAddress();

                if (addr instanceof Inet4Address) {
                    tempIp = ((Inet4Address) addr).getHostAddress();
                    sLog.d(TAG, "getRemoteIp, we got an Inet4Address");
                } else if (addr instanceof Inet6Address) {
                    // The text form of an IPv6 address can carry a scope suffix such as "%wlan0".
                    tempIp = ((Inet6Address) addr).getHostAddress();
                    sLog.d(TAG, "getRemoteIp, we got an Inet6Address");
                } else {
                    sLog.d(TAG, "ERROR: Not an IP address.");
                }
            } else {
                sLog.d(TAG, "ERROR:Not an internet protocol socket.");
            }

            // Stays null when the remote address is not an IP socket address.
            return tempIp;
        } else {
            sLog.e(TAG, "ERROR : getRemoteIp with illegal socket");
        }
        return null;
    }

    /**
     * judge whether the input string is an valid ip address
     *
     * @param ip ip address
     * @return whether the input string is an valid ip address
     */
    public static boolean isIpLegal(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        Pattern pattern = Pattern
                .compile(
                        "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)"
                                + "\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$");
        return pattern.matcher(ip).find();
    }

    /**
     * if a package is exist or not
     *
     * @param context     context
     * @param packageName packageName
     * @return package exist or not
     */
    public static boolean isPackageExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();

            if (pm == null) {
                sLog.e(TAG, "isPackageExist: PM service not found");
                return false;
            }

            // Flags 0 are enough because only existence matters. NameNotFoundException is the
            // "absent" answer.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            sLog.e(TAG, "isPackageExist: get app info fail for "
                    + packageName);
            return false;
        }
    }

    /**
     * if the top activity class name equals the given name or not
     *
     * @param context     context
     * @param packageName class name of the activity
     * @return top or not
     */
    public static boolean isTopActivity(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        Object serviceInstance = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager activityManager = null;
        if (serviceInstance instanceof ActivityManager) {
            activityManager = (ActivityManager) serviceInstance;
        }

        if (activityManager == null) {
            sLog.e(TAG, "activityManager is null");
            return false;
        }
        // Only the single front task is asked for. Its top activity's fully qualified class name
        // must equal the argument exactly.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() != 0 &&
                runningTaskInfos.get(0).topActivity != null) {
            return runningTaskInfos.get(0).topActivity.getClassName().equals(packageName);
        }
        return false;
    }

    /**
     * hex to ASCII
     *
     * @param hex hex string
     * @return acsii
     */
    public static String hexToASCII(String hex) {
        if (TextUtils.isEmpty(hex) || hex.length() % 2 != 0) {
            sLog.e(TAG, "hexToASCII failed, hexStr is null or its length is not even");
            return "";
        }
        int length = hex.length();
        StringBuilder sb = new StringBuilder(length / 2);
        // Each pair becomes one char in the range 0-255, e.g. "4142" gives "AB". A pair that fails
        // to parse is skipped, so the result is then shorter than length / 2.
        for (int i = 0; i < length - 1; i += 2) {
            String output = hex.substring(i, (i + 2));
            int decimal;
            try {
                decimal = Integer.parseInt(output, 16);
            } catch (NumberFormatException e) {
                sLog.e(TAG, "happen NumberFormatException");
                continue;
            }
            sb.append((char) decimal);
        }
        return sb.toString();
    }

    public static String getDeviceName(Context context) {
        if (context == null) {
            sLog.e(TAG, "getDeviceName, context is null");
            return DEFAULT_DEVICE_MODEL;
        }

        // Fallback order: the unified name in global settings, then the marketing name property,
        // then the product model, then the fixed default.
        String deviceName = Settings.Global.getString(context.getContentResolver(), "unified_device_name");

        if (TextUtils.isEmpty(deviceName)) {
            deviceName = ReflectSystemProperties.getString(MARKETING_NAME);
        }

        String deviceModel =
                TextUtils.isEmpty(deviceName) ?
                        ReflectSystemProperties.getString(PRODUCT_MODEL, DEFAULT_DEVICE_MODEL) :
                        deviceName;

        return deviceModel;
    }

    /**
     * Determine if the user is a beta user
     *
     * @return beta user or not
     */
    public static boolean isBetaUser() {
        // Both the domestic and overseas beta types count.
        return USER_TYPE == DOMESTIC_BETA || USER_TYPE == OVERSEA_BETA;
    }

    /**
     * isChinaBetaUser
     *
     * @return true if domestic beta user, otherwise false
     */
    public static boolean isChinaBetaUser() {
        return USER_TYPE == DOMESTIC_BETA;
    }

    /**
     * Is remote diagnosis mode or normal
     *
     * @return isRemoteDiagnosisMode or not
     */
    public static boolean isRemoteDiagnosisMode() {
        String rdDuration = ReflectSystemProperties.getString(REMOTE_DIAGNOSIS_REMAINING_TIME, "0");
        int duration = 0;
        try {
            // A non-numeric or missing value counts as 0, so only a positive remaining time
            // enables the mode.
            duration = Integer.parseInt(rdDuration);
        } catch (NumberFormatException e) {
            // do nothing
        }

        return duration > 0;
    }

    public static boolean isConnectHuaweiEmployee(Context context) {
        if (context == null) {
            return false;
        }
        boolean result = false;

        Object serviceInstance = context.getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiManager = null;
        if (serviceInstance instanceof WifiManager) {
            wifiManager = (WifiManager) serviceInstance;
        }

        if (null == wifiManager) {
            sLog.e(TAG, "wifiManager is null");
            return false;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (null == connectionInfo) {
            sLog.d(TAG, "wifiInfo is null");
            return false;
        }

        // getSSID wraps UTF-8 names in double quotes, so they are stripped before the
        // case-insensitive compare. With no connection the platform reports a placeholder SSID,
        // which never matches.
        if (HUAWEIEMPLOYEE.equalsIgnoreCase(connectionInfo.getSSID().replace("\"", ""))) {
            result = true;
        }
        return result;
    }

    /**
     * Check whether WeLink is installed
     *
     * @param context context
     * @return true if installed, false otherwise
     */
    public static boolean isWelinkInstalled(Context context) {
        if (null == context) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            if (null != context.getPackageManager()) {
                packageInfo = context.getPackageManager().getPackageInfo("com.huawei.works", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        // Any lookup failure, or a missing package manager, is reported as not installed.
        return null != packageInfo;
    }
}

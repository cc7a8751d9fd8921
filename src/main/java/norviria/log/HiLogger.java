package norviria.log;

import android.util.Log;

import com.huawei.android.app.HiLog;

public final class HiLogger {

    private static final int LOG_ID = 218115329;

    private static boolean moduleLogEnabled = false;

    /**
     * Each thread gets its own builder, so format() needs no lock. It is cleared before every use.
     */
    private static final ThreadLocal<StringBuilder> builderCache = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder(16);
        }
    };

    static {
        try {
            // Reads a hidden boolean on Log by reflection. If the field is absent,
            // moduleLogEnabled stays false and only the error below is logged.
            moduleLogEnabled = Log.class.getDeclaredField("HWModuleLog").getBoolean(Log.class);
            isLoggable("HWLog", Log.DEBUG);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            HiLog.e(LOG_ID, "NorviRiaBug", false, "exception occurred when init Logger params");
        }
    }

    private static String format(Object... objects) {
        // info(tag) with no arguments logs the text "NULL".
        if (objects == null || objects.length == 0) {
            return "NULL";
        }

        StringBuilder sbr = builderCache.get();
        sbr.setLength(0);
        for (Object o : objects) {
            sbr.append(o);
        }
        // Tabs, CR and LF each become four spaces, which keeps every entry on one line.
        String tempStr = sbr.toString().replaceAll("\t|\r|\n", "    ");
        // long messages may carry ids wrapped in underscores, mask them
        if (tempStr.length() >= 100) {
            // Only messages of 100 or more characters are masked. For example, "_" followed by 36
            // letters or digits and "_" becomes "_******_". Runs shorter than 36 or longer than 50
            // stay as they are.
            tempStr = tempStr.replaceAll("_[-=+$a-zA-Z0-9]{36,50}_", "_******_");
        }
        return tempStr;
    }

    public static void info(String tag, Object... objects) {
        HiLog.i(LOG_ID, tag, false, format(objects));
    }

    public static void error(String tag, Object... objects) {
        HiLog.e(LOG_ID, tag, false, format(objects));
    }

    /**
     * True when the Log field named key is true, or when module logging is on and the
     * NorviRiaBug tag is loggable at level def. Throws if the field does not exist.
     */
    private static boolean isLoggable(String key, int def)
            throws IllegalAccessException, NoSuchFieldException {
        boolean loggable = moduleLogEnabled && Log.isLoggable("NorviRiaBug", def);
        return Log.class.getDeclaredField(key).getBoolean(Log.class) || loggable;
    }
}

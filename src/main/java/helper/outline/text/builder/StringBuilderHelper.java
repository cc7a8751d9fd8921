package helper.outline.text.builder;

import com.huawei.utils.PcUtils;

/**
 * The app's string-building helper shared by its log and toString code.
 */
public final class StringBuilderHelper {
    private StringBuilderHelper() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Logs the prefix followed by the value under the tag.
     */
    public static void logValue(String prefix, int value, String tag) {
        PcUtils.logInfo(tag, prefix + value);
    }
}

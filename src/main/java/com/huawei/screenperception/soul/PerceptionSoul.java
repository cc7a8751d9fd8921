/*
 * Provides the screen model and the phone image string from a native library when it loads and
 * initializes, and otherwise falls back to Java code. The static block sets ready only if the
 * library loads and nativeInit returns 0; a load failure is logged and leaves ready false. When
 * not ready, getPhoneImageString returns "" and getScreenModel reads rules from a system property
 * instead.
 */
package com.huawei.screenperception.soul;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huawei.screenperception.scene.ScreenLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Native屏幕内容表面接口
 */
public class PerceptionSoul {
    private static final String logTag = "PerceptionSoul";
    private static final String emptyString = "";
    private static final String RULES_PROPERTY = "screenperception.rules";
    private static boolean ready = false;

    static {
        try {
            System.loadLibrary("screenperception");
            // Any nonzero init result keeps every native call disabled.
            ready = (nativeInit() == 0);
        } catch (UnsatisfiedLinkError e) {
            // 打印日志：加载失败.
            ScreenLogger.error(logTag, "load failed");
        }
    }

    private static native int nativeInit();

    private static native List<String> nativeGetScreen();

    private static native String nativeGetPhoneImageString();

    /**
     * 获取手机图像字符串
     *
     * @return 字符串，未加载时为空
     */
    public static String getPhoneImageString() {
        if (ready) {
            return nativeGetPhoneImageString();
        }
        return emptyString;
    }

    /**
     * 获取屏幕模型
     *
     * @return 屏幕模型
     */
    public static List<String> getScreenModel() {
        if (!ready) {
            return getRunRules();
        }
        // A null native result becomes an empty list, so neither branch returns null.
        List<String> list = nativeGetScreen();
        if (list == null) {
            ScreenLogger.error(logTag, "getScreenModel list is null");
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Without the native library the run supplies the rules: the system property
     * "screenperception.rules" holds a JSON array of module rules, one list entry each.
     */
    private static List<String> getRunRules() {
        // Each array element is turned back into its JSON text; for example, [{"id":1},{"id":2}]
        // yields two strings. A missing property, or a value that is not a JSON array, yields an
        // empty list, because parsing fails before anything is added.
        String rules = System.getProperty(RULES_PROPERTY, emptyString);
        List<String> list = new ArrayList<>();
        try {
            if (!rules.isEmpty()) {
                JsonParser.parseString(rules).getAsJsonArray().forEach(rule -> list.add(rule.toString()));
            }
        } catch (JsonParseException | IllegalStateException e) {
            ScreenLogger.error(logTag, "run rules are not a json array");
        }
        return list;
    }
}

package com.huawei.screenperception.soul;

import com.huawei.screenperception.scene.Logger;

import java.util.Collections;
import java.util.List;

/**
 * Native屏幕内容表面接口
 */
public class PerceptionSoul {
    private static final String logTag = "PerceptionSoul";
    private static final String emptyString = "";
    private static boolean ready = false;

    static {
        try {
            System.loadLibrary("screenperception");
            ready = (nativeInit() == 0);
        } catch (UnsatisfiedLinkError e) {
            // 打印日志：加载失败.
            Logger.error(logTag, "load failed");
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
            return Collections.emptyList();
        }
        List<String> list = nativeGetScreen();
        if (list == null) {
            Logger.error(logTag, "getScreenModel list is null");
            list = Collections.emptyList();
        }
        return list;
    }
}

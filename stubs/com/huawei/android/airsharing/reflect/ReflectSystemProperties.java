package com.huawei.android.airsharing.reflect;

import android.os.SystemProperties;

/**
 * Stand-in for the cast stack's system property reader: android.os.SystemProperties.
 */
public final class ReflectSystemProperties {
    private ReflectSystemProperties() {
    }

    public static boolean getProperties(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static String getString(String key) {
        return SystemProperties.get(key);
    }

    public static String getString(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}

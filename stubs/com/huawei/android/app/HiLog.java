package com.huawei.android.app;

import android.util.Log;

/**
 * Stand-in for the vendor HiLog: writes to the platform log under the given tag.
 */
public final class HiLog {
    private HiLog() {
    }

    public static int i(int domain, String tag, boolean isFmt, String msg) {
        return Log.i(tag, msg);
    }

    public static int e(int domain, String tag, boolean isFmt, String msg) {
        return Log.e(tag, msg);
    }
}

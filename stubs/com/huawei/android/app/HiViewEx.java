package com.huawei.android.app;

import android.util.Log;

/**
 * Stand-in for the vendor HiView reporting service: no such daemon runs here, so each event is
 * written to the platform log.
 */
public final class HiViewEx {
    private HiViewEx() {
    }

    public static void report(HiEventEx event) {
        Log.i("HiView", String.valueOf(event));
    }
}

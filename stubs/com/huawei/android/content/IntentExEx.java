package com.huawei.android.content;

import android.content.Intent;

/**
 * Stand-in for the vendor IntentExEx. The platform's Intent has no vendor hw flags, so there is
 * nothing to add them to.
 */
public final class IntentExEx {
    private IntentExEx() {
    }

    public static void addHwFlags(Intent intent, int flags) {
    }
}

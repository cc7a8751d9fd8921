package com.huawei.android.content.pm;

import android.content.pm.ApplicationInfo;

/**
 * Stand-in for the vendor ApplicationInfoEx. The platform's ApplicationInfo carries no vendor hw
 * flags, so none are set.
 */
public class ApplicationInfoEx {
    public ApplicationInfoEx(ApplicationInfo info) {
    }

    public int getHwFlags() {
        return 0;
    }
}

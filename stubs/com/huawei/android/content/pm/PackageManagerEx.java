package com.huawei.android.content.pm;

import android.content.pm.PackageManager;

/**
 * Stand-in for the vendor PackageManagerEx: a package is available when installed and enabled.
 */
public final class PackageManagerEx {
    private PackageManagerEx() {
    }

    public static boolean isPackageAvailable(PackageManager packageManager, String packageName) {
        try {
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

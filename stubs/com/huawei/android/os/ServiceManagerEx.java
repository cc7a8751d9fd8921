package com.huawei.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

/**
 * Stand-in for the vendor ServiceManagerEx, on the platform's hidden ServiceManager.
 */
public final class ServiceManagerEx {
    private ServiceManagerEx() {
    }

    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}

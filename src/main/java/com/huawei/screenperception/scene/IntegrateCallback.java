package com.huawei.screenperception.scene;

public interface IntegrateCallback {

    void onPackageEntered(String packageName);

    void onPackageExited(String packageName);

    /**
     * Does nothing by default, so implementers only need to handle package enter and exit.
     */
    default void onIntegrated(IntegrateData integrateData) {
        return;
    }
}

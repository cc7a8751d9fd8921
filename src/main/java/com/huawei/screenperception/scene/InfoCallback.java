package com.huawei.screenperception.scene;

/**
 * Receives the information an activator has perceived.
 */
public interface InfoCallback {
    void onInfoReady(BaseInfo baseInfo);
}

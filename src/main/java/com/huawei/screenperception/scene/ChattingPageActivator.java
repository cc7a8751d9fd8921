package com.huawei.screenperception.scene;

import android.content.Context;

/**
 * Activator for the WeChat chatting page (activation type 1002). ActivatorManager
 * deactivates an activator by calling init again, so init also resets it.
 */
public class ChattingPageActivator implements PerceptionEngine {
    private InfoCallback callback;

    @Override
    public void init(Context context) {
        this.callback = null;
    }

    @Override
    public void start(Context context, InfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isRunning() {
        return callback != null;
    }

    @Override
    public boolean handleScene(AppScene appScene) {
        return isRunning();
    }
}

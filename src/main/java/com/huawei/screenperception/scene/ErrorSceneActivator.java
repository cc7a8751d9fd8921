package com.huawei.screenperception.scene;

import android.content.Context;

/**
 * Activator for error scenes (activation type 1003). ActivatorManager
 * deactivates an activator by calling init again, so init also resets it.
 */
public class ErrorSceneActivator implements PerceptionEngine {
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

package com.huawei.screenperception.scene;

import android.content.Context;

/**
 * Engine contract: init with a context, start delivering results through the callback, and report
 * through handleScene whether an app scene was handled.
 */
public interface PerceptionEngine {
    /**
     * init
     *
     * @param context context
     */
    void init(Context context);

    /**
     * start
     *
     * @param context  context
     * @param callback callback
     */
    void start(Context context, InfoCallback callback);

    /**
     * isRunning
     *
     * @return true/false
     */
    boolean isRunning();

    /**
     * handle PerceptionScene
     * @param appScene appScene
     * @return true/false
     */
    boolean handleScene(AppScene appScene);
}

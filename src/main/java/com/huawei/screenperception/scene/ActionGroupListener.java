package com.huawei.screenperception.scene;

/**
 * listener for action group
 */
public interface ActionGroupListener {
    /**
     * action group complete
     * @param group group
     */
    void onComplete(SceneEvent group);

    /**
     * on result
     * @param group group
     * @param result result
     */
    void onResult(SceneEvent group, boolean result);
}

package com.huawei.screenperception.scene;

/**
 * This is a communication interface between an assistant and a module
 */
public interface AssistantCallback {
    /**
     * execute an event
     *
     * @param event event
     */
    void onEvent(SceneEvent event);

    /**
     * Notify that an event has ended
     *
     * @param event event
     * @param isEnd is end
     */
    void onEventEnd(SceneEvent event, boolean isEnd);

    /**
     * Called by the tracker with the state converted from the scene it just took off a queue.
     */
    void notifyAssistant(SceneState sceneState);
}

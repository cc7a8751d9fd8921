/*
 * Contract a tracked scene meets: the tracker is attached, events are delivered, perception state
 * is read and set, and resources are released.
 */
package com.huawei.screenperception.scene;

public interface Scene {

    void setTracker(SceneStateTracker tracker);

    void notifyAssistant(SceneState perceptionInfo);

    void onGetEvent(SceneEvent event);

    void release();

    void setPerceptionState(@SceneConstants.PerceptionStates int perceptionState);

    boolean isSupportedAction(String actionName);

    @SceneConstants.PerceptionStates
    int getPerceptionState();

    BaseInfo getBaseInfo();
}

/*
 * Common base for scenes: it holds the scene's info and perception state, and supplies an
 * ActionGroupListener that reports action results to the tracker. When a group reports a result,
 * the listener waits 300 ms and tells the tracker the event ended. If the action was one of six
 * reply or call actions, it then resets the state to waiting and asks the tracker to send its next
 * top scene. Completed groups are forwarded to the assistant through the tracker. setTracker must
 * have been called before any group reports, since the listener uses tracker without a null check.
 */
package com.huawei.screenperception.scene;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

public abstract class BaseScene implements Scene {
    private static final String TAG = "BaseScene";

    /**
     * Static, so one lock serializes state writes across every scene instance; reads go through
     * the volatile field without it.
     */
    private static final Object stateLock = new Object();
    protected SceneStateTracker tracker;
    protected HandlerThread sceneThread;
    protected Handler sceneHandler;

    protected BaseInfo baseInfo;
    protected volatile int perceptionState;
    protected ActionGroupListener eventListener;

    public BaseScene(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
        setPerceptionState(SceneConstants.PerceptionStates.STATE_WAITING);
        eventListener = new ActionGroupListener() {
            @Override
            public void onResult(SceneEvent event, boolean result) {
                ScreenLogger.info(TAG, "onEventEnd mPerceptionState:" + perceptionState);
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The end is reported before updateState, so the assistant learns the result
                // before the tracker may promote the next scene.
                tracker.notifyEventEnd(event, result);
                updateState(event.getEventData());
            }

            @Override
            public void onComplete(SceneEvent event) {
                tracker.forwardEvent(event);
            }
        };
    }

    private void releaseSceneHandlerThread() {
        ScreenLogger.info(TAG, "releaseSceneHandlerThread");
        // quitSafely lets messages already due finish; join then blocks until the thread ends, and
        // the fields are cleared only if the join was not interrupted.
        sceneThread.quitSafely();
        try {
            sceneThread.join();
            sceneThread = null;
            sceneHandler = null;
        } catch (InterruptedException e) {
            ScreenLogger.error(TAG, "releaseSceneHandler InterruptedException");
        }
    }

    protected boolean isActivatorValid() {
        return ActivatorManager.getInstance().getActivator(1001) != null;
    }

    @Override
    public void setTracker(SceneStateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void release() {
        baseInfo = null;
        releaseSceneHandlerThread();
    }

    @Override
    public int getPerceptionState() {
        return perceptionState;
    }

    @Override
    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    @Override
    public void notifyAssistant(SceneState perceptionInfo) {
        ScreenLogger.debug(TAG, "notifyAssistant perceptionInfo: " + perceptionInfo);
    }

    private void updateState(Bundle bundle) {

        ScreenLogger.debug(TAG, "updateState mPerceptionState: " + this.perceptionState);
        if (bundle == null) {
            return;
        }
        String actionName = bundle.getString("action_name_key");
        ScreenLogger.info(TAG, "updateState actionName: " + actionName);
        // Only these action names return the scene to waiting; any other name, or a null bundle,
        // leaves the state unchanged.
        if (TextUtils.equals(actionName, "reply_action") ||
                TextUtils.equals(actionName, "answer_voice_call") ||
                TextUtils.equals(actionName, "reject_voice_call") ||
                TextUtils.equals(actionName, "answer_video_call") ||
                TextUtils.equals(actionName, "reject_video_call") ||
                TextUtils.equals(actionName, "play_speech_msg")) {
            setPerceptionState(SceneConstants.PerceptionStates.STATE_WAITING);
            if (this.tracker != null) {
                this.tracker.sendTopSceneToAssistant();
            }
        }
    }

    @Override
    public void setPerceptionState(int perceptionState) {
        synchronized (stateLock) {
            this.perceptionState = perceptionState;
        }
    }

    @Override
    public String toString() {
        if (baseInfo == null) {
            ScreenLogger.warn(TAG, "toString mBaseInfo is null");
            return super.toString();
        }
        return baseInfo.toString();
    }

}

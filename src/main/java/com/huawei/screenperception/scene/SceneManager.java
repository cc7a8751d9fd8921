package com.huawei.screenperception.scene;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scene Manager is responsible for initializing scene perception, starting the activators and dispatching events
 * to the scene state tracker
 */
public class SceneManager {
    private static final String TAG = "SceneManager";

    /**
     * Indicates the field defined for the success of scene refinement
     */
    private static final int RESULT_SUCCESS = 0;

    /**
     * It is defined to indicate the failure of collecting scenarios
     */
    private static final int RESULT_FAILURE = 1;

    private String sourceType;

    private SceneStateTracker tracker;

    /**
     * Holds only the weixin scene built in the constructor. getScenes returns this list itself, so
     * callers share it.
     */
    private final List<AppScene> sceneList = new ArrayList<>();

    /**
     * Only these source types pass isSupportedType, which both init and the source checks rely on.
     */
    private static final List<String> SUPPORTED_TYPES = Arrays.asList("hicar", "hivoice");


    /**
     * Handed to the activators in init. Info that arrives while tracker is null is logged and
     * dropped.
     */
    private InfoCallback sceneChangeListener = new InfoCallback() {
        @Override
        public void onInfoReady(BaseInfo baseInfo) {
            ScreenLogger.info(TAG, "onSceneChanged:" + baseInfo.toString());
            if (tracker != null) {
                tracker.createScene(baseInfo);
            }
        }
    };

    private final AppScene weixinScene;

    private SceneManager() {
        ArrayList<String> weixinActions = new ArrayList<String>() {
            {
                add("wechatRecvMsg");
                add("wechatRecvVoiceCall");
                add("wechatRecvVideoCall");
                add("wechatAddressRoute");
            }
        };
        weixinScene = new AppScene("weixin", weixinActions);
        sceneList.add(weixinScene);
    }

    /**
     * Get the instance of specific governance management system
     *
     * @return Instance of the governance system
     */
    public static SceneManager getInstance() {
        return SceneManagerHolder.INSTANCE;
    }

    /**
     * Inner Static Class Implements Scenario Governance Singleton Object Creation
     */
    static class SceneManagerHolder {
        private static final SceneManager INSTANCE = new SceneManager();

        private SceneManagerHolder() {
        }
    }

    private boolean isSupportedType(String type) {
        if (TextUtils.isEmpty(type)) {
            ScreenLogger.error(TAG, "source type is empty!");
            return false;
        }
        if (!SUPPORTED_TYPES.contains(type)) {
            ScreenLogger.error(TAG, "not support this type:" + type);
            return false;
        }
        return true;
    }

    /**
     * The governance tracker initialization
     *
     * @param sourceType Source Type
     * @return Interface invoking result
     */
    public int init(String sourceType) {
        ScreenLogger.info(TAG, "init sourceType: " + sourceType);
        if (!this.isSupportedType(sourceType)) {
            return RESULT_FAILURE;
        }
        // On an unsupported type, the method returns before this point and nothing changes. Each
        // successful call replaces the tracker, together with any scenes still queued in it.
        this.sourceType = sourceType;
        // The tracker is created before the activators start, so info they deliver right away has
        // a tracker to go to.
        tracker = new SceneStateTracker(sourceType);
        // 开启监听
        ActivatorManager.getInstance().init(sceneChangeListener);
        // 开启行为执行器
        ActionExecutorManager.getInstance().init();
        return RESULT_SUCCESS;
    }

    public InfoCallback getSceneChangeListener() {
        return sceneChangeListener;
    }

    public int initWithCallback(String sourceType, AssistantCallback assistant) {
        int result = this.init(sourceType);
        // The assistant is attached only after the activators have started. A scene sent in
        // between is taken off its queue without being reported.
        if (result == RESULT_SUCCESS) {
            tracker.setAssistant(assistant);
        }
        return result;
    }

    /**
     * Start context awareness
     *
     * @param sourceType Source Type
     * @param appScenes  Applications and associated scenarios
     * @return Interface invoking result
     */
    public int startPerception(String sourceType, List<AppScene> appScenes) {
        ScreenLogger.debug(TAG, "startPerception");
        // The activation result is not passed on. This method returns RESULT_SUCCESS whatever
        // startActivate reports.
        ActivatorManager.getInstance().startActivate(appScenes);
        return SceneManager.RESULT_SUCCESS;
    }

    public void stopPerception(String sourceType, List<AppScene> appScenes) {
    }

    /**
     * Obtain Scenario Set
     *
     * @param sourceType Source Type
     * @return Scene collection
     */
    public List<AppScene> getScenes(String sourceType) {
        // Only "hivoice" gets the scene list, and only when it matches the source passed to init.
        // Every other source gets a new empty list.
        if (!isValidInitType(sourceType) || !sourceType.equals("hivoice")) {
            return new ArrayList<>();
        }
        return sceneList;
    }

    private boolean isValidInitType(String sourceType) {
        ScreenLogger.info(TAG, "isValidInitType sourceType: " + sourceType);
        // Before init, or after destroy has cleared sourceType, every source type is rejected.
        if (TextUtils.isEmpty(this.sourceType)) {
            ScreenLogger.error(TAG, "source type is not init!");
            return false;
        }
        return this.isSupportedType(sourceType) && this.sourceType.equals(sourceType);
    }

    /**
     * Destroy. resources
     *
     * @param sourceType Source Type
     */
    public void destroy(String sourceType) {
        ScreenLogger.info(TAG, "destroy sourceType:" + sourceType);
        if (!isValidInitType(sourceType)) {
            return;
        }
        // Clearing sourceType first makes a repeated destroy call, or getScenes, return early.
        this.sourceType = null;
        tracker.release();
        // close all listeners
        ActivatorManager.getInstance().releaseAll();
        // stop behavioral actuators
        ActionExecutorManager.getInstance().stop();
    }

    public void setAssistantState(VoiceSession.VoiceState assistantState) {
        tracker.setAssistantState(assistantState);
    }

    /**
     * Global Event Dispatching
     *
     * @param event SceneEvent
     */
    public void dispatchEvent(SceneEvent event) {
        tracker.onGetEvent(event);
    }
}

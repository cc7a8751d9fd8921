package com.huawei.screenperception.scene;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activator manager, Manages the entire life cycle of the activator
 */
public class ActivatorManager {
    /**
     * Every activation type, registered or not, is handled through the single activators map
     * below.
     */
    private static final String TAG = "ActivatorManager";

    private InfoCallback listener;

    /**
     * Keyed by activation type. Only types put by init have an entry, so getActivator returns null
     * for every other type.
     */
    private Map<Integer, PerceptionEngine> activators = new HashMap<>();

    /**
     * Stays -1 until setState is first called. Any int is stored unchecked.
     */
    private int state = -1;

    /**
     * Is there a tracker switch
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * ActivatorManager Switch state
     */
    private AtomicBoolean activated = new AtomicBoolean(false);

    /**
     * Returned by reference from getActivationTypes, so every "weixin" caller iterates this same
     * live set.
     */
    private Set<Integer> weixinActivationTypes = new HashSet<>();

    /**
     * The initialization type setting is the type of screen information acquisition
     */
    private ActivatorManager() {
        weixinActivationTypes.add(1001);
        weixinActivationTypes.add(1002);
        weixinActivationTypes.add(1003);
    }

    /**
     * Obtain ActivatorManager instance
     *
     * @return ActivatorManager Singleton entity
     */
    public static ActivatorManager getInstance() {
        return ActivatorManager.ActivatorManagerHolder.INSTANCE;
    }

    /**
     * Setting status
     *
     * @param state State setting value
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Get activation type collection
     *
     * @param appScene appScene
     * @return Activation type collection
     */
    private Set<Integer> getActivationTypes(AppScene appScene) {
        // Only the app name "weixin" has its own type set. A null scene, an empty name or any
        // other name falls through to the fallback below.
        if (appScene != null && !TextUtils.isEmpty(appScene.getAppName())) {
            ScreenLogger.info(TAG, "getActivationTypeList appScene.getAppName(): " + appScene.getAppName());
            String appName = appScene.getAppName();
            switch (appName) {
                case "weixin":
                    return weixinActivationTypes;
                default:
            }
        }
        // Each fallback call builds a fresh set holding only 1000, so callers never share it.
        Set<Integer> activationTypes = new HashSet<>();
        ScreenLogger.error(TAG, "getActivationTypeList appScene illegal");
        activationTypes.add(1000);
        return activationTypes;
    }

    /**
     * Deactivate all event listening
     */
    public void releaseAll() {
        activators.values().stream().forEach(ActivatorManager::deactivate);
        // After clearing, getActivator returns null for every type until init registers activators
        // again.
        activators.clear();
    }

    private static void deactivate(PerceptionEngine activator) {
        activator.init(ConfigManager.getInstance().getAppContext());
    }

    /**
     * Obtaining a Monitor by Type
     *
     * @param activationType Activation type
     * @return Listener
     */
    public PerceptionEngine getActivator(int activationType) {
        // Null means the type is unregistered. Callers log this as an illegal type.
        return activators.getOrDefault(activationType, null);
    }

    /**
     * Start all the listeners corresponding to the List event group
     *
     * @param appScenes appScenes
     * @return Start or not
     */
    public boolean startActivate(List<AppScene> appScenes) {
        // Fails fast. The first scene whose type has no activator, or whose handleScene returns
        // false, ends the call with false. Later scenes are never handled, and scenes handled
        // earlier are not undone.
        if (appScenes != null && !appScenes.isEmpty()) {
            for (AppScene appScene : appScenes) {
                ScreenLogger.info(TAG, "startActivate appScene: " + appScene);
                Set<Integer> activationTypes = getActivationTypes(appScene);
                for (Integer activationType : activationTypes) {
                    ScreenLogger.info(TAG, "startActivate activationType: " + activationType);
                    PerceptionEngine activator = getActivator(activationType);
                    if (activator == null) {
                        ScreenLogger.warn(TAG, "type illegal:" + appScene);
                        return false;
                    }
                    boolean success = activator.handleScene(appScene);
                    if (!success) {
                        ScreenLogger.warn(TAG, "activate fail:" + appScene);
                        return false;
                    }
                }
            }
            // Reached only when every type of every scene had an activator that accepted the
            // scene.
            return true;
        } else {
            ScreenLogger.error(TAG, "startActivate appScenes illegal");
            return false;
        }
    }

    /**
     * Query whether the specified listener is enabled
     *
     * @param activatorType Query activator types
     * @return Activated or not
     */
    public boolean isActivated(int activatorType) {
        // An unregistered type reports false, the same as a registered activator that is not
        // running.
        PerceptionEngine activator = getActivator(activatorType);
        if (activator == null) {
            ScreenLogger.warn(TAG, "type illegal");
            return false;
        } else {
            return activator.isRunning();
        }
    }

    /**
     * Conversion Listening Events
     *
     * @param appScene appScene
     * @return Listening event
     */
    private int getActivationType(AppScene appScene) {
        if (appScene == null || TextUtils.isEmpty(appScene.getAppName())) {
            return 1000;
        }
        String appName = appScene.getAppName();
        boolean isLegal;
        switch (appName) {
            case "weixin":
                return 1001;
            default:
                isLegal = false;
        }
        if (!isLegal) {
            return 1000;
        }
        return 1001;
    }

    /**
     * This replaces the AtomicBoolean instance itself. A reference obtained earlier from
     * getActivated does not see values set on the new instance.
     */
    public void setActivated(AtomicBoolean activated) {
        this.activated = activated;
    }

    public AtomicBoolean getInitialized() {
        return initialized;
    }

    public int getState() {
        return state;
    }

    public AtomicBoolean getActivated() {
        return activated;
    }

    /**
     * Registers 1002 and 1003, then starts every activator in the map with the given callback.
     */
    public void init(InfoCallback callback) {
        ScreenLogger.info(TAG, "init:" + callback);
        activators.put(1002, new ChattingPageActivator());
        activators.put(1003, new ErrorSceneActivator());
        // Must be assigned before the start loop, because the lambda reads this field for each
        // activator.
        listener = callback;
        activators.values().stream().forEach(activator -> activator.start(ConfigManager.getInstance()
                .getAppContext(), listener));
    }

    /**
     * Static Inner Classes Implement Singleton Instances ActivatorManager
     */
    static class ActivatorManagerHolder {
        /**
         * Created on the first getInstance call. JVM class initialization makes this thread-safe
         * without locking.
         */
        private static final ActivatorManager INSTANCE = new ActivatorManager();

        private ActivatorManagerHolder() {
        }
    }
}

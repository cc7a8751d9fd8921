package com.huawei.screenperception.scene;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import com.huawei.screenperception.sdk.IPerceptionListener;

/**
 * 控制类的实现
 *
 */
public class PerceptionManager {
    /**
     * 日志 Tag
     */
    private static final String TAG = "SP-C";

    /**
     * listener
     */
    private IPerceptionListener listener;

    /**
     * 是否初始化
     */
    private boolean initialized = false;

    /**
     * Private; the only instance comes from getInstance(), so the listener and the initialized
     * flag are shared by every caller.
     */
    private PerceptionManager() {
    }

    /**
     * 开始识别
     *
     * @param appContext    appContext
     * @param displayId     displayId
     * @param componentName 需要识别的app组件
     * @param listener      识别结果listener
     */
    public void startRecognize(Context appContext, int displayId, ComponentName componentName,
                               IPerceptionListener listener) {
        ScreenLogger.info(TAG, "startRecognize displayId: " + displayId + ", componentName: " + componentName
                + ", ver.:1.0.0.10");
        // The listener is stored before any check so the early-exit reportResult calls below can
        // reach it; with a null listener those results are dropped.
        this.listener = listener;
        // The start time is recorded even when a check below fails.
        RuntimeDataManager.getInstance().setStartTime(System.currentTimeMillis());
        // 1. 入参检查
        if (appContext == null) {
            ScreenLogger.warn(TAG, "init para is invalid");
            // Each failed check reports its own error code with a null rect and stops; the
            // recognize path does not report here.
            reportResult(3, null);
            return;
        }
        // 2. 保存 appContext
        ConfigManager.getInstance().setAppContext(appContext);

        // 3. 检查当前包名是否为 explorer
        if (!isPcExplorer()) {
            ScreenLogger.warn(TAG, "current packageName is not explorer");
            reportResult(4, null);
            return;
        }
        // 4.检查是否支持的应用列表
        if (!isSupportedApp(componentName)) {
            ScreenLogger.warn(TAG, "app is not supported");
            reportResult(5, null);
            return;
        }
        // 5.初始化资源，初始化KG
        if (!initialized) {
            // Resources are set up once and stay up until release() clears the flag; the next
            // start then runs init() again, which also resets CommandSender.
            init();
        }

        // 6.开始识别
        recognize(componentName);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on first access to this class, once and
     * thread-safely.
     */
    static class InstanceHolder {
        private static final PerceptionManager INSTANCE = new PerceptionManager();

        private InstanceHolder() {
        }
    }

    /**
     * 获取 PerceptionManager 单例
     *
     * @return PerceptionManager
     */
    public static PerceptionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 释放所有数据
     */
    public void release() {
        // 清理所有数据
        initialized = false;
        // With the listener gone, reportResult neither records nor notifies until the next
        // startRecognize.
        listener = null;
    }

    private boolean isSupportedApp(ComponentName componentName) {
        if (componentName == null) {
            ScreenLogger.warn(TAG, "componentName is null");
            return false;
        }
        String pkgName = componentName.getPackageName();
        // Membership is by package name only; the class name in the component is not checked.
        return VideoAppConfig.VIDEO_PACKAGES.contains(pkgName);
    }

    /**
     * 报告识别结果
     *
     * @param errorCode errorCode
     * @param rect      rect
     */
    public void reportResult(int errorCode, Rect rect) {
        // With no listener the result is not stored in RuntimeDataManager and the beta task does
        // not start.
        if (listener == null) {
            ScreenLogger.warn(TAG, "perception listener is null");
            return;
        }
        ScreenLogger.debug(TAG, "errorCode: " + errorCode + ", rect: " + rect);
        // The result is stored and the beta task started before the listener is notified.
        RuntimeDataManager.getInstance().setResult(rect, errorCode);
        RuntimeDataManager.getInstance().startBetaTask();
        listener.onResult(errorCode, rect);
    }

    private void recognize(ComponentName componentName) {
        if (componentName == null) {
            ScreenLogger.warn(TAG, "recognize component is null");
            return;
        }
        DisplayUtils.selectAppModeDisplay();
        // Component and timestamp are stored in ConfigManager before the bundle is sent.
        ConfigManager.getInstance().setComponent(componentName);
        ConfigManager.getInstance().setTimestamp(System.currentTimeMillis());
        Bundle data = buildBundle(componentName);
        CommandSender.getInstance().updateWidgetsWithBundle(data);
    }

    private boolean isPcExplorer() {
        ScreenLogger.debug(TAG, "isPcExplorer packageName: " + ConfigManager.getInstance().getPackageName());
        // Exact match on the package name held by ConfigManager; a null name gives false.
        return "com.huawei.desktop.explorer".equals(ConfigManager.getInstance().getPackageName());
    }

    private void init() {
        ScreenLogger.debug(TAG, "init");
        CommandSender.getInstance().resetState();
        KnowledgeGraphManager.getInstance().init();
        initialized = true;
    }

    private Bundle buildBundle(ComponentName componentName) {
        String pkg = componentName.getPackageName();
        String cls = componentName.getClassName();
        Bundle bundle = new Bundle();
        bundle.putString("packageName", pkg);
        bundle.putString("className", cls);
        return bundle;
    }
}

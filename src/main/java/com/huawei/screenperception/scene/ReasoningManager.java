package com.huawei.screenperception.scene;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;

import java.util.List;
import java.util.Optional;

/**
 *推理管理入口
 */
public class ReasoningManager {
    private static final String TAG = "Reasoning-RM ";

    private Context mContext;

    // 模块集合信息
    private List<ReasoningModule> mModules;

    private ReasoningManager() {
    }

    public static ReasoningManager getInstance() {
        return ReasoningManager.InstanceHolder.INSTANCE;
    }

    /**
     * 初始化
     */
    public void init() {
        // Calling init again replaces the context and the module list. Until init runs, mModules
        // stays null and findRect returns empty.
        mContext = ConfigManager.getInstance().getAppContext();
        mModules = ModuleUtils.getModules();
    }

    /**
     * 释放
     */
    public void release() {
    }

    /**
     * 推理定位
     *
     * @param icon icon
     * @param comp comp
     * @return rect
     */
    public Optional<Rect> findRect(NamedIcon icon, ComponentName comp) {
        if (icon == null) {
            ScreenLogger.warn(TAG, "input task is null !");
            return Optional.empty();
        }
        IntegrateData task = icon.getIcon();
        if (task == null) {
            ScreenLogger.warn(TAG, "input page data is null !");
            return Optional.empty();
        }
        if (!(task instanceof AutoAnalysisPage)) {
            ScreenLogger.warn(TAG, "input page data illegal !");
            return Optional.empty();
        }
        AutoAnalysisPage autoAnalysisPage = (AutoAnalysisPage) task;
        List<WidgetInfo> elements = autoAnalysisPage.getTables();
        if (elements == null || elements.size() == 0) {
            ScreenLogger.warn(TAG, "cs raw data node is null");
            return Optional.empty();
        }
        if (mModules == null) {
            ScreenLogger.warn(TAG, "mModules error!");
            return Optional.empty();
        }
        if (comp == null) {
            ScreenLogger.warn(TAG, "componentName error!");
            return Optional.empty();
        }
        String packageName = comp.getPackageName();
        if (packageName == null) {
            ScreenLogger.warn(TAG, "packageName error!");
            return Optional.empty();
        }

        // step 1: 获取当前页面信息
        RuntimeDataManager.getInstance().setPageInfo(elements, packageName,
                PackageVersions.getVersionString(mContext, packageName).orElse("no"));

        // step 2: 适配层获取
        PageMatcher adapter = pickAdapter(packageName, autoAnalysisPage);
        if (adapter == null) {
            ScreenLogger.warn(TAG, "packageName not support!");
            return Optional.empty();
        }
        return adapter.startReasoning();
    }

    /**
     * Builds a new reasoner on every call, matched by exact package name. An unknown package
     * yields null, which findRect turns into empty.
     */
    private PageMatcher pickAdapter(String packName, AutoAnalysisPage task) {
        PageMatcher adapter;
        switch (packName) {
            case AppConstants.PackageName.ARTICLE_VIDEO_PACKAGE:
                adapter = new XgReasoner(task, mModules);
                break;
            case AppConstants.PackageName.QIYI_PACKAGE:
                adapter = new AqyReasoner(task, mModules);
                break;
            case AppConstants.PackageName.YOUKU_PACKAGE:
                adapter = new YkReasoner(task, mModules);
                break;
            case AppConstants.PackageName.QQLIVE_PACKAGE:
                adapter = new TxReasoner(task, mModules);
                break;
            case AppConstants.PackageName.HIMOVIE_PACKAGE:
                adapter = new HwvRectReasoner(task, mModules);
                break;
            case AppConstants.PackageName.BILI_PACKAGE:
                adapter = new BlRectReasoner(task, mModules);
                break;
            case AppConstants.PackageName.IMGO_PACKAGE:
                adapter = new MgReasoner(task, mModules);
                break;
            default: adapter = null;
        }
        return adapter;
    }

    static class InstanceHolder {
        private static final ReasoningManager INSTANCE = new ReasoningManager();

        private InstanceHolder() {
        }
    }
}

package com.huawei.screenperception.scene;

import android.content.ComponentName;
import android.graphics.Rect;

import java.util.Optional;
import java.util.UUID;

/**
 * 知识图谱定位接入入口
 */
public class KnowledgeGraphManager {
    private static final String TAG = "K-G-Manager ";

    private KnowledgeGraphManager() {
    }

    /**
     * Holder idiom: the instance is built on the first call, and class initialisation makes that
     * thread-safe.
     */
    public static KnowledgeGraphManager getInstance() {
        return KnowledgeGraphManager.InstanceHolder.INSTANCE;
    }

    /**
     * 初始化
     */
    public void init() {
        ScreenLogger.debug(TAG, "init");
        // init must run before findRect, or ReasoningManager sees no modules and returns empty.
        ReasoningManager.getInstance().init();
    }

    /**
     * 释放
     */
    public void release() {
        ReasoningManager.getInstance().release();
    }

    /**
     * 推理定位
     * @param item item
     * @param comp comp
     * @return rect
     */
    public Optional<Rect> findRect(IntegrateData item, ComponentName comp) {
        // Each call wraps the item under a fresh random UUID, so no two calls share a name.
        NamedIcon icon = new NamedIcon(UUID.randomUUID().toString(), item);
        return ReasoningManager.getInstance().findRect(icon, comp);
    }

    static class InstanceHolder {
        private static final KnowledgeGraphManager INSTANCE =
                new KnowledgeGraphManager();

        private InstanceHolder() {
        }
    }
}

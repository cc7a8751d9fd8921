/*
 * Public entry point that forwards release and startRecognize to the shared PerceptionManager
 * instance and holds no state of its own. Its single instance is created lazily on the first
 * getInstance call through the holder class, which the JVM initializes once and thread-safely.
 */
package com.huawei.screenperception.sdk;

import android.content.ComponentName;
import android.content.Context;

import com.huawei.screenperception.scene.PerceptionManager;

/**
 * 屏幕感知SDK入口
 */
public class ScreenPerceptionManager {

    /**
     * 释放屏幕感知
     */
    public void release() {
        PerceptionManager.getInstance().release();
    }

    /**
     * 开始识别.
     *
     * @param context      上下文
     * @param displayId    显示器ID
     * @param topComponent activity入口名称
     * @param callback     识别结果监听器
     */
    public void startRecognize(Context context, int displayId, ComponentName topComponent,
                                      IPerceptionListener callback) {
        PerceptionManager.getInstance().startRecognize(context, displayId, topComponent, callback);
    }

    /**
     * Private, so the only instance is the one held by SingletonHolder.
     */
    private ScreenPerceptionManager() {
    }

    /**
     * 单例
     */
    static class SingletonHolder {
        private static final ScreenPerceptionManager instance = new ScreenPerceptionManager();

        private SingletonHolder() {
        }
    }

    /**
     * 获取单例
     *
     * @return ScreenPerceptionManager
     */
    public static ScreenPerceptionManager getInstance() {
        return SingletonHolder.instance;
    }
}

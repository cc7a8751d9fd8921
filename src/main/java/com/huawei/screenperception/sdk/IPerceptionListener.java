package com.huawei.screenperception.sdk;

import android.graphics.Rect;
import android.os.Bundle;

/**
 * 识别结果监听接口
 */
public interface IPerceptionListener {

    /**
     * 识别结果回调
     *
     * @param resultCode   识别结果
     * @param regionOfPage 页面区域
     */
    void onResult(int resultCode, Rect regionOfPage);

    /**
     * 识别结果回调Intent
     *
     * @param bundle 结果intent
     */
    default void onIntent(Bundle bundle) {
    }
}

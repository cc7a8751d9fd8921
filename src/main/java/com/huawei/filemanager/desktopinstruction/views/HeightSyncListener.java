/*
 * Once the device message text has been laid out, gives the title layout and the title container
 * one shared height. That height is the sum of the visible heights of the title text, the device
 * message text and the auth code input layout.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.huawei.filemanager.helpers.Utils;

class HeightSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ActivityContentDialog host;

    HeightSyncListener(ActivityContentDialog host) {
        this.host = host;
    }
    // 设置titleLayout和titleContainer的高度

    @Override
    public void onGlobalLayout() {
        // Detaches itself so the heights are set only once; the null and liveness checks keep
        // removal from running on a missing or dead observer.
        ViewTreeObserver vto = host.deviceMessageText.getViewTreeObserver();
        if (vto != null) {
            if (vto.isAlive()) {
                vto.removeOnGlobalLayoutListener(this);
            }
        }
        ViewGroup.LayoutParams params = host.titleLayout.getLayoutParams();
        // 重置titleLayout高度
        ViewGroup.LayoutParams backgroundParams = host.titleContainer.getLayoutParams();
        int height = Utils.getVisibleHeight(host.titleText)
                + Utils.getVisibleHeight(host.deviceMessageText) +
                Utils.getVisibleHeight(host.authCodeInputLayout);
                
        // Both views get the same sum; for example, visible heights 48, 60 and 0 give 108 for
        // each.
        params.height = height;
        backgroundParams.height = height;
        host.titleLayout.setLayoutParams(params);
        host.titleContainer.setLayoutParams(backgroundParams);
    }
}

/*
 * Marks the bubble's item disabled whenever its popup window is dismissed, whatever path caused
 * the dismissal.
 */
package com.huawei.qrb.action;

import android.widget.PopupWindow;

import com.huawei.qrb.api.QRBContext;

/**
 * Popup window dismiss listener for Q-bubble
 *
 */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    final QRBContext item;

    PopupDismissListener(BubbleAction owner, QRBContext item) {
        this.item = item;
    }

    @Override
    public void onDismiss() {
        item.setEnabled(false);
    }
}

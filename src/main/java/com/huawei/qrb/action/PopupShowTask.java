/*
 * Packages an owner, an anchor view and an item into a Runnable so the bubble can be shown later.
 * When run, it calls BubbleAction.showBubble with them.
 */
package com.huawei.qrb.action;

import android.view.View;

import com.huawei.qrb.api.QRBContext;

/**
 * Popup window show task for Q-bubble
 *
 */
class PopupShowTask implements Runnable {
    final QRBContext item;
    final BubbleAction owner;
    final View view;

    PopupShowTask(BubbleAction owner, View view, QRBContext item) {
        this.owner = owner;
        this.view = view;
        this.item = item;
    }

    @Override
    public void run() {
        BubbleAction.showBubble(owner, view, item);
    }
}

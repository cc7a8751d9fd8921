/*
 * Handles a tap on the quick-report bubble. It first closes the owner's popup, then acts on the
 * item's first action: a BUBBLE type launches the report intent built by BubbleAction, and a
 * BUBBLE_POPUP type with options shows a survey. Finally, it notifies the item's state listener.
 */
package com.huawei.qrb.action;

import android.content.Intent;
import android.view.View;

import norviria.log.HiLogger;
import app.state.StateMachine;

import com.huawei.qrb.api.QRBAction;
import com.huawei.qrb.api.QRBContext;
import com.huawei.qrb.api.StateCallback;

/**
 * Click listener for Q-bubble
 *
 */
class BubbleClickListener implements View.OnClickListener {
    final QRBContext item;
    final BubbleAction owner;

    BubbleClickListener(BubbleAction owner, QRBContext item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        owner.popupWindow.dismiss();
        // Only the first action is used; an empty action list makes get(0) throw
        // IndexOutOfBoundsException.
        QRBAction action = item.getActions().get(0);
        QRBAction.Type type = action.getType();
        HiLogger.info("BubbleAction", "action type is : " + type);
        if (type == QRBAction.Type.BUBBLE) {
            Intent intent = BubbleAction.createReportIntent(owner, item);
            owner.context.startActivity(intent);
        } else if (type == QRBAction.Type.BUBBLE_POPUP && !action.getOptions().isEmpty()) {
            StateMachine.showSurvey(item);
        } else {
            HiLogger.info("BubbleAction", "Inconsistent types.");
        }

        // The listener is notified with the item's mode and 0 after any branch, including the one
        // that only logs a type mismatch.
        StateCallback listener = item.getListener();
        if (listener != null) {
            listener.onStateChanged(item, item.getMode(), 0);
        }
    }
}

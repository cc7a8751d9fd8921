/*
 * Places the tip bubble once the dialog button has been laid out. It detaches itself, sets the
 * bubble's arrow offset, then moves the tip window, using sizes that are now measured.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.app.AlertDialog;
import android.view.ViewTreeObserver;

class DialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final AlertDialog dialog;

    private final ProjectionTipsPopup tips;

    DialogLayoutListener(ProjectionTipsPopup tips, AlertDialog dialog) {
        this.tips = tips;
        this.dialog = dialog;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver observer = tips.tipsView.getViewTreeObserver();
        // Removing a listener from an observer that is no longer alive throws, hence the liveness
        // check.
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }
        ProjectionTipsPopup.positionArrow(tips, dialog);
        ProjectionTipsPopup.positionTips(tips, dialog);
    }
}

/*
 * Dismiss listener that finishes the given DisclaimerActivity whenever its dialog is dismissed, by
 * a button or otherwise, so the activity never outlives the dialog.
 */
package com.huawei.projection.player;

import android.content.DialogInterface;

/**
 * Finishes the DisclaimerActivity when its dialog is dismissed
 */
public final class DisclaimerDismissListener implements DialogInterface.OnDismissListener {
    public final DisclaimerActivity activity;
    public DisclaimerDismissListener(DisclaimerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface paramDialogInterface) {
        activity.finish();
    }
}

package com.huawei.projection.ui;

import android.content.DialogInterface;

/*
 * Finishes the guide activity after its dialog is dismissed.
 *
 */
public final class ActivityFinishListener implements DialogInterface.OnDismissListener {
    public final AppModeGuideActivity activity;

    public ActivityFinishListener(AppModeGuideActivity activity) {
        this.activity = activity;
    }

    /**
     * Finishes the guide activity on every dismissal of its dialog.
     */
    @Override
    public final void onDismiss(DialogInterface arg) {
        activity.finish();
    }
}

/*
 * Dialog key listener that finishes the given DeviceListActivity and removes its task on the first
 * back press. It always returns false, so the dialog still gets the key.
 */
package com.huawei.projection.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.Objects;

/**
 * Key listener that removes the device list task when back is pressed
 */
public final class DeviceListKeyListener implements DialogInterface.OnKeyListener {
    public final DeviceListActivity activity;

    public DeviceListKeyListener(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface paramDialogInterface, int keyCode, KeyEvent event) {
        Activity activity = this.activity;
        // Throws NullPointerException if the listener was built with a null activity.
        Objects.requireNonNull(activity);
        // A repeat count of 0 limits this to the first back event, ignoring auto-repeat; a null
        // event is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getRepeatCount() == 0) {
            activity.finishAndRemoveTask();
        }
        return false;
    }
}

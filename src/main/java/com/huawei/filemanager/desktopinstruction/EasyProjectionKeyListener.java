/*
 * Forwards every key event from a dialog to the held EasyProjection's onBackKeyCancel. It always
 * reports the event as unconsumed, so the dialog's own key handling still runs.
 */
package com.huawei.filemanager.desktopinstruction;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class EasyProjectionKeyListener implements DialogInterface.OnKeyListener {
    public final EasyProjection easyProjection;

    public EasyProjectionKeyListener(EasyProjection easyProjection) {
        this.easyProjection = easyProjection;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        this.easyProjection.onBackKeyCancel(dialogInterface, keyCode, keyEvent);
        return false;
    }
}

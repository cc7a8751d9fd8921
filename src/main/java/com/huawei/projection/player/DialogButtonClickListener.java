/*
 * Shared click listener that reports a dialog choice to the WirelessProjectionUtils singleton,
 * always as dialog type 2 with button event 3, whichever view was clicked.
 */
package com.huawei.projection.player;

import android.view.View;

import com.huawei.android.airsharing.api.DialogInfo;
import com.huawei.utils.WirelessProjectionUtils;

/**
 * dialog button click listener
 */
public final class DialogButtonClickListener implements View.OnClickListener {

    /**
     * The private constructor makes this the only instance.
     */
    public static final DialogButtonClickListener instance = new DialogButtonClickListener();

    private DialogButtonClickListener() {
    }

    @Override
    public final void onClick(View paramView) {
        int defaultInt = DeviceListActivity.INITIAL_VALUE;
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.setDialogType(2);
        dialogInfo.setButtonClickEvent(3);
        // set choose value back to WirelessProjectionUtils
        WirelessProjectionUtils.getInstance().chooseDialogResult(dialogInfo);
    }
}

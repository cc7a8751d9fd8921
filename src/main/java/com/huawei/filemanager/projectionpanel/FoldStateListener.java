package com.huawei.filemanager.projectionpanel;

import android.os.Bundle;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.utils.PcUtils;

public final class FoldStateListener implements HwFoldScreenManagerEx.FoldableStateListener {
    public final ControlPanelActivity activity;

    @Override
    public final void onStateChange(Bundle bundle) {
        // A null bundle is ignored. collapsePanel goes through runOnUiThread so views are touched
        // only on the UI thread.
        if (bundle != null) {
            PcUtils.logInfo("ControlPanelActivity", "Fold screen status :" + bundle.getInt("fold_state"));
            activity.runOnUiThread(() -> activity.collapsePanel());
        }
    }

    public FoldStateListener(ControlPanelActivity activity) {
        this.activity = activity;
    }
}

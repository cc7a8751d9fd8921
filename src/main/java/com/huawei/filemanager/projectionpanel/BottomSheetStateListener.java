/*
 * Closes the control panel activity once its bottom sheet reaches the collapsed state, logging
 * each state change under the panel's tag.
 */
package com.huawei.filemanager.projectionpanel;

import android.view.View;

import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.huawei.utils.PcUtils;

class BottomSheetStateListener implements HwBottomSheet.SheetSlideListener {
    final ControlPanelActivity panelRef;

    BottomSheetStateListener(ControlPanelActivity panelActivity) {
        panelRef = panelActivity;
    }

    @Override
    public void onSheetStateChanged(View bottomSheet, HwBottomSheet.SheetState oldState, HwBottomSheet.SheetState newState) {
        PcUtils.logInfo("ControlPanelActivity", "handle BottomSheetListener newState = " + newState);
        // Only a change into COLLAPSED finishes the activity; every other new state is just
        // logged, and slide offsets are ignored.
        if (newState == HwBottomSheet.SheetState.COLLAPSED) {
            this.panelRef.finish();
        }
    }

    @Override
    public void onSheetSlide(View bottomSheet, float slideOffset) {
    }
}

/*
 * Holds a PrivacyProtectionViewHolder for ControlPanelService; each bindHolder call registers a
 * new one.
 */
package com.huawei.filemanager.projectionpanel.views;

import com.huawei.filemanager.projectionpanel.ControlPanelService;

public final class PrivacyProtectionDialogListener implements ControlPanelService.DialogListener {
    public final PrivacyProtectionViewHolder holder;

    public PrivacyProtectionDialogListener(PrivacyProtectionViewHolder holder) {
        this.holder = holder;
    }

}

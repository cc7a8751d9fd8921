/*
 * Runnable that refreshes the shared cast manager for the service, but only while a display device
 * is reported connected; otherwise running it does nothing.
 */
package com.huawei.filemanager.projectionpanel;

import app.capture.AppCastManager;

import com.huawei.utils.WirelessProjectionUtils;

public final class PanelRefreshTask implements Runnable {
    public final ControlPanelService service;

    @Override
    public final void run() {
        if (WirelessProjectionUtils.getInstance().isDisplayDeviceConnected(service)) {
            AppCastManager.getInstance(service).refresh();
        }
    }

    public PanelRefreshTask(ControlPanelService service) {
        this.service = service;
    }
}

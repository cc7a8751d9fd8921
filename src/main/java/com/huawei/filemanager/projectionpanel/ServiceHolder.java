/*
 * Holder that keeps one ControlPanelService reference fixed at construction.
 */
package com.huawei.filemanager.projectionpanel;

public final class ServiceHolder {
    public final ControlPanelService service;

    public ServiceHolder(ControlPanelService controlPanelService) {
        this.service = controlPanelService;
    }
}

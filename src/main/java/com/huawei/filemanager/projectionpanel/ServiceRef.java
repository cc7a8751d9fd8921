/*
 * Holder that keeps one ControlPanelService reference fixed at construction.
 */
package com.huawei.filemanager.projectionpanel;

public final class ServiceRef {
    public final ControlPanelService service;

    public ServiceRef(ControlPanelService controlPanelService) {
        this.service = controlPanelService;
    }
}

/*
 * DisconnectListener bound to one ControlPanelService; the class declares no methods of its own.
 */
package com.huawei.filemanager.projectionpanel;

import app.callback.DisconnectListener;

public final class ServiceCallbackAdapter implements DisconnectListener {
    public final ControlPanelService service;

    public ServiceCallbackAdapter(ControlPanelService service) {
        this.service = service;
    }
}

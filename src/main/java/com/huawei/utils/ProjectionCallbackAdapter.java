/*
 * Carries the wireless projection manager it was built with, for use as a disconnect listener.
 */
package com.huawei.utils;

import app.callback.DisconnectListener;

public final class ProjectionCallbackAdapter implements DisconnectListener {
    public final WirelessProjectionUtils manager;

    public ProjectionCallbackAdapter(WirelessProjectionUtils manager) {
        this.manager = manager;
    }
}

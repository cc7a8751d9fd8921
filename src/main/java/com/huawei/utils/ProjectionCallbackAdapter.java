package com.huawei.utils;

import app.callback.ProjectionCallback;

/**
 * Keeps a reference to the owning manager for projection callbacks.
 */
public final class ProjectionCallbackAdapter implements ProjectionCallback {
    public final WirelessProjectionUtils manager;

    public ProjectionCallbackAdapter(WirelessProjectionUtils manager) {
        this.manager = manager;
    }
}

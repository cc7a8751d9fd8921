package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's connect request: device, projection mode and caller.
 */
public class ConnectInfo {
    private final ProjectionDevice device;

    private final EProjectionMode projectionMode;

    public ConnectInfo(ProjectionDevice device, EProjectionMode projectionMode, String caller) {
        this.device = device;
        this.projectionMode = projectionMode;
    }

    public ProjectionDevice getDevice() {
        return device;
    }

    public EProjectionMode getProjectionMode() {
        return projectionMode;
    }
}

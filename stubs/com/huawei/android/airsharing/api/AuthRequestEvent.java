package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's authentication request: the device and the kind of code it wants
 * (1 password, 2 PIN).
 */
public class AuthRequestEvent extends Event {
    private final ProjectionDevice device;

    private final int authType;

    public AuthRequestEvent(int eventId, ProjectionDevice device, int authType) {
        super(eventId);
        this.device = device;
        this.authType = authType;
    }

    public ProjectionDevice getDevice() {
        return device;
    }

    public int getAuthType() {
        return authType;
    }
}

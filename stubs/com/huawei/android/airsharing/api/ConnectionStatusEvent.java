package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's connection event: the device and the reason code.
 */
public class ConnectionStatusEvent extends Event {
    private final ProjectionDevice device;

    private final int exceptionReason;

    public ConnectionStatusEvent(int eventId, ProjectionDevice device, int exceptionReason) {
        super(eventId);
        this.device = device;
        this.exceptionReason = exceptionReason;
    }

    public ProjectionDevice getDevice() {
        return device;
    }

    public int getExceptionReason() {
        return exceptionReason;
    }
}

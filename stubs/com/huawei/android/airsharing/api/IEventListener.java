package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's client listener: bind results, events and device updates.
 */
public interface IEventListener {
    boolean onEvent(int eventId, String eventType);

    void onEventHandle(Event event);

    void onProjectionDeviceUpdate(int eventId, ProjectionDevice device);
}

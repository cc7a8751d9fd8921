package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's event: an event id.
 */
public class Event {
    private final int eventId;

    public Event(int eventId) {
        this.eventId = eventId;
    }

    public int getEventId() {
        return eventId;
    }
}

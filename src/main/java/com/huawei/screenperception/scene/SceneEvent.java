package com.huawei.screenperception.scene;

import android.os.Bundle;

/**
 * The main module transmit event objects to the module
 */
public class SceneEvent {
    /**
     * Both fields are mutable and the Bundle is kept by reference. Changes made through
     * getEventData are seen by everyone holding this event.
     */
    private String eventId;

    private Bundle eventData;

    public SceneEvent(String eventId, Bundle eventData) {
        this.eventId = eventId;
        this.eventData = eventData;
    }

    public String getEventId() {
        return eventId;
    }

    public Bundle getEventData() {
        return eventData;
    }

    @Override
    public String toString() {
        return "SceneEvent{" +
                "eventId='" + eventId + '\'' +
                ", eventData=" + eventData +
                '}';
    }

    /**
     * Set the ID of an event
     *
     * @param eventId Event ID value
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Set event data, which is usually context data
     *
     * @param eventData Event data
     */
    public void setEventData(Bundle eventData) {
        this.eventData = eventData;
    }
}

package com.huawei.android.app;

import android.os.Bundle;

/**
 * Stand-in for the vendor HiView event: an event id with its named values.
 */
public class HiEventEx {
    private final int eventId;
    private final Bundle values = new Bundle();

    public HiEventEx(int eventId) {
        this.eventId = eventId;
    }

    public HiEventEx putString(String key, String value) {
        values.putString(key, value);
        return this;
    }

    public HiEventEx putInt(String key, int value) {
        values.putInt(key, value);
        return this;
    }

    public HiEventEx putBool(String key, boolean value) {
        values.putBoolean(key, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("event ").append(eventId);
        for (String key : values.keySet()) {
            text.append(' ').append(key).append('=').append(values.get(key));
        }
        return text.toString();
    }
}

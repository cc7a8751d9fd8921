package com.huawei.qrb.trigger;

/**
 * Instant trigger
 */
public class InstantTrigger extends Trigger {
    @Override
    public Event getEvent() {
        return Event.INSTANT;
    }
}

package com.huawei.qrb.trigger;

/**
 * Fired when the view was left untouched for a while.
 */
public class TimeTickTrigger extends Trigger {
    /**
     * Idle time in ms that led to this tick.
     */
    private final int interval;

    public TimeTickTrigger(int interval) {
        this.interval = interval;
    }

    @Override
    public Event getEvent() {
        return Event.TIME_TICK;
    }
}

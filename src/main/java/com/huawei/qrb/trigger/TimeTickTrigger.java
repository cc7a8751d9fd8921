package com.huawei.qrb.trigger;

/**
 * Fired when the view was left untouched for a while.
 */
public class TimeTickTrigger extends Trigger {
    /**
     * Constructor
     *
     * @param interval idle time in ms that led to this tick; the state machine does not need it
     */
    public TimeTickTrigger(int interval) {
    }

    @Override
    public Event getEvent() {
        return Event.TIME_TICK;
    }
}

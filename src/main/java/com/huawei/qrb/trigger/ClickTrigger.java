package com.huawei.qrb.trigger;

/**
 * Click trigger
 */
public class ClickTrigger extends Trigger {
    @Override
    public Event getEvent() {
        return Event.CLICK;
    }
}

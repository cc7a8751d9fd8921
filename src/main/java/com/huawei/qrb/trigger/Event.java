package com.huawei.qrb.trigger;

/**
 * Events that move the report state machine.
 */
public enum Event {
    TIME_TICK,
    CLICK,
    SLIDE_LEFT,
    SLIDE_RIGHT,
    SLIDE_UP,
    SLIDE_DOWN,
    INSTANT
}

package com.huawei.qrb.trigger;

/**
 * A fling on the view; the event follows its direction.
 */
public class SlideTrigger extends Trigger {
    private Direction direction;

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * Null before a direction is set, which the state machine ignores.
     */
    @Override
    public Event getEvent() {
        if (direction == null) {
            return null;
        }
        switch (direction) {
            case LEFT:
                return Event.SLIDE_LEFT;
            case RIGHT:
                return Event.SLIDE_RIGHT;
            case UP:
                return Event.SLIDE_UP;
            default:
                return Event.SLIDE_DOWN;
        }
    }

    public enum Direction {
        LEFT,
        RIGHT,
        UP,
        DOWN
    }
}

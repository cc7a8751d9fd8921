package com.huawei.qrb.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What to show once the gesture is complete: a bubble with a text, the survey, or a bubble that
 * opens the survey.
 */
public class QRBAction {
    private final Type type;

    private final int value;

    private final String text;

    private final List<ActionChoice> options;

    /**
     * Constructor
     *
     * @param type      kind of action
     * @param textResId string resource of the bubble text, 0 to use text
     * @param text      bubble text
     * @param options   survey questions, may be null
     */
    public QRBAction(Type type, int textResId, String text, ActionChoice[] options) {
        this.type = type;
        this.value = textResId;
        this.text = text;
        this.options = options == null ? Collections.emptyList() : Arrays.asList(options);
    }

    public Type getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public List<ActionChoice> getOptions() {
        return options;
    }

    /**
     * No caller picks a side, so the bubble places itself by the view's position on screen.
     */
    public Location getBubbleLocation() {
        return Location.AUTO;
    }

    public enum Type {
        BUBBLE,
        POPUP,
        BUBBLE_POPUP
    }

    /**
     * Bubble placement; BubbleAction switches on the ordinal.
     */
    public enum Location {
        AUTO,
        ABOVE,
        BELOW
    }
}

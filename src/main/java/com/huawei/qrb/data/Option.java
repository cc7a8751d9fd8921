package com.huawei.qrb.data;

import java.io.Serializable;

/**
 * One answer of a survey question. Travels in the survey intent, hence Serializable.
 */
public class Option implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Run when the option is chosen; no caller sets one.
     */
    public transient Object callback;

    private final int textResId;

    private final String description;

    /**
     * Constructor
     *
     * @param textResId   string resource of the answer
     * @param description detail sent after the answer, may be empty
     */
    public Option(int textResId, String description) {
        this.textResId = textResId;
        this.description = description;
    }

    /**
     * The answer is a string resource, so there is no literal text; callers then load
     * getTextResId().
     */
    public String getText() {
        return null;
    }

    public int getTextResId() {
        return textResId;
    }

    /**
     * Answers carry no icon, so options are shown as plain radio buttons.
     */
    public int getIconResId() {
        return 0;
    }

    public String getDescription() {
        return description;
    }
}

package com.huawei.qrb.api;

import com.huawei.qrb.data.Option;

/**
 * One survey question with its answers. The title is a text, or a string resource when the text
 * is empty.
 */
public class ActionChoice {
    private final int code;

    private final String name;

    private final Option[] options;

    public ActionChoice(int titleResId, Option[] options) {
        this(titleResId, null, options);
    }

    public ActionChoice(String title, Option[] options) {
        this(0, title, options);
    }

    private ActionChoice(int code, String name, Option[] options) {
        this.code = code;
        this.name = name;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public Option[] getOptions() {
        return options;
    }
}

package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's dialog answer: the button pressed (the cast stand-in does not
 * read the dialog type).
 */
public class DialogInfo {
    private int buttonClickEvent;

    public void setDialogType(int dialogType) {
    }

    public void setButtonClickEvent(int buttonClickEvent) {
        this.buttonClickEvent = buttonClickEvent;
    }

    public int getButtonClickEvent() {
        return buttonClickEvent;
    }
}

package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's dialog answer: the dialog type and the button pressed.
 */
public class DialogInfo {
    private int dialogType;

    private int buttonClickEvent;

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public void setButtonClickEvent(int buttonClickEvent) {
        this.buttonClickEvent = buttonClickEvent;
    }

    public int getButtonClickEvent() {
        return buttonClickEvent;
    }
}

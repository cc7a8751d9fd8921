package com.huawei.uikit.phone.hwradiobutton.widget;

import android.content.Context;
import android.widget.RadioButton;

/**
 * Stand-in for the UI kit's phone radio button: the platform RadioButton.
 */
public class HwRadioButton extends RadioButton {
    public HwRadioButton(Context context) {
        super(context);
    }
}

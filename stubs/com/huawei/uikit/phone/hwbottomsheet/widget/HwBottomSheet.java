package com.huawei.uikit.phone.hwbottomsheet.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the UI kit's phone bottom sheet: the base bottom sheet as is.
 */
public class HwBottomSheet extends com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet {
    public HwBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.huawei.uikit.phone.hwscrollbarview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the UI kit's phone scroll bar view: a plain View.
 */
public class HwScrollbarView extends View {
    public HwScrollbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

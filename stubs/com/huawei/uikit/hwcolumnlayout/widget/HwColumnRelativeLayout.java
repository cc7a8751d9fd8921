package com.huawei.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the UI kit's column-aware relative layout: the platform RelativeLayout.
 */
public class HwColumnRelativeLayout extends RelativeLayout {
    public HwColumnRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

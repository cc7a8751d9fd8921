package com.huawei.filemanager.desktopinstruction.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Text pager of the navigation screens, paired with the illustration pager like it.
 */
public class TextViewViewPager extends FlexibleViewPager {
    public TextViewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

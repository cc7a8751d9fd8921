package com.huawei.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the UI kit's list view: androidx RecyclerView as is.
 */
public class HwRecyclerView extends RecyclerView {
    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

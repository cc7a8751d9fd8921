/*
 * A ListView that reports the full height of all its rows instead of a height bounded by its
 * parent, so the whole list is laid out at once.
 */
package com.huawei.projection.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DlnaAppListView extends ListView {
    public DlnaAppListView(Context context) {
        super(context);
    }

    public DlnaAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DlnaAppListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Integer.MAX_VALUE >> 2 fits in the size bits a MeasureSpec keeps beside its mode bits, and
     * with AT_MOST a ListView adds up every child's height up to that limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // override this function for list view to show all content
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * Runs once, after the first layout pass of one text page. It sets the page's column layout
 * horizontal padding to the column-system margin, keeping top and bottom padding. When the page's
 * scroll view is taller than its illustration content, it centers that content vertically. The
 * navigation pager registers one of these per text page in column mode and supplies the context.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.desktop.explorer.R;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final HwColumnRelativeLayout layout;

    private final View itemView;
    private final NavigationViewPager pager;

    ColumnLayoutListener(NavigationViewPager pager, HwColumnRelativeLayout layout, View itemView) {
        this.pager = pager;
        this.layout = layout;
        this.itemView = itemView;
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters first, so padding and gravity are applied once and not again on the layout
        // passes these changes trigger.
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        DisplayMetrics metrics = pager.mContext.getResources().getDisplayMetrics();
        HwColumnSystem columnSystem = new HwColumnSystem(pager.mContext, 0);
        // Column metrics need the layout's real width and height, which exist only after layout
        // has run.
        columnSystem.updateConfigation(pager.mContext, layout.getWidth(), layout.getHeight(), metrics.density);
        layout.setPadding(columnSystem.getMargin(), layout.getPaddingTop(), columnSystem.getMargin(),
                layout.getPaddingBottom());
        // center the content vertically when the scroll view is taller than it
        LinearLayout illustrationContent = itemView.findViewById(R.id.illustration_content);
        if (itemView.findViewById(R.id.scroll_view).getMeasuredHeight() > illustrationContent.getMeasuredHeight()) {
            ViewGroup.LayoutParams params = illustrationContent.getLayoutParams();
            // Gravity is only changed when the content sits in a FrameLayout; any other parent
            // type is left as it is.
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
                illustrationContent.setLayoutParams(params);
            }
        }
    }
}

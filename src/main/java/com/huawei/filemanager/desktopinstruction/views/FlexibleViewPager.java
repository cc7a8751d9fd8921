package com.huawei.filemanager.desktopinstruction.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Illustration pager of the navigation screens. It is paired with the pager that mirrors its
 * scroll, and hands its resolved layout direction to that pager, so both page the same way in
 * right-to-left locales.
 */
public class FlexibleViewPager extends ViewPager {
    private ViewPager rtlViewPager;

    public FlexibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pairs this pager with the one that follows its scroll.
     *
     * @param pager the paired pager
     */
    public void setRtlViewPager(ViewPager pager) {
        rtlViewPager = pager;
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        if (rtlViewPager != null) {
            rtlViewPager.setLayoutDirection(layoutDirection);
        }
    }
}

/*
 * Sync listener for the illustration pager that, besides mirroring scroll onto the text pager,
 * stores each selected index as the navigation pager's current page.
 */
package com.huawei.filemanager.desktopinstruction.views;

import androidx.viewpager.widget.ViewPager;

class PageTrackingListener extends NavigationViewPager.PageSyncListener {
    final NavigationViewPager navigationViewPager;

    PageTrackingListener(NavigationViewPager viewPager, ViewPager pager, ViewPager textViewPager) {
        viewPager.super(pager, textViewPager);
        navigationViewPager = viewPager;
    }

    @Override
    public void onPageSelected(int index) {
        super.onPageSelected(index);
        navigationViewPager.currentPage = index;
    }
}

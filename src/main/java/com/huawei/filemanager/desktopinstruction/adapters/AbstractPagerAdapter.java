/*
 * Base pager adapter for pages that are themselves Views. A page matches its key object by
 * identity. Destroying a page removes that view from the container when both are present.
 */
package com.huawei.filemanager.desktopinstruction.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * base page adapter
 *
 */
 public abstract class AbstractPagerAdapter extends PagerAdapter {

     @Override
     public void destroyItem(ViewGroup viewGroup, int i, Object object) {
         if (viewGroup != null && object instanceof View) {
             viewGroup.removeView((View) object);
         }
     }

     @Override
     public boolean isViewFromObject(View view, Object o) {
         return view == o;
     }
}

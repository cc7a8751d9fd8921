/*
 * A one-shot layout listener that splits the media row's usable width between its status and name
 * texts after the first global layout. It first removes itself, so later layouts do not resize the
 * texts again. It then subtracts twice the start dimension from the measured width. A third of the
 * remainder becomes the status minimum width, and computeTextMaxWidth derives the name's maximum.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.huawei.uikit.hwbutton.R;

class MediaModeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MediaModeViewHolder viewHolder;
    final View parentView;
    final Context context;

    MediaModeLayoutListener(MediaModeViewHolder viewHolder, View parentView, Context context) {
        this.viewHolder = viewHolder;
        this.parentView = parentView;
        this.context = context;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver mViewTreeObserver = parentView.getViewTreeObserver();
        if (mViewTreeObserver.isAlive()) {
            mViewTreeObserver.removeOnGlobalLayoutListener(this);
        }
        int width = parentView.getMeasuredWidth()
                - (context.getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_start) * 2);
        // A non-positive width, such as an unmeasured row or one narrower than both margins,
        // leaves both text widths unchanged.
        if (width > 0) {
            viewHolder.statusText.setMinWidth(width / 3);
            viewHolder.nameText.setMaxWidth(MediaModeViewHolder.computeTextMaxWidth(viewHolder, width));
        }
    }
}

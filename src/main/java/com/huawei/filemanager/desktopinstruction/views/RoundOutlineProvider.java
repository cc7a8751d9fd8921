/*
 * Gives a view a rounded-rectangle outline that covers its full width and height. The corner
 * radius comes from the card_radius dimension, resolved through the context of the PcVideoBaseView
 * passed in at construction.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.huawei.desktop.explorer.R;
import com.huawei.utils.PcUtils;

class RoundOutlineProvider extends ViewOutlineProvider {
    final PcVideoBaseView videoView;

    RoundOutlineProvider(PcVideoBaseView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        if (view == null || outline == null) {
            PcUtils.logWarning("PCVideoBaseView", "getOutline: null view or outline!");
            return;
        }
        // getDimension returns pixels as a float and the cast truncates it, so a value of 8.6 px
        // gives a radius of 8.
        int radius = (int) videoView.mContext.getResources().getDimension(R.dimen.card_radius);
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}

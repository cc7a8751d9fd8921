/*
 * Sets an image view's layout width to its container's current width times the view's width scale,
 * then requests a new layout.
 */
package com.huawei.utils;

import android.view.ViewGroup;

import helper.outline.text.builder.StringBuilderHelper;

import com.huawei.filemanager.desktopinstruction.views.PcEasyImageView;

/**
 * Scales the image width to the width of its container.
 */
public final class ViewWidthAdjuster implements Runnable {
    public final ViewGroup container;
    public final PcEasyImageView imageView;

    public ViewWidthAdjuster(ViewGroup container, PcEasyImageView imageView) {
        this.container = container;
        this.imageView = imageView;
    }

    @Override
    public final void run() {
        int viewWidth = container.getWidth();
        StringBuilderHelper.logValue("viewWidth ", viewWidth, "PcHelpUtils");
        // A container that has not been laid out yet reports width 0, and the image is then left
        // untouched.
        if (viewWidth > 0) {
            // Example: width 1000 with scale 0.5 gives 500, while width 999 gives 499.5, which the
            // int cast truncates to 499.
            int imageWidth = (int) (viewWidth * imageView.getWidthScale());
            imageView.setAdjustViewBounds(true);
            imageView.getLayoutParams().width = imageWidth;
            imageView.requestLayout();
        }
    }
}

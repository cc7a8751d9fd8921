package com.huawei.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Applies the page animation right after an activity of the app was started or finished.
 */
public final class PageTransitionHelper {
    /**
     * A page was opened.
     */
    private static final int OPEN = 1;

    private final Context context;

    public PageTransitionHelper(Context context) {
        this.context = context;
    }

    /**
     * type is OPEN for a started page, anything else for a closed one; only an Activity animates.
     */
    public void applyTransition(int type) {
        if (context instanceof Activity) {
            if (type == OPEN) {
                ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
            } else {
                ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
            }
        }
    }
}

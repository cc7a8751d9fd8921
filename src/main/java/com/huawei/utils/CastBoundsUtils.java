package com.huawei.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.huawei.desktop.explorer.R;

/**
 * Bounds of the app-cast freeform window on a phone (and a folded foldable).
 */
public final class CastBoundsUtils {
    private static final int MARGIN = 50;
    private static final int TOP = 100;

    private CastBoundsUtils() {
    }

    /**
     * Landscape window mode: a 16:9 window across the width below the top margin, plus the
     * title. Otherwise the portrait window of AppCastManager's foldable branch: the right 0.6 of
     * the width, leaving a fifth of the height above and below, shifted up by half the title.
     */
    public static Rect getCastBounds(Context context, boolean isLandscapeWindowMode) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getSystemService(WindowManager.class).getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int title = context.getResources().getDimensionPixelSize(R.dimen.app_cast_title_height_default);
        if (isLandscapeWindowMode) {
            return new Rect(MARGIN, TOP, width - MARGIN, TOP + title + (width - 2 * MARGIN) * 9 / 16);
        }
        return new Rect(width * 2 / 5 - MARGIN, height / 5 - title / 2, width - MARGIN, height - height / 5 + title / 2);
    }
}

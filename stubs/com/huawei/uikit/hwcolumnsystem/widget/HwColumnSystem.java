package com.huawei.uikit.hwcolumnsystem.widget;

import android.content.Context;

/**
 * Stand-in for the UI kit's column grid: the side margin of a layout width, by the width classes
 * of the responsive grid (below 600dp 16dp, below 840dp 24dp, else 32dp).
 */
public class HwColumnSystem {
    private int margin;

    public HwColumnSystem(Context context, int columnType) {
    }

    public void updateConfigation(Context context, int width, int height, float density) {
        float widthDp = width / density;
        int marginDp = widthDp < 600 ? 16 : (widthDp < 840 ? 24 : 32);
        margin = Math.round(marginDp * density);
    }

    public int getMargin() {
        return margin;
    }
}

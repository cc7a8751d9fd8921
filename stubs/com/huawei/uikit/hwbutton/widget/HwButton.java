package com.huawei.uikit.hwbutton.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Stand-in for the UI kit's base button: the platform Button (its style when the theme has no
 * kit button style), without a focus ring; auto text sizing is the platform's uniform auto-size.
 */
public class HwButton extends Button {
    public HwButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, context.getTheme().resolveAttribute(defStyle, new TypedValue(), true)
            ? defStyle : android.R.attr.buttonStyle);
    }

    public Drawable getFocusedDrawable() {
        return null;
    }

    public int getFocusedPathPadding() {
        return 0;
    }

    public int getFocusedPathWidth() {
        return 0;
    }

    /**
     * Lets the text shrink in steps from its current size down to the minimum, sizes in the unit.
     */
    public void setAutoTextInfo(int minTextSize, int stepGranularity, int unit) {
        float unitPx = TypedValue.applyDimension(unit, 1f, getResources().getDisplayMetrics());
        int maxTextSize = Math.max(minTextSize + stepGranularity, (int) (getTextSize() / unitPx));
        setAutoSizeTextTypeUniformWithConfiguration(minTextSize, maxTextSize, stepGranularity, unit);
    }
}

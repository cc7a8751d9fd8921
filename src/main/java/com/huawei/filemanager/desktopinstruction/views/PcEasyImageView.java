package com.huawei.filemanager.desktopinstruction.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.huawei.desktop.explorer.R;

/**
 * Illustration whose width may be set to a share of its container's width, given by the XML
 * attribute widthScale (0 or unset: keep the layout width).
 */
public class PcEasyImageView extends ImageView {
    private final float widthScale;

    public PcEasyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PcEasyImageView);
        widthScale = array.getFloat(R.styleable.PcEasyImageView_widthScale, 0f);
        array.recycle();
    }

    public boolean isScaleApplicable() {
        return widthScale > 0f;
    }

    public float getWidthScale() {
        return widthScale;
    }
}

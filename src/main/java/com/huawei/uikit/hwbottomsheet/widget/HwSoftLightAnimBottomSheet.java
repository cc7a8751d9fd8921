package com.huawei.uikit.hwbottomsheet.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HwBottomSheet under soft light anim mode. While the sheet is dragged or settling, the slidable
 * view stays transparent and only fades in near the end of the slide.
 */
public class HwSoftLightAnimBottomSheet extends HwBottomSheet {
    private static final float ALPHA_THRESHOLD = 0.9f;
    private static final float ALPHA_SCALE = 20f;
    private static final float ALPHA_OFFSET = 17f;

    private boolean settling = false;

    /**
     * Initializes {@code HwBottomSheet} with the given context.
     *
     * @param context The context.
     */
    public HwSoftLightAnimBottomSheet(Context context) {
        this(context, null);
    }

    /**
     * Initializes {@code HwBottomSheet} with the given context and attrs.
     *
     * @param context The context.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public HwSoftLightAnimBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initializes {@code HwBottomSheet} with the given context and attrs.
     *
     * @param context The context.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view.
     */
    public HwSoftLightAnimBottomSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    float c() {
        float alpha;
        // The offset-based curve applies while settling or while j() holds; otherwise the drag
        // helper decides the alpha.
        if (j() || settling) {
            // Alpha is 0 until the offset passes 0.85, then rises linearly to 1 at the 0.9
            // threshold, where both branches meet; offset 0.875 gives 20 * 0.875 - 17 = 0.5.
            alpha =
                getSlideOffset() > ALPHA_THRESHOLD
                    ? 1
                    : Math.max(ALPHA_SCALE * getSlideOffset() - ALPHA_OFFSET, 0);
        } else {
            alpha = getViewDragHelper().c();
        }
        getSlidableView().setAlpha(alpha);
        return alpha;
    }

    @Override
    public void computeScroll() {
        if (getViewDragHelper() != null && getViewDragHelper().a(true)) {
            // When disabled, a() is called and no further frame is posted; settling is not cleared
            // on this path.
            if (!isEnabled()) {
                getViewDragHelper().a();
                return;
            }
            postInvalidateOnAnimation();
        } else {
            // Settling ends once the helper reports no more scrolling, or when there is no helper.
            settling = false;
        }
    }

    @Override
    public void settleCapturedViewAt(int finalLeft, int finalTop) {
        // Set before c() so the alpha for this frame uses the offset curve.
        settling = true;
        c();
        getViewDragHelper().f(finalLeft, finalTop);
    }

    @Override
    HwSoftLightAnimViewDragHelper b() {
        return HwSoftLightAnimViewDragHelper.createWithSensitivity(this,
            getNormalSensitivity(), a());
    }
}

/*
 * Phone button that, when large-font support is on and the system font scale is at least 1.75,
 * allows two text lines and sets vertical padding by button type. It also draws a focus ring
 * outside its own bounds. onDraw paints the ring after the normal content, attaching to a window
 * stops the parent from clipping so the ring stays visible, and a window focus change forces a
 * redraw so the ring appears or disappears.
 */
package com.huawei.uikit.phone.hwbutton.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.uikit.hwbutton.R;
import com.huawei.uikit.hwresources.utils.AuxiliaryHelper;

/**
 * HwButton
 *
 * Phone variant that adapts lines and padding to large font sizes and draws the focus mark.
 */
public class HwButton extends com.huawei.uikit.hwbutton.widget.HwButton {
    private static final int AUTO_TEXT_MIN_SIZE = 13;

    private static final int AUTO_TEXT_STEP = 1;

    private static final int AUTO_TEXT_UNIT = 2;

    /**
     * HwButton Construction method
     *
     * @param context context
     */
    public HwButton(Context context) {
        this(context, null);
    }

    /**
     * HwButton Construction method
     *
     * @param context context
     * @param attrs attribute set
     */
    public HwButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwButtonStyle);
    }

    /**
     * HwButton Construction method
     *
     * @param context context
     * @param attrs attribute set
     * @param defStyle default style
     */
    public HwButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read with the same default style passed to super, so the style type and
        // auxiliary flag follow the theme; the array is recycled at the end on every path.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HwButton, defStyle, 0);
        // Auxiliary support defaults to true, so only an explicit false turns the large-font
        // layout off; at font scale 1.5 nothing changes, while at 1.75 or more this branch runs.
        if (typedArray.getBoolean(R.styleable.HwButton_hwAuxiliaryEnable, true)
            && Float.compare(AuxiliaryHelper.getFontSize(context), 1.75f) >= 0) {
            setMaxLines(2);
            // Type 0 gets automatic text sizing down to 13 in steps of 1 plus the big padding, and
            // type 1 gets only the small padding; any other type keeps just the two-line limit.
            int buttonType = typedArray.getInt(R.styleable.HwButton_hwButtonStyleType, 0);
            int padding;
            if (buttonType == 0) {
                setAutoTextInfo(AUTO_TEXT_MIN_SIZE, AUTO_TEXT_STEP, AUTO_TEXT_UNIT);
                padding = getResources().getDimensionPixelSize(R.dimen.hwbutton_big_padding_top_or_bottom);
                setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
            }
            if (buttonType == 1) {
                padding = getResources().getDimensionPixelSize(R.dimen.hwbutton_small_padding_top_or_bottom);
                setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
            }
        }
        typedArray.recycle();
    }

    private void drawFocusRing(Canvas canvas) {
        // Draw focused mark.
        if (isFocusable() && hasWindowFocus()) {
            Drawable mFocusedDrawable = getFocusedDrawable();
            if (mFocusedDrawable == null || !isFocused()) {
                return;
            }
            // Shifting by the scroll offset keeps the ring on the view's visible area when its
            // content is scrolled; the reverse shift afterwards returns the canvas to the state
            // onDraw received it in.
            canvas.translate(getScrollX(), getScrollY());
            // The ring extends padding plus stroke width past each edge: with padding 4 and width
            // 2 it spans -6,-6 to width+6,height+6.
            mFocusedDrawable.setBounds(
                    -getFocusedPathPadding() - getFocusedPathWidth(), -getFocusedPathPadding() - getFocusedPathWidth(),
                    getWidth() + getFocusedPathPadding() + getFocusedPathWidth(),
                    getHeight() + getFocusedPathPadding() + getFocusedPathWidth());
            mFocusedDrawable.draw(canvas);
            canvas.translate(-getScrollX(), -getScrollY());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup vp = ((ViewGroup) parent);
            // Turning off child and padding clipping lets the ring drawn outside the button's
            // bounds show inside the parent.
            vp.setClipChildren(false);
            vp.setClipToPadding(false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        super.onDraw(canvas);
        // Drawn after super so the ring lies on top of the button content.
        drawFocusRing(canvas);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (getFocusedDrawable() != null) {
            // Redraws so the ring is added or removed when the window gains or loses focus.
            invalidate();
        }
    }
}

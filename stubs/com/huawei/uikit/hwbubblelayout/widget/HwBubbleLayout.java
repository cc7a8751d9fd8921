package com.huawei.uikit.hwbubblelayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the UI kit's bubble layout: a FrameLayout that draws a rounded bubble (in its colour
 * background's colour) with an arrow on its top or bottom edge, centred or at a distance from the
 * start or end edge.
 */
public class HwBubbleLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    private final int bubbleRadius;

    private final int arrowHeight;

    private final int[] basePadding;

    private ArrowDirection arrowDirection = ArrowDirection.BOTTOM;

    private boolean arrowCenter = true;

    private int arrowStartLocation = 1;

    private int arrowPosition;

    /**
     * Edge of the bubble that carries the arrow.
     */
    public enum ArrowDirection {
        TOP, BOTTOM
    }

    public HwBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        bubbleRadius = Math.round(12 * density);
        arrowHeight = Math.round(8 * density);
        basePadding = new int[] {getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()};
        // A plain colour background becomes the bubble's colour.
        if (getBackground() instanceof ColorDrawable) {
            paint.setColor(((ColorDrawable) getBackground()).getColor());
            setBackground(null);
        } else {
            paint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
        }
        setWillNotDraw(false);
        updatePadding();
    }

    public int getBubbleRadius() {
        return bubbleRadius;
    }

    public void setArrowDirection(ArrowDirection direction) {
        arrowDirection = direction;
        updatePadding();
    }

    public void setArrowPositionCenter(boolean center) {
        arrowCenter = center;
        invalidate();
    }

    /**
     * Edge the arrow position counts from: 1 start, 2 end.
     */
    public void setArrowStartLocation(int location) {
        arrowStartLocation = location;
        invalidate();
    }

    /**
     * Distance of the arrow's middle from the start (or end) edge, in pixels.
     */
    public void setArrowPosition(int position) {
        arrowPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        boolean top = arrowDirection == ArrowDirection.TOP;
        RectF bubble = new RectF(0, top ? arrowHeight : 0, width, getHeight() - (top ? 0 : arrowHeight));
        float arrowX = arrowCenter ? width / 2f : (arrowStartLocation == 2 ? width - arrowPosition : arrowPosition);
        arrowX = Math.max(bubbleRadius + arrowHeight, Math.min(width - bubbleRadius - arrowHeight, arrowX));
        float edge = top ? bubble.top : bubble.bottom;
        path.reset();
        path.addRoundRect(bubble, bubbleRadius, bubbleRadius, Path.Direction.CW);
        path.moveTo(arrowX - arrowHeight, edge);
        path.lineTo(arrowX, top ? 0 : getHeight());
        path.lineTo(arrowX + arrowHeight, edge);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    private void updatePadding() {
        boolean top = arrowDirection == ArrowDirection.TOP;
        setPadding(basePadding[0], basePadding[1] + (top ? arrowHeight : 0), basePadding[2],
            basePadding[3] + (top ? 0 : arrowHeight));
        invalidate();
    }
}

package com.huawei.uikit.hwbottomsheet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UI kit's bottom sheet: a FrameLayout whose last child is the sheet, shown
 * (EXPANDED) or slid below the bottom edge (COLLAPSED); listeners hear every state change.
 */
public class HwBottomSheet extends FrameLayout {
    private final List<SheetSlideListener> slideListeners = new ArrayList<>();

    private SheetState sheetState = SheetState.COLLAPSED;

    private float slideOffset = 0f;

    private int expandedTop;

    private HwViewDragHelper dragHelper;

    /**
     * States of the sheet.
     */
    public enum SheetState {
        EXPANDED, COLLAPSED
    }

    /**
     * Hears state changes and slide progress of the sheet.
     */
    public interface SheetSlideListener {
        void onSheetStateChanged(View bottomSheet, SheetState oldState, SheetState newState);

        void onSheetSlide(View bottomSheet, float slideOffset);
    }

    public HwBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBottomSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addSheetSlideListener(SheetSlideListener listener) {
        slideListeners.add(listener);
    }

    public SheetState getSheetState() {
        return sheetState;
    }

    /**
     * Moves the sheet to the state at once and tells the listeners when the state changes.
     */
    public void setSheetState(SheetState state) {
        slideOffset = state == SheetState.EXPANDED ? 1f : 0f;
        requestLayout();
        changeState(state);
    }

    public void setIndicateSafeInsetsEnabled(boolean enabled) {
        setFitsSystemWindows(enabled);
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    public View getSlidableView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public float getNormalSensitivity() {
        return 1f;
    }

    /**
     * Animates the sheet to the given position through the drag helper.
     */
    public void settleCapturedViewAt(int finalLeft, int finalTop) {
        if (getViewDragHelper().f(finalLeft, finalTop)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper != null && dragHelper.a(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View sheet = getSlidableView();
        if (sheet != null) {
            expandedTop = sheet.getTop();
            sheet.offsetTopAndBottom(Math.round((1f - slideOffset) * sheet.getHeight()));
        }
    }

    protected HwViewDragHelper getViewDragHelper() {
        if (dragHelper == null) {
            dragHelper = b();
            dragHelper.captureChildView(getSlidableView());
        }
        return dragHelper;
    }

    /**
     * Alpha of the sheet, from the drag helper.
     */
    float c() {
        float alpha = getViewDragHelper().c();
        getSlidableView().setAlpha(alpha);
        return alpha;
    }

    /**
     * Whether the user is dragging the sheet.
     */
    boolean j() {
        return dragHelper != null && dragHelper.getViewDragState() == HwViewDragHelper.STATE_DRAGGING;
    }

    /**
     * Creates the drag helper.
     */
    HwViewDragHelper b() {
        return new HwViewDragHelper(getContext(), this, a());
    }

    /**
     * The drag callback: turns the sheet's position into the slide offset and the state.
     */
    HwViewDragHelper.Callback a() {
        return new HwViewDragHelper.Callback() {
            @Override
            public void onViewPositionChanged(View changedView, int top) {
                int height = Math.max(changedView.getHeight(), 1);
                slideOffset = Math.max(0f, Math.min(1f, 1f - (float) (top - expandedTop) / height));
                c();
                for (SheetSlideListener listener : new ArrayList<>(slideListeners)) {
                    listener.onSheetSlide(HwBottomSheet.this, slideOffset);
                }
                if (slideOffset == 1f || slideOffset == 0f) {
                    changeState(slideOffset == 1f ? SheetState.EXPANDED : SheetState.COLLAPSED);
                }
            }
        };
    }

    private void changeState(SheetState state) {
        SheetState oldState = sheetState;
        if (oldState == state) {
            return;
        }
        sheetState = state;
        for (SheetSlideListener listener : new ArrayList<>(slideListeners)) {
            listener.onSheetStateChanged(this, oldState, state);
        }
    }
}

package com.huawei.uikit.hwbottomsheet.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.huawei.uikit.hwclickanimation.anim.HwSpringBackHelper;

/**
 * Stand-in for the UI kit's drag helper of the bottom sheet: settles the captured view vertically
 * with a spring-back scroller and reports its position to the callback.
 */
class HwViewDragHelper {
    static final int STATE_IDLE = 0;

    static final int STATE_DRAGGING = 1;

    static final int STATE_SETTLING = 2;

    private final HwSpringBackHelper springBackHelper;

    private final Callback callback;

    private View capturedView;

    private int dragState = STATE_IDLE;

    private int touchSlop;

    /**
     * Hears the captured view move.
     */
    abstract static class Callback {
        public abstract void onViewPositionChanged(View changedView, int top);
    }

    HwViewDragHelper(Context context, ViewGroup parentView, Callback callback) {
        this.callback = callback;
        springBackHelper = new HwSpringBackHelper(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void captureChildView(View view) {
        capturedView = view;
    }

    int getViewDragState() {
        return dragState;
    }

    View e() {
        return capturedView;
    }

    void f(int state) {
        dragState = state;
    }

    void h(int slop) {
        touchSlop = slop;
    }

    int l() {
        return touchSlop;
    }

    HwSpringBackHelper k() {
        return springBackHelper;
    }

    OverScroller j() {
        return springBackHelper;
    }

    /**
     * Starts settling the captured view at the position; false when there is nothing to move.
     */
    boolean f(int finalLeft, int finalTop) {
        return c(finalLeft, finalTop, 0, 0);
    }

    boolean c(int finalX, int finalY, int xVelocity, int yVelocity) {
        if (capturedView == null || capturedView.getTop() == finalY) {
            f(STATE_IDLE);
            return false;
        }
        springBackHelper.startScroll(0, capturedView.getTop(), 0, finalY - capturedView.getTop());
        f(STATE_SETTLING);
        return true;
    }

    boolean n() {
        return springBackHelper.computeScrollOffset();
    }

    /**
     * Moves the captured view one step of the settle; true while it is still settling.
     */
    boolean a(boolean deferCallbacks) {
        if (dragState == STATE_SETTLING) {
            boolean keepGoing = n();
            int dy = springBackHelper.getCurrY() - capturedView.getTop();
            if (dy != 0) {
                capturedView.offsetTopAndBottom(dy);
                callback.onViewPositionChanged(capturedView, capturedView.getTop());
            }
            if (!keepGoing) {
                f(STATE_IDLE);
            }
        }
        return dragState == STATE_SETTLING;
    }

    /**
     * Stops the settle where the view is.
     */
    void a() {
        springBackHelper.abortAnimation();
        f(STATE_IDLE);
    }

    /**
     * Alpha of the captured view: fully opaque.
     */
    float c() {
        return 1f;
    }
}

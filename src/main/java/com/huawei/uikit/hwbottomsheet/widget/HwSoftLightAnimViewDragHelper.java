package com.huawei.uikit.hwbottomsheet.widget;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.huawei.uikit.hwclickanimation.anim.HwSpringBackHelper;

/**
 * {@code HwSoftLightAnimViewDragHelper} is a {@link HwViewDragHelper} whose settling and alpha
 * are driven by a soft light anim spring back helper.
 */
class HwSoftLightAnimViewDragHelper extends HwViewDragHelper {
    private static final String TAG = "HwSoftLightAnimViewDragHelper";

    private final HwSpringBackHelper.HwSoftLightAnimSpringBackHelper springBackHelper;

    private HwSoftLightAnimViewDragHelper(Context context, ViewGroup parentView,
        HwViewDragHelper.Callback callback) {
        super(context, parentView, callback);
        springBackHelper = k().createHwSoftLightAnimSpringBackHelper();
    }

    /**
     * Create an instance of HwSoftLightAnimViewDragHelper
     *
     * @param parentView view which binds with the helper
     * @param scrollSensitivity view's scroll sensitivity; zero keeps the default
     * @param callback Callbacks
     *
     * @return Instance of HwSoftLightAnimViewDragHelper
     */
    public static HwSoftLightAnimViewDragHelper createWithSensitivity(
        ViewGroup parentView, float scrollSensitivity, HwViewDragHelper.Callback callback) {
        HwSoftLightAnimViewDragHelper helper = create(parentView, callback);
        float sensC = 1.0f;
        // A zero sensitivity keeps factor 1 instead of dividing by zero; sensitivity 2 halves the
        // value from l(), e.g. 9 becomes 4 after the int cast truncates.
        if (Float.compare(scrollSensitivity, 0.0f) != 0) {
            sensC = 1.0f / scrollSensitivity;
        }
        helper.h((int) (helper.l() * sensC));
        return helper;
    }

    /**
     * Animate capture view to the target position
     *
     * @param finalX target x
     * @param finalY target y
     * @param xVelocity horizontal velocity
     * @param yVelocity vertical velocity
     *
     * @return animation will start or not.
     */
    @Override
    boolean c(int finalX, int finalY, int xVelocity, int yVelocity) {
        if (e() == null) {
            Log.w(TAG, "slideViewAt: mCapturedView is null!");
            return false;
        }
        int startXPos = e().getLeft();
        int startYPos = e().getTop();
        int dy = finalY - startYPos;
        int dx = finalX - startXPos;

        // With no distance to cover, the state is reset and both animations are aborted, so the
        // caller sees that nothing will animate.
        if (dx == 0 && dy == 0) {
            f(0);
            j().abortAnimation();
            k().abortAnimation();
            return false;
        }

        // Only vertical distance drives the spring; a purely horizontal move still sets state 2
        // and returns true without starting a fling.
        if (dy != 0) {
            springBackHelper.flingInSoftLightMode(null, startYPos, finalY);
        }
        f(2);

        return true;
    }

    /**
     * Return value indicating whether or not the capture view is in scroll state
     *
     * @return the capture view is scrolling or not
     */
    @Override
    boolean n() {
        // Scrolling state comes from the spring helper rather than the base scroller, so it
        // matches the fling started in c(int, int, int, int).
        return springBackHelper.isContinueScrolling();
    }

    /**
     * Create an instance of HwSoftLightAnimViewDragHelper
     *
     * @param parentView view which bind with ViewHelper
     * @param callback Callbacks
     * @return Instance of HwSoftLightAnimViewDragHelper
     */
    public static HwSoftLightAnimViewDragHelper create(
        ViewGroup parentView, HwViewDragHelper.Callback callback) {
        return new HwSoftLightAnimViewDragHelper(parentView.getContext(), parentView, callback);
    }

    /**
     * Get the alpha of the captured view
     *
     * @return the alpha of captured View
     */
    @Override
    float c() {
        // Alpha follows the same spring helper that performs the fling.
        return springBackHelper.computeAlpha();
    }
}

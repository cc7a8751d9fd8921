package com.huawei.uikit.hwclickanimation.anim;

import android.content.Context;
import android.view.View;
import android.widget.OverScroller;

/**
 * Stand-in for the UI kit's spring-back helper: an OverScroller that moves a position from a start
 * to an end value.
 */
public class HwSpringBackHelper extends OverScroller {
    public HwSpringBackHelper(Context context) {
        super(context);
    }

    public HwSoftLightAnimSpringBackHelper createHwSoftLightAnimSpringBackHelper() {
        return new HwSoftLightAnimSpringBackHelper();
    }

    /**
     * Soft light mode of the same scroll: its alpha is the share of the distance covered.
     */
    public class HwSoftLightAnimSpringBackHelper {
        public void flingInSoftLightMode(View view, int start, int end) {
            startScroll(0, start, 0, end - start);
        }

        public boolean isContinueScrolling() {
            return computeScrollOffset();
        }

        public float computeAlpha() {
            int distance = getFinalY() - getStartY();
            return distance == 0 ? 1f : Math.min(1f, Math.abs((float) (getCurrY() - getStartY()) / distance));
        }
    }
}

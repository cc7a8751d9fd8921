package com.huawei.android.util;

import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.DisplayInfo;

/**
 * Stand-in for the vendor HwNotchSizeUtil, on the default display's cutout (hidden DisplayInfo).
 */
public final class HwNotchSizeUtil {
    private HwNotchSizeUtil() {
    }

    /**
     * Width and height of the top cutout; zeros without one.
     */
    public static int[] getNotchSize() {
        DisplayCutout cutout = getCutout();
        Rect top = cutout == null ? new Rect() : cutout.getBoundingRectTop();
        return new int[] {top.width(), top.height()};
    }

    public static boolean hasNotchInScreen() {
        DisplayCutout cutout = getCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    private static DisplayCutout getCutout() {
        DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
        return info == null ? null : info.displayCutout;
    }
}

package com.huawei.android.view;

import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Stand-in for the vendor view WindowManagerEx. The platform's window attributes have no vendor
 * hw flags, side mode or side region, so those parts carry nothing here.
 */
public final class WindowManagerEx {
    private WindowManagerEx() {
    }

    public static class LayoutParamsEx {
        public LayoutParamsEx(WindowManager.LayoutParams attrs) {
        }

        /**
         * No side region is reported by this platform's insets.
         */
        public static DisplaySideRegionEx getDisplaySideRegion(WindowInsets insets) {
            return null;
        }

        public static void setDisplayCutoutModeAlways(WindowManager.LayoutParams attrs) {
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }

        public void setDisplaySideMode(int mode) {
        }

        public void addHwFlags(int flags) {
        }
    }
}

/*
 * Handles displays with curved side regions. isCurvedScreen only tests whether the side-region API
 * class can be loaded, and setDisplayCutoutAlways sets cutout and side display modes on a window's
 * layout parameters. setRootViewPaddingListener installs a window-insets listener that calls
 * applyCurvedPadding on each insets dispatch. That method caches the left and right side widths in
 * two static fields while the default display is at rotation 0 and pads the content frame with
 * them. setSinglePaddingOnCurved later adds those cached widths to another view's padding, so it
 * adds nothing until insets have been applied at least once at rotation 0.
 */
package com.huawei.utils;

import android.app.Activity;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.huawei.android.view.DisplaySideRegionEx;
import com.huawei.android.view.WindowManagerEx;

/**
 * CurvedScreenUtils
 */
public class CurvedScreenUtils {
    /**
     * Cached side widths, used directly as padding and shared by every caller in the process; they
     * stay 0 until applyCurvedPadding sees a side region at rotation 0 and are not reset in other
     * rotations.
     */
    private static int rightSideWidth = 0;
    private static int leftSideWidth = 0;

    /**
     * getRightSideWidth
     *
     * @return int
     */
    public static int getRightSideWidth() {
        return rightSideWidth;
    }

    /**
     * getLeftSideWidth
     *
     * @return int
     */
    public static int getLeftSideWidth() {
        return leftSideWidth;
    }

    /**
     * Tests only whether the side-region class can be loaded, without querying the actual display.
     */
    public static boolean isCurvedScreen() {
        try {
            Class.forName("com.huawei.android.view.DisplaySideRegionEx");
        } catch (ClassNotFoundException classNotFoundException) {
            PcUtils.logError("CurvedScreenUtils", "Curved screen internal is not exist.");
            return false;
        }
        return true;
    }

    /**
     * applyCurvedPadding
     * <p>
     * Set left and right side insets as padding of the content frame
     *
     * @param windowManager WindowManager
     * @param mContentFrame View
     * @param rootView      View
     * @param windowInsets  WindowInsets
     * @return WindowInsets
     */
    static WindowInsets applyCurvedPadding(WindowManager windowManager, View mContentFrame,
        View rootView, WindowInsets windowInsets) {
        // A null side region skips all padding work; the insets are still passed on to the root
        // view at the end.
        DisplaySideRegionEx displaySideRegion = WindowManagerEx.LayoutParamsEx.getDisplaySideRegion(windowInsets);
        if (displaySideRegion != null) {
            int defaultRotation = windowManager.getDefaultDisplay().getRotation();
            // Widths are captured only at rotation 0; in other rotations the cached values and the
            // frame's padding keep whatever they last held.
            if (defaultRotation == Surface.ROTATION_0) {
                // Side index 0 fills leftSideWidth and side index 2 fills rightSideWidth.
                leftSideWidth = displaySideRegion.getSideWidth(0);
                rightSideWidth = displaySideRegion.getSideWidth(2);
                if (mContentFrame != null) {
                    int rotation = windowManager.getDefaultDisplay().getRotation();
                    // Top padding is the notch height from PcUtils, which is 0 when no notch size
                    // is reported, and bottom padding is 0; for example left 20, right 20 and
                    // notch 80 give setPadding(20, 80, 20, 0).
                    int paddingTop = PcUtils.getNotchHeight();
                    if (rotation == Surface.ROTATION_0) {
                        mContentFrame.setPadding(leftSideWidth, paddingTop, rightSideWidth, 0);
                    } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                        mContentFrame.setPadding(0, 0, 0, 0);
                    } else {
                        PcUtils.logInfo("CurvedScreenUtils", "rotation is 180.");
                    }
                } else {
                    PcUtils.logWarning("CurvedScreenUtils",
                        "setPaddingOnCurved, someone is null.");
                }
            }
        }
        // Padding is applied but the insets themselves go through the root view's own handling,
        // and that result is returned; with no root view the listener returns null.
        return rootView != null ? rootView.onApplyWindowInsets(windowInsets) : null;
    }

    /**
     * set display cut out mode always
     *
     * @param window Window
     */
    public static void setDisplayCutoutAlways(Window window) {
        if (window != null) {
            // Both modes are set on the window's own LayoutParams object: the cutout mode through
            // a static helper, then side display mode 1 through a LayoutParamsEx wrapper built
            // around the same object.
            WindowManager.LayoutParams attributes = window.getAttributes();
            // cutout mode for notch
            WindowManagerEx.LayoutParamsEx.setDisplayCutoutModeAlways(attributes);
            WindowManagerEx.LayoutParamsEx attrsEx = new WindowManagerEx.LayoutParamsEx(attributes);
            attrsEx.setDisplaySideMode(1);
        }
    }

    /**
     * Register decor view listener and dynamic set padding for curved screen
     *
     * @param window        Window
     * @param activity      Activity
     * @param contentView   View
     * @param windowManager WindowManager
     */
    public static void setRootViewPaddingListener(Window window,
                                                  Activity activity, View contentView, WindowManager windowManager) {
        // A missing window, content view or window manager means no listener is installed, so the
        // content keeps its existing padding.
        if (window == null || contentView == null || windowManager == null) {
            PcUtils.logWarning("CurvedScreenUtils",
                "setRootViewPaddingListener window or windowManger is null, return");
            return;
        }
        // Replaces any earlier insets listener on the decor view; it runs on every insets
        // dispatch, so the cached widths and frame padding refresh whenever the system re-sends
        // insets.
        window.getDecorView().setOnApplyWindowInsetsListener((rootView, windowInsets) -> applyCurvedPadding(
            windowManager, contentView, rootView, windowInsets));
    }

    /**
     * setSinglePaddingOnCurved
     *
     * @param activity Activity
     * @param view     View
     */
    public static void setSinglePaddingOnCurved(Activity activity, View view) {
        // Only view is checked; activity must be non-null, since its window manager is read first.
        if (view != null) {
            int defaultRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            if (defaultRotation == Surface.ROTATION_0) {
                // At rotation 0 the cached widths are added to the view's existing start and end
                // padding; for example start 16 with leftSideWidth 24 becomes 40.
                view.setPadding(view.getPaddingStart() + leftSideWidth, view.getPaddingTop(),
                    view.getPaddingEnd() + rightSideWidth, view.getPaddingBottom());
            } else if (defaultRotation == Surface.ROTATION_90 || defaultRotation == Surface.ROTATION_270) {
                // In the two landscape rotations the view's current padding is set again
                // unchanged.
                view.setPadding(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(),
                    view.getPaddingBottom());
            } else {
                PcUtils.logWarning("CurvedScreenUtils", "This is a useless branch");
            }
        } else {
            PcUtils.logWarning("CurvedScreenUtils",
                "setSinglePaddingOnCurved, view is null or not at curved screen.");
        }
    }
}

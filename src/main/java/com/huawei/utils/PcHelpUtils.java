package com.huawei.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.huawei.android.app.WindowManagerEx;
import com.huawei.filemanager.desktopinstruction.views.PcEasyImageView;
import com.huawei.filemanager.helpers.Utils;

import java.math.BigDecimal;

/**
 * Auxiliary tools
 */
public class PcHelpUtils {
    private static final String TAG = "PcHelpUtils";

    private static final double LARGE_SCREEN_SIZE = 8.0;

    /**
     * 0 means not computed yet; once set, the value is reused until reset.
     */
    private static double screenSizeInches = 0;

    public static int getActionBarSize(Context context) {
        int actionBarSize = 0;
        if (context == null) {
            return actionBarSize;
        }
        TypedValue actionBarAttribute = new TypedValue();
        if (context.getTheme().resolveAttribute(
                android.R.attr.actionBarSize, actionBarAttribute, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(actionBarAttribute.data,
                    context.getResources().getDisplayMetrics());
        }
        return actionBarSize;
    }

    /**
     * Adjust the width of the illustrated view.
     *
     * @param illustrationView PcEasyImageView.
     */
    public static void adjustEasyImageViewSize(PcEasyImageView illustrationView) {
        if (illustrationView == null) {
            PcUtils.logWarning(TAG, "illustrationView is null, unable to adjustIllustrationSize.");
            return;
        }
        if (!illustrationView.isScaleApplicable()) {
            PcUtils.logWarning(TAG, "not Need MeasureWidthWithParent.");
            return;
        }
        ViewParent parent = illustrationView.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.post(new ViewWidthAdjuster(viewGroup, illustrationView));
        } else {
            PcUtils.logInfo(TAG, "parent is not ViewGroup");
        }
    }

    public static int getDimensionFromAttr(Context context, int attr) {
        if (context == null) {
            return 0;
        }
        TypedValue result = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, result, true)) {
            return 0;
        }
        // The pixel size comes from the resource id the attribute resolves to.
        return context.getResources().getDimensionPixelSize(result.resourceId);
    }

    /**
     * Whether the activity is shown on the default display
     *
     * @param activity activity to check
     * @return true if the activity is on the default display
     */
    public static boolean isMainDisplay(Activity activity) {
        if (activity == null) {
            return false;
        }
        return activity.getWindowManager().getDefaultDisplay().getDisplayId() == Display.DEFAULT_DISPLAY;
    }

    /**
     * Main and sub-screen PC desktops Whether the navigation bar can be displayed
     *
     * @param context application context info
     * @return whether the navigation bar is shown
     */
    public static boolean isNavigationBarShown(Context context) {
        final int isMinimum = 1;
        // The setting value 1 means minimized and so not shown; a missing setting reads 0 and
        // counts as shown.
        int defaultValue = Settings.Global.getInt(context.getContentResolver(),
                "navigationbar_is_min", 0);
        return defaultValue != isMinimum;
    }

    /**
     * Whether the screen diagonal is larger than 8 inches; the computed size is cached
     *
     * @param context application context info
     * @return whether the screen is large
     */
    public static boolean isLargeScreen(Context context) {
        if (context == null) {
            return false;
        }
        if (screenSizeInches > 0) {
            return screenSizeInches > LARGE_SCREEN_SIZE;
        }
        DisplayMetrics dm = new DisplayMetrics();
        // Without a WindowManager the answer is false and nothing is cached, so the next call
        // tries again.
        if (!(context.getSystemService(Context.WINDOW_SERVICE) instanceof WindowManager)) {
            return false;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        }
        Point size = new Point();
        try {
            WindowManagerEx.getDisplaySize(1, 0, size);
            // Pixels over dpi give inches, e.g. 1600 px / 320 dpi = 5 in and 1200 px / 320 dpi =
            // 3.75 in, so sqrt(25 + 14.0625) = 6.25 in.
            double diagonalPxOfScreen =
                    Math.sqrt(Math.pow(size.x / dm.xdpi, 2) + Math.pow(size.y / dm.ydpi, 2));
            BigDecimal bd = new BigDecimal(diagonalPxOfScreen);
            // Rounded half-up to two decimals before caching.
            BigDecimal setScale = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            screenSizeInches = setScale.doubleValue();
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "RemoteException while calculate device size");
            // Falls back to the real metrics of the default display when the display size call
            // fails.
            double diagonalPxOfScreen =
                    Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
            BigDecimal bd = new BigDecimal(diagonalPxOfScreen);
            BigDecimal setScale = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            screenSizeInches = setScale.doubleValue();
        }
        // Strictly greater, so a size of exactly 8.00 is not large.
        return screenSizeInches > LARGE_SCREEN_SIZE;
    }

    /**
     * Clears the cached screen size on foldable devices.
     */
    public static void resetScreenSizeCache() {
        // On other devices the first computed size stays cached for the life of the process.
        if (Utils.isFoldableDevice()) {
            screenSizeInches = 0;
        }
    }

    /**
     * To adjust the window state
     *
     * @param activity application activity object
     */
    public static void adjustWindowFlags(Activity activity) {
        // Landscape adds fullscreen only on small screens and leaves large screens untouched;
        // portrait always clears it.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isLargeScreen(activity)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * To Setup transparent Status bar.
     *
     * @param activity application activity object
     */
    public static void setupTransparentStatusBar(Activity activity) {
        // Lay out behind a transparent status bar
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        // This flag is needed for the status bar color below to take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Outside night mode, use dark status bar and navigation bar icons
        if ((activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                != Configuration.UI_MODE_NIGHT_YES) {
            View decor = activity.getWindow().getDecorView();
            // Light status bar
            int options = decor.getSystemUiVisibility() | 0x2000;
            // Light navigation bar
            options = options | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            // The flags are OR-ed onto the current visibility, so the layout flags set above are
            // kept.
            activity.getWindow().getDecorView().setSystemUiVisibility(options);
        }
    }
}

package com.huawei.screenperception.scene;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import java.util.Optional;

public class ScreenUtils2 {
    private static final String STATUS_BAR_HEIGHT_NAME = "status_bar_height";
    private static final String DIMEN_TYPE = "dimen";
    private static final String ANDROID_PACKAGE = "android";

    private ScreenUtils2() {
    }

    /**
     * Empty when context is null or the service is not a WindowManager, so the size getters fall
     * back to 0.
     */
    public static Optional<WindowManager> getWindowManager(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        Object windowSrv = context.getSystemService(Context.WINDOW_SERVICE);
        if (windowSrv instanceof WindowManager) {
            return Optional.of((WindowManager) windowSrv);
        }
        return Optional.empty();
    }

    /**
     * Pixel size of the platform "status_bar_height" dimen, or 0 when context is null or the
     * resource is absent.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        return getDimensionByName(context, STATUS_BAR_HEIGHT_NAME);
    }

    public static int getScreenWidth(Context context) {
        // One-element array because the lambda cannot assign a local; it stays 0 when no
        // WindowManager is found.
        int[] width = new int[1];
        getWindowManager(context).ifPresent((wm) -> readDisplayWidth(width, wm));
        return width[0];
    }

    public static int getScreenHeight(Context context) {
        int[] height = new int[1];
        getWindowManager(context).ifPresent((wm) -> readDisplayHeight(height, wm));
        return height[0];
    }

    private static void readDisplayHeight(int[] height, WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        height[0] = display.getHeight();
    }

    public static int getDimensionByName(Context context, String name) {
        int resId = context.getResources().getIdentifier(name, DIMEN_TYPE, ANDROID_PACKAGE);
        // getIdentifier returns 0 for an unknown name, so a non-positive id maps to 0 instead of a
        // failed lookup.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    private static void readDisplayWidth(int[] width, WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        width[0] = display.getWidth();
    }
}

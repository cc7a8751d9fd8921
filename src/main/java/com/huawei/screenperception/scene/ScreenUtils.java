/*
 * Reads screen facts from system services: the window manager, the status bar height from the
 * framework "status_bar_height" dimen, the default display's width and height, and the keyguard
 * state. A missing context or service falls back to Optional.empty or 0 instead of throwing,
 * except in isKeyguardLocked, which needs a non-null context. Width and height are logged at info
 * level on each call.
 */
package com.huawei.screenperception.scene;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.WindowManager;

import java.util.Optional;

public class ScreenUtils {
    private static final String TAG = "PhoneScreenUtils ";

    private static final String STATUS_BAR_HEIGHT_RES = "status_bar_height";

    private static final String DIMEN_TYPE = "dimen";

    private static final String ANDROID_PACKAGE = "android";

    private ScreenUtils() {
    }

    /**
     * 获取窗口管理类对象
     *
     * @param context 上下文
     * @return 一个WindowManager的Optional包裹对象
     */
    public static Optional<WindowManager> getWindowManager(Context context) {
        if (context == null) {
            return Optional.empty();
        }

        Object windowService = context.getSystemService(Context.WINDOW_SERVICE);
        // instanceof is also false for null, so a missing service gives empty.
        if (windowService instanceof WindowManager) {
            return Optional.of((WindowManager) windowService);
        }

        return Optional.empty();
    }

    /**
     * 获取状态栏高度
     *
     * @param context 上下文
     * @return 返回状态栏高度的像素值
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }

        // Gives 0 when context is null or the resource is not found.
        return getDimenPixelSize(context, STATUS_BAR_HEIGHT_RES);
    }

    /**
     * 获取屏幕的宽度
     *
     * @param context context
     * @return int
     */
    public static int getScreenWidth(Context context) {
        final int[] width = new int[1];
        // The one-element array lets the lambda store the result; it stays 0 when no WindowManager
        // is available.
        getWindowManager(context).ifPresent(windowManager -> readScreenWidth(width, windowManager));

        ScreenLogger.info(TAG, "width:" + width[0]);

        return width[0];
    }

    /**
     * getScreenHeight
     *
     * @param context context
     * @return int
     */
    public static int getScreenHeight(Context context) {
        final int[] height = new int[1];
        getWindowManager(context).ifPresent(windowManager -> readScreenHeight(height, windowManager));

        ScreenLogger.info(TAG, "height:" + height[0]);

        return height[0];
    }

    public static boolean isKeyguardLocked(Context context) {
        Object serviceObject = context.getSystemService(Context.KEYGUARD_SERVICE);
        if (serviceObject instanceof KeyguardManager) {
            // Gives false when the service is missing or is not a KeyguardManager.
            return ((KeyguardManager) serviceObject).inKeyguardRestrictedInputMode();
        }

        return false;
    }

    private static void readScreenWidth(int[] width, WindowManager windowManager) {
        width[0] = windowManager.getDefaultDisplay().getWidth();
    }

    private static int getDimenPixelSize(Context context, String resName) {
        // getIdentifier returns 0 for an unknown name, hence the > 0 check before reading the
        // size.
        int resourceId = context.getResources().getIdentifier(resName, DIMEN_TYPE, ANDROID_PACKAGE);
        return (resourceId > 0) ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private static void readScreenHeight(int[] height, WindowManager windowManager) {
        height[0] = windowManager.getDefaultDisplay().getHeight();
    }
}

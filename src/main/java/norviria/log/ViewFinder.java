package norviria.log;

import android.content.Context;
import android.view.View;

import app.detect.TouchListenerProxy;

import com.huawei.qrb.api.QRBContext;
import com.huawei.screenperception.scene.ScreenUtils2;

import java.lang.ref.WeakReference;

/**
 * Finds the watched view and the system bar sizes the bubble keeps clear of.
 */
public final class ViewFinder {
    private ViewFinder() {
    }

    /**
     * The watched view, or null when the context or its view is gone.
     */
    public static View findView(QRBContext context) {
        WeakReference<View> viewRef = context == null ? null : context.getViewRef();
        return viewRef == null ? null : viewRef.get();
    }

    /**
     * Puts the touch listener wrapped by the proxy back on the view; a null proxy hooked nothing.
     */
    public static void restore(QRBContext context, TouchListenerProxy proxy) {
        View view = findView(context);
        if (view != null && proxy != null) {
            view.setOnTouchListener(proxy.getTouchListener());
        }
    }

    public static int getStatusBarHeight(Context context) {
        return ScreenUtils2.getStatusBarHeight(context);
    }

    /**
     * Pixel size of the platform "navigation_bar_height" dimen, 0 when it is absent.
     */
    public static int getNavigationBarHeight(Context context) {
        return ScreenUtils2.getDimensionByName(context, "navigation_bar_height");
    }
}

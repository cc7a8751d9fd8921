package com.huawei.screenrecorder.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.inspector.WindowInspector;

/**
 * Stand-in for the vendor screenshot call. There is no compositor to read here, so the shot is
 * drawn from this process's shown windows on that display: the crop of the display, scaled to
 * width x height.
 */
public final class SurfaceControlEx {
    private SurfaceControlEx() {
    }

    public static Bitmap screenshotHW(int displayId, Rect crop, int width, int height, int rotation) {
        if (crop == null || crop.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) width / crop.width(), (float) height / crop.height());
        canvas.translate(-crop.left, -crop.top);
        for (View root : WindowInspector.getGlobalWindowViews()) {
            Display display = root.getDisplay();
            if (root.isShown() && display != null && display.getDisplayId() == displayId) {
                int[] location = new int[2];
                root.getLocationOnScreen(location);
                canvas.save();
                canvas.translate(location[0], location[1]);
                root.draw(canvas);
                canvas.restore();
            }
        }
        return bitmap;
    }
}

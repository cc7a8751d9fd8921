package com.huawei.screenperception.scene;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Display;

import com.huawei.screenrecorder.activities.SurfaceControlEx;

import java.io.ByteArrayOutputStream;
import java.util.Optional;

/**
 * Screenshots of a display and their JPEG bytes for the diagnostic capture.
 */
public class ImageUtils {
    private ImageUtils() {
    }

    public static Optional<Bitmap> captureDisplay(Display display, int width, int height) {
        if (display == null || width <= 0 || height <= 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(SurfaceControlEx.screenshotHW(display.getDisplayId(),
                new Rect(0, 0, width, height), width, height, 0));
    }

    /**
     * No bitmap gives no bytes.
     */
    public static byte[] compressBitmap(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}

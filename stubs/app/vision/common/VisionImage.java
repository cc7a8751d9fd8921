package app.vision.common;

import android.graphics.Bitmap;

/**
 * Stand-in for the HiAI vision client's input image: it carries the bitmap to the OCR stand-in.
 */
public final class VisionImage {
    private final Bitmap bitmap;

    private VisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static VisionImage fromBitmap(Bitmap bitmap) {
        return new VisionImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

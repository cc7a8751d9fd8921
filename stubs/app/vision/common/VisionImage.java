package app.vision.common;

import android.graphics.Bitmap;

/**
 * Stand-in for the HiAI vision client's input image (the OCR stand-in reads no pixels).
 */
public final class VisionImage {
    private VisionImage() {
    }

    public static VisionImage fromBitmap(Bitmap bitmap) {
        return new VisionImage();
    }
}

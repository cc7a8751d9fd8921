package app.vision.common;

import android.content.Context;

/**
 * Stand-in for the HiAI vision client's service connector. The OCR engine stand-in
 * (app.vision.text.TextDetector) runs in this process, so the connection is made at once.
 */
public final class OcrServiceConnector {
    private OcrServiceConnector() {
    }

    public static void connect(Context context, OcrServiceListener listener) {
        listener.onConnected();
    }
}

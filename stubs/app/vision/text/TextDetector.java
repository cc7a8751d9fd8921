package app.vision.text;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;

import app.vision.common.VisionImage;
import app.vision.kit.engine.base.ResultHandler;
import app.vision.text.result.TextResult;
import textconfig.TextDetectorOptions;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the HiAI OCR engine's text detector. No OCR engine exists here: each detection
 * answers through TextCallback, in the engine's result Bundle form, and finds no text.
 */
public class TextDetector {
    int errorCode = 0;

    public TextDetector(Context context) {
    }

    public void setVisionConfiguration(TextDetectorOptions options) {
    }

    public int getResultCode() {
        return errorCode;
    }

    /**
     * Returns 0 on success, else the engine's error code. With a handler the result goes to it.
     */
    public int detect(VisionImage image, TextResult result, ResultHandler handler) {
        int[] resultCode = {-1};
        Lock lock = new ReentrantLock();
        TextCallback callback = new TextCallback(this, resultCode, result, handler != null, handler, lock,
                lock.newCondition());
        Bundle noText = new Bundle();
        noText.putString("value", "");
        noText.putParcelable("rect", new Rect());
        noText.putParcelableArrayList("blocks", new ArrayList<Parcelable>());
        callback.onResult(noText);
        return resultCode[0];
    }

    public void release() {
    }
}

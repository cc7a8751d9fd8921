/*
 * Receives text detection outcomes over Binder and either forwards them to a ResultHandler or, in
 * blocking mode, records them in shared state and wakes the waiting threads. The caller owns
 * resultCode (a one-slot array), textResult, lock and condition, and reads them after being woken.
 * Signalling happens while holding lock, as Condition requires.
 */
package app.vision.text;

import android.os.Bundle;

import app.module.vision.common.log.Logger;
import app.vision.kit.engine.base.DetectionCallback;
import app.vision.kit.engine.base.ResultHandler;
import app.vision.text.result.TextResult;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

class TextCallback extends DetectionCallback.CallbackStub {
    final TextDetector detector;
    final int[] resultCode;
    final TextResult textResult;
    final boolean useCallback;
    final ResultHandler callback;
    final Lock lock;
    final Condition condition;

    TextCallback(TextDetector detector, int[] resultCode,
                 TextResult textResult, boolean useCallback,
                 ResultHandler callback, Lock lock, Condition condition) {
        this.detector = detector;
        this.resultCode = resultCode;
        this.textResult = textResult;
        this.useCallback = useCallback;
        this.callback = callback;
        this.lock = lock;
        this.condition = condition;
    }

    @Override
    public void onResult(Bundle result) {
        Logger.debug("TextDetector", "onResult");
        // Zero marks success and is set before signalling, so a woken waiter reading resultCode[0]
        // sees it.
        this.resultCode[0] = 0;
        // The caller's TextResult is filled in place, so the reference the caller already holds
        // receives the parsed data.
        this.textResult.setText(TextResult.fromBundle(result));
        if (this.useCallback) {
            this.callback.onResult(this.textResult);
            return;
        }
        this.lock.lock();
        try {
            this.condition.signalAll();
        } finally {
            Logger.debug("TextDetector", "textDetector callback unlock onResult");
            this.lock.unlock();
        }
    }

    @Override
    public void onError(int errorCode) {
        Logger.debug("TextDetector", "vision callback onError");
        // In callback mode the error goes only to the handler, and resultCode and
        // detector.errorCode keep their previous values.
        if (this.useCallback) {
            this.callback.onError(errorCode);
            return;
        }
        // Both are set before signalling, so a waiter woken by this call can read the failure
        // code.
        this.detector.errorCode = errorCode;
        this.resultCode[0] = errorCode;
        this.lock.lock();
        try {
            this.condition.signalAll();
        } finally {
            Logger.debug("TextDetector", "textDetector callback unlock onError");
            this.lock.unlock();
        }
    }
}

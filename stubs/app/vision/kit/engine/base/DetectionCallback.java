package app.vision.kit.engine.base;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the HiAI vision engine's detection callback: the engine answers with a result
 * Bundle or an error code.
 */
public interface DetectionCallback extends IInterface {
    void onResult(Bundle result);

    void onError(int errorCode);

    abstract class CallbackStub extends Binder implements DetectionCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

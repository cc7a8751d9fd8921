/*
 * Defines the client-side Binder contract for a vision service: capability checks, a version
 * string, an integer query and bitmap annotation. Stub.asInterface turns an IBinder into a
 * VisionService. It returns the in-process object when the binder holds one for the descriptor,
 * and wraps the binder in a Proxy otherwise. Each Proxy method obtains two Parcels and writes the
 * descriptor token and its arguments. It then calls transact with that method's code, rethrows any
 * remote exception, reads the reply and recycles both Parcels. The order of writes and reads in
 * each method must match what the service reads and writes for that code.
 */
package app.vision.service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

public interface VisionService extends IInterface {

    boolean isEnabled(int capability) throws RemoteException;

    boolean isSupported(int capability) throws RemoteException;

    String getVersion() throws RemoteException;

    int queryInt(int inputType) throws RemoteException;

    AnnotateResult annotate(Bitmap bitmap, Feature feature, VisionResultCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements VisionService {

        /**
         * A null binder yields null. The instanceof test guards the cast, so a local object of
         * another type still gets wrapped in a Proxy rather than failing.
         */
        public static VisionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.huawei.hiai.vision.visionkit.IHwVisionService");
                return (localInterface != null && localInterface instanceof VisionService) ? (VisionService) localInterface : new VisionService.Stub.Proxy(binder);
            }
        }

        private static class Proxy implements VisionService {
            /**
             * Every call transacts on this binder, and asBinder hands the same object back.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int queryInt(int inputType) throws RemoteException {
                // Both Parcels come from the platform pool and are recycled in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int result;
                try {
                    // The token must be written first, because the receiving side checks it
                    // against its descriptor before reading the arguments.
                    _data.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
                    _data.writeInt(inputType);
                    // The transaction code must equal the one the service dispatches for this
                    // call, and flags 0 make the call synchronous, so it blocks until the reply is
                    // filled.
                    this.remote.transact(19, _data, _reply, 0);
                    // Any exception the service wrote into the reply is rethrown here, so this
                    // must run before the result is read.
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public AnnotateResult annotate(Bitmap bitmap, Feature feature, VisionResultCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                AnnotateResult result;
                try {
                    _data.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
                    // A presence flag precedes the bitmap: 1 followed by the bitmap data, or a
                    // lone 0 for null, so the reader knows whether to unparcel one.
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // The feature always gets flag 1 and is written without a null check, so a
                    // null feature throws NullPointerException before anything is sent.
                    _data.writeInt(1);
                    feature.writeToParcel(_data, 0);
                    // The callback goes across as a binder so the service can call back into it; a
                    // null callback is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // A nonzero flag means an AnnotateResult follows in the reply; 0 makes the
                    // method return null.
                    int hasResult = _reply.readInt();
                    if (hasResult != 0) {
                        result = AnnotateResult.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public boolean isSupported(int capability) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean result;
                try {
                    _data.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
                    _data.writeInt(capability);
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    // The service encodes the boolean as an int, and any nonzero value counts as
                    // true: 1 gives true and 0 gives false.
                    int value = _reply.readInt();
                    result = value != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public boolean isEnabled(int capability) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean result;
                try {
                    _data.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
                    _data.writeInt(capability);
                    // Same encoding as isSupported, sent under a different transaction code.
                    this.remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    int value = _reply.readInt();
                    result = value != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String result;
                try {
                    _data.writeInterfaceToken("com.huawei.hiai.vision.visionkit.IHwVisionService");
                    // Only the token is sent, and the reply carries just the string, which may be
                    // null if the service wrote null.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return result;
            }
        }
    }
}

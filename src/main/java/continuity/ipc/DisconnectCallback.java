/*
 * Receiving side of a one-method callback: a remote caller sends an int, and Stub unpacks it and
 * calls onDisconnected, which subclasses implement.
 */
package continuity.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DisconnectCallback extends IInterface {
    void onDisconnected(int i);

    abstract class Stub extends Binder implements DisconnectCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Attaching the descriptor lets queryLocalInterface in the same process return this object
         * instead of a proxy.
         */
        public Stub() {
            attachInterface(this, "com.huawei.controlcenter.continuity.IDisconnectDeviceCallback");
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1) {
                // 1598968902 is Binder's INTERFACE_TRANSACTION; answering it with the descriptor
                // lets callers check which interface this binder serves.
                if (i == 1598968902) {
                    parcel2.writeString("com.huawei.controlcenter.continuity.IDisconnectDeviceCallback");
                    return true;
                }
                return super.onTransact(i, parcel, parcel2, i2);
            }
            // Rejects a parcel whose interface token differs before any data is read.
            parcel.enforceInterface("com.huawei.controlcenter.continuity.IDisconnectDeviceCallback");
            onDisconnected(parcel.readInt());
            parcel2.writeNoException();
            return true;
        }
    }
}

/*
 * Client side of a remote service keyed by package name: asInterface picks a local implementation
 * or a Proxy, and each Proxy method sends one synchronous transaction. Every call writes the
 * interface token, then the package name, and registerCallback also a callback binder; the reply
 * is checked for a remote exception before any int result is read. Transaction codes 1 to 4 map to
 * registerCallback, queryType, queryStatus and disconnect, so the remote side must decode them the
 * same way.
 */
package continuity.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DisconnectService extends IInterface {
    int queryStatus(String packageName) throws RemoteException;

    void disconnect(String packageName) throws RemoteException;

    int queryType(String packageName) throws RemoteException;

    int registerCallback(String packageName, DisconnectCallback disconnectCallback) throws RemoteException;

    abstract class Stub extends Binder implements DisconnectService {
        public static final int DEFAULT_CODE = 0;

        /**
         * Same-process binders are returned directly, and remote ones are wrapped in Proxy. A
         * null binder throws NullPointerException.
         */
        public static DisconnectService asInterface(IBinder iBinder) {
            IInterface queryLocalInterface = iBinder
                    .queryLocalInterface("com.huawei.controlcenter.continuity.IDisconnectContinuityService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof DisconnectService)) {
                return new Proxy(iBinder);
            }
            return (DisconnectService) queryLocalInterface;
        }

        private static class Proxy implements DisconnectService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public int queryStatus(String packageName) throws RemoteException {
                // Both parcels are obtained before the try, so the finally block always has two to
                // recycle, even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.controlcenter.continuity.IDisconnectContinuityService");
                    data.writeString(packageName);
                    // Code 3 selects queryStatus on the remote side; giving it another method's
                    // code would route the call to the wrong handler.
                    this.remote.transact(3, data, reply, 0);
                    // readException rethrows an exception the remote side reported, so readInt
                    // only runs on success.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void disconnect(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.controlcenter.continuity.IDisconnectContinuityService");
                    data.writeString(packageName);
                    // Flag 0 means disconnect still waits for the reply, so it blocks until the
                    // remote side finishes and can surface its exception.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryType(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.controlcenter.continuity.IDisconnectContinuityService");
                    data.writeString(packageName);
                    // Code 2 is queryType; the codes do not follow the order in which the methods
                    // are declared.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int registerCallback(String packageName, DisconnectCallback disconnectCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.controlcenter.continuity.IDisconnectContinuityService");
                    data.writeString(packageName);
                    // A null callback is sent as a null binder rather than failing here.
                    data.writeStrongBinder(disconnectCallback != null ? disconnectCallback.asBinder() : null);
                    // Code 1; the remote side must read the token, the string, then the binder, in
                    // this order.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Client side of a binder interface that returns another binder for an integer service code.
 * asInterface turns a raw IBinder into a BinderPool, and the Proxy sends each queryService call as
 * one transaction and reads the binder from the reply.
 */
package continuity.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BinderPool extends IInterface {

    IBinder queryService(int serviceCode) throws RemoteException;

    abstract class Stub extends Binder implements BinderPool {
        public static final int DEFAULT_CODE = 0;

        /**
         * Returns the local object when the binder lives in this process and implements
         * BinderPool, otherwise a new Proxy; a null iBinder throws NullPointerException.
         */
        public static BinderPool asInterface(IBinder iBinder) {
            IInterface queryLocalInterface = iBinder
                    .queryLocalInterface("com.huawei.controlcenter.continuity.IBinderPool");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof BinderPool)) {
                return new Proxy(iBinder);
            }
            return (BinderPool) queryLocalInterface;
        }

        private static class Proxy implements BinderPool {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder queryService(int serviceCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.controlcenter.continuity.IBinderPool");
                    data.writeInt(serviceCode);
                    // Code 1 and the order of token then int must match what the remote side
                    // reads; flag 0 makes the call block until the reply arrives.
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows any exception the remote side wrote, so the binder is read only
                    // after a successful call.
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}

/*
 * Implements the receiving side of a Binder callback interface: a subclass of the abstract stub is
 * registered as a Binder, and onTransact answers incoming transactions. Transaction code 1 checks
 * the caller's interface token, logs the result event and writes an empty success reply. The
 * interface-query code returns the descriptor, and any other code is passed to the Binder base
 * class. The nested proxy only wraps a remote IBinder and returns it from asBinder; it sends no
 * calls itself.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.module.vision.common.log.Logger;

public interface DataServiceMemoryFileCallback extends IInterface {

    public static abstract class MemoryFileCallbackStub extends Binder implements DataServiceMemoryFileCallback {

        private static class MemoryFileCallbackProxy implements DataServiceMemoryFileCallback {

            private IBinder binder;

            MemoryFileCallbackProxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public MemoryFileCallbackStub() {
            // Registering the descriptor with attachInterface lets queryLocalInterface in the same
            // process return this object. The string must match the one checked by
            // enforceInterface and the one written in the interface-query reply.
            attachInterface(this, "com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            if (code == 1) {
                // enforceInterface reads the token written by the caller and throws
                // SecurityException if it names another interface, before anything else is read
                // from data.
                data.enforceInterface("com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
                Logger.info(IdsMainData.IdsDataValues.TAG, "IDataServiceMemoryFileCallback onResult");
                // Nothing is read from data or written to reply beyond the no-exception marker, so
                // the caller sees a call with no result.
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // INTERFACE_TRANSACTION: report the interface descriptor
                reply.writeString("com.huawei.hiai.pdk.dataservice.IDataServiceMemoryFileCallback");
                handled = true;
            }
            return handled;
        }
    }
}

/*
 * Defines a Binder interface with two argument-less calls, onInputShow and onInputHide, sent as
 * transaction codes 1 and 2. A sender gets an instance from Stub.asInterface. When both sides
 * share a process, that is the receiver's own object. Otherwise it is a Proxy that writes the
 * interface token into a Parcel and sends it through the remote IBinder. On the receiving side a
 * Stub subclass implements the two methods, and onTransact checks the token and dispatches by
 * code.
 */
package com.huawei.android.inputmethod;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHwInputMethodShowListener extends IInterface {
    public static final String DESCRIPTOR = "com.huawei.android.inputmethod.IHwInputMethodShowListener";

    void onInputHide() throws RemoteException;

    void onInputShow() throws RemoteException;

    public static abstract class Stub extends Binder implements IHwInputMethodShowListener {
        /**
         * Proxy passes these codes to transact and onTransact compares against them, so both sides
         * must change together or a show would run as a hide or fall to super.
         */
        static final int TRANSACTION_onInputHide = 2;
        static final int TRANSACTION_onInputShow = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHwInputMethodShowListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null or differently typed local interface means the binder belongs to another
            // process, so calls are wrapped in a Proxy that marshals them.
            if (iin == null || !(iin instanceof IHwInputMethodShowListener)) {
                return new Proxy(obj);
            }
            return (IHwInputMethodShowListener) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes from 1 to IBinder.LAST_CALL_TRANSACTION carry the token written by
            // writeInterfaceToken, and enforceInterface throws SecurityException when it names
            // another interface.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // This is IBinder.INTERFACE_TRANSACTION, the descriptor query, answered without
            // calling into the implementation.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == 1) {
                onInputShow();
                reply.writeNoException();
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onInputHide();
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements IHwInputMethodShowListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.huawei.android.inputmethod.IHwInputMethodShowListener
            public void onInputShow() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHwInputMethodShowListener.DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so it blocks until the receiver returns,
                    // and readException rethrows any exception the receiver wrote into the reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.huawei.android.inputmethod.IHwInputMethodShowListener
            public void onInputHide() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHwInputMethodShowListener.DESCRIPTOR);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IHwInputMethodShowListener.DESCRIPTOR;
            }
        }
    }

    /**
     * Both callbacks do nothing and asBinder returns null.
     */
    public static class Default implements IHwInputMethodShowListener {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.huawei.android.inputmethod.IHwInputMethodShowListener
        public void onInputShow() {
        }

        @Override // com.huawei.android.inputmethod.IHwInputMethodShowListener
        public void onInputHide() {
        }
    }
}

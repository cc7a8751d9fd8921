/*
 * Defines a two-method Binder callback with its Stub and Proxy. A caller holding a Proxy writes
 * the interface token and the arguments into a Parcel and transacts with code 1 for onGrabNode or
 * 2 for onGrabCompleted. The receiving Stub checks the token in onTransact, reads the fields back
 * in the same order and calls its own implementation. When transact returns false and a default
 * implementation has been registered, the Proxy calls that object locally instead. DefaultImpl
 * does nothing.
 */
package com.huawei.screenperception.scene;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for node grabs. The transaction codes and the descriptor string must match on
 * both the Stub side and the Proxy side.
 */
public interface GrabNodeReceiver extends IInterface {
    void onGrabCompleted() throws RemoteException;

    /**
     * The Bundle may be null. On the wire it travels between the two plain ints, behind an int
     * flag that is 1 when the Bundle is present and 0 when absent.
     */
    void onGrabNode(int i, Bundle bundle, int i2) throws RemoteException;

    public abstract class Stub extends Binder implements GrabNodeReceiver {
        /**
         * The same descriptor also appears as a literal in asInterface, the constructor and
         * onTransact, so all four must change together.
         */
        private static final String DESCRIPTOR = "com.huawei.screenperception.IGrabNodeReceiver";
        static final int TRANSACTION_onGrabCompleted = 2;
        /**
         * These codes must match the literals used in onTransact and in the transact calls of
         * Proxy.
         */
        static final int TRANSACTION_onGrabNode = 1;

        /**
         * A binder in the same process returns its local object directly; any other binder is
         * wrapped in Proxy. A null binder gives null.
         */
        public static GrabNodeReceiver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A local object that is not a GrabNodeReceiver is also wrapped in a Proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.huawei.screenperception.IGrabNodeReceiver");
            return (queryLocalInterface == null || !(queryLocalInterface instanceof GrabNodeReceiver)) ? new Proxy(iBinder) : (GrabNodeReceiver) queryLocalInterface;
        }

        public static GrabNodeReceiver getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The registered default is a single static slot on Proxy, shared by all proxies. Only the
         * first non-null call succeeds; later calls, or a null argument, return false without
         * replacing it.
         */
        public static boolean setDefaultImpl(GrabNodeReceiver grabNodeReceiver) {
            if (Proxy.sDefaultImpl != null || grabNodeReceiver == null) {
                return false;
            }
            Proxy.sDefaultImpl = grabNodeReceiver;
            return true;
        }

        /**
         * attachInterface makes queryLocalInterface on this binder return this object, which is
         * how asInterface hands back the local instance in the same process.
         */
        public Stub() {
            attachInterface(this, "com.huawei.screenperception.IGrabNodeReceiver");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads must mirror the writes in Proxy.onGrabNode: int, presence flag, Bundle only if the
         * flag is non-zero, int. Java evaluates the call's arguments left to right, so the readInt
         * calls happen in that order. writeNoException lets the caller's readException return
         * normally. Codes other than these two and the one answered with the descriptor go to
         * Binder.onTransact.
         */
        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface("com.huawei.screenperception.IGrabNodeReceiver");
                onGrabNode(parcel.readInt(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null, parcel.readInt());
                parcel2.writeNoException();
                return true;
            } else if (i == 2) {
                parcel.enforceInterface("com.huawei.screenperception.IGrabNodeReceiver");
                onGrabCompleted();
                parcel2.writeNoException();
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString("com.huawei.screenperception.IGrabNodeReceiver");
                return true;
            }
        }

        static class Proxy implements GrabNodeReceiver {
            public static GrabNodeReceiver sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Flags 0 make a two-way call, so transact waits for the reply and readException
             * rethrows an exception sent back by the Stub. Both Parcels are recycled in the
             * finally block, also on the early return through the default implementation.
             */
            @Override // com.huawei.screenperception.scene.GrabNodeReceiver
            public void onGrabNode(int i, Bundle bundle, int i2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    obtain.writeInt(i2);
                    if (!this.remote.transact(1, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGrabNode(i, bundle, i2);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.huawei.screenperception.scene.GrabNodeReceiver
            public void onGrabCompleted() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.remote.transact(2, obtain, obtain2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onGrabCompleted();
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    class DefaultImpl implements GrabNodeReceiver {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.huawei.screenperception.scene.GrabNodeReceiver
        public void onGrabNode(int i, Bundle bundle, int i2) {
        }

        @Override // com.huawei.screenperception.scene.GrabNodeReceiver
        public void onGrabCompleted() {
        }
    }
}

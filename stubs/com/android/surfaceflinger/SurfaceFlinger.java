package com.android.surfaceflinger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the SurfaceFlinger system service (service "SurfaceFlinger", binder
 * android.ui.ISurfaceComposer): it answers the vendor privacy transactions the app sends, 10069
 * (privacy mask on 1 / off 0) and 10070 (the layers to mask; none shows every layer again).
 */
public class SurfaceFlinger extends Binder implements IInterface {
    private static final String DESCRIPTOR = "android.ui.ISurfaceComposer";

    public SurfaceFlinger() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 10069) {
            data.enforceInterface(DESCRIPTOR);
            Log.i("SurfaceFlinger", "privacy mask " + (data.readInt() == 1 ? "on" : "off"));
            return true;
        }
        if (code == 10070) {
            data.enforceInterface(DESCRIPTOR);
            Log.i("SurfaceFlinger", "masked layers " + (data.dataAvail() > 0 ? data.createStringArrayList() : "none"));
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}

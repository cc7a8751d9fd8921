package com.huawei.controlcenter.continuity.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the control center's continuity service. Its binder pool (IBinderPool, code 1
 * queryService) hands out the disconnect service for code 2, which answers
 * IDisconnectContinuityService codes 1 register callback, 2 unregister it, 3 disconnect all and
 * 4 release. Disconnecting all answers 0 and then reports to the caller's callback (code 1) the
 * result the run gives in Settings.Global {@code controlcenter_disconnect_result} (default 101).
 */
public class ContinuityService extends Service {
    private static final String POOL = "com.huawei.controlcenter.continuity.IBinderPool";

    private static final String DISCONNECT = "com.huawei.controlcenter.continuity.IDisconnectContinuityService";

    private static final String CALLBACK = "com.huawei.controlcenter.continuity.IDisconnectDeviceCallback";

    private final Map<String, IBinder> callbacks = new HashMap<>();

    private final Binder disconnectService = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 4) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DISCONNECT);
            String key = data.readString();
            int ret = 0;
            if (code == 1) {
                callbacks.put(key, data.readStrongBinder());
            } else if (code == 2) {
                callbacks.remove(key);
            } else if (code == 3) {
                IBinder callback = callbacks.get(key);
                ret = callback == null ? -1 : 0;
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(() -> reportDisconnected(callback));
                }
            }
            reply.writeNoException();
            if (code != 4) {
                reply.writeInt(ret);
            }
            return true;
        }
    };

    private final Binder binderPool = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(POOL);
            int serviceCode = data.readInt();
            reply.writeNoException();
            reply.writeStrongBinder(serviceCode == 2 ? disconnectService : null);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binderPool;
    }

    private void reportDisconnected(IBinder callback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK);
            data.writeInt(Settings.Global.getInt(getContentResolver(), "controlcenter_disconnect_result", 101));
            callback.transact(1, data, reply, 0);
        } catch (RemoteException e) {
            Log.e("ContinuityService", "disconnect result not delivered");
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}

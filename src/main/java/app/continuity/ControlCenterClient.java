/*
 * Keeps one process-wide connection to a remote continuity service and forwards its disconnect
 * results to a registered listener. bind starts an explicit bindService call. serviceConnection
 * then gets a binder pool from the connection, asks it for the disconnect service and registers
 * deviceCallback, which relays each result code to disconnectCallback. disconnectDevices,
 * releaseService and isBound only work once that service is held, so callers must bind and wait
 * for the connection first. The foreground and background in-use flags keep the binding alive, and
 * clearing the last of them unbinds.
 */
package app.continuity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.callback.DisconnectListener;

import com.huawei.utils.ProjectionCallbackAdapter;
import com.huawei.utils.PcUtils;

import continuity.ipc.BinderPool;
import continuity.ipc.DisconnectCallback;
import continuity.ipc.DisconnectService;

/**
 * 断开反控连接的操作
 */

public class ControlCenterClient {
    private static final String LOG_TAG = "ControlCenterClient";

    /**
     * Set on every bind call that finds no service yet, even while a bind is pending. Unbinding
     * needs it and does nothing while it is null.
     */
    private Context context;

    /**
     * While this or backgroundInUse is true, stopServiceIfUnused keeps the binding.
     */
    private boolean foregroundInUse = false;

    private boolean backgroundInUse = false;

    /**
     * True while a bindService request waits for onServiceConnected, so a second bind returns true
     * without binding again. It is cleared on connect, on disconnect, on a failed bind and on
     * unbind.
     */
    private boolean binding;
    /**
     * True from an accepted bindService request until unbindDisconnectService.
     */
    private boolean bound;

    /**
     * Non-null only after onServiceConnected got the service through the binder pool; every remote
     * call checks it first.
     */
    private DisconnectService disconnectService;

    /**
     * Must be a ProjectionCallbackAdapter, since deviceCallback casts it; any other listener type
     * makes that cast throw ClassCastException.
     */
    private DisconnectListener disconnectCallback;

    /**
     * Registered with the service on connect. Each result code it receives goes to the listener's
     * manager, and is only logged when no listener is set.
     */
    private final DisconnectCallback deviceCallback = new DisconnectCallback.Stub() {
        @Override
        public void onDisconnected(int ret) {
            PcUtils.logInfo(LOG_TAG, "onDeviceDisconnectDone: ret:" + ret);
            if (null != disconnectCallback) {
                ((ProjectionCallbackAdapter) disconnectCallback).manager.onDisconnectCallback(ret);
            }
        }

    };

    /**
     * Turns the raw binder into the disconnect service step by step. It returns at the first null,
     * so disconnectService stays null and isBound stays false.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cleared before any check, so a connection that yields no usable service still lets a
            // later bind try again.
            binding = false;
            if (service == null) {
                PcUtils.logWarning(LOG_TAG, "service connected, binder is null");
                return;
            }
            PcUtils.logInfo(LOG_TAG, "DisconnectContinuityService connected");
            BinderPool binderPool = BinderPool.Stub.asInterface(service);
            if (binderPool == null) {
                PcUtils.logWarning(LOG_TAG, "service connected, binder pool is null");
                return;
            }
            IBinder disconnectBinder = null;
            try {
                // The pool hands out its services by key; the disconnect service is requested with
                // key 2.
                disconnectBinder = binderPool.queryService(2);
                if (disconnectBinder == null) {
                    PcUtils.logWarning(LOG_TAG, "service connected, disconnectBinder is null");
                    return;
                }
                disconnectService = DisconnectService.Stub.asInterface(disconnectBinder);
                if (disconnectService == null) {
                    PcUtils.logWarning(LOG_TAG, "service connected, DisconnectContinuityService is null");
                    return;
                }
                int ret = disconnectService.registerCallback("com.huawei.desktop.explorer", deviceCallback);
                PcUtils.logInfo(LOG_TAG, "registerDisconnectDeviceCallback ret:" + ret);
                // A non-zero registration result tears the binding down, and
                // unbindDisconnectService then also clears the service assigned above.
                if (ret != 0) {
                    unbindDisconnectService();
                }
            } catch (RemoteException remoteException) {
                // A remote failure is only logged, leaving the binding and the assigned service in
                // place.
                PcUtils.logError(LOG_TAG, "registerDisconnectDeviceCallback has exception");
            } catch (SecurityException securityException) {
                // When the service refuses access, the binding is released before logging.
                unbindDisconnectService();
                PcUtils.logError(LOG_TAG, "registerDisconnectDeviceCallback interface Unavailable");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PcUtils.logInfo(LOG_TAG, "DisconnectContinuityService disconnected");
            // bound is left true, so a later unbind still releases the connection. With
            // BIND_AUTO_CREATE the system may reconnect and run onServiceConnected again.
            disconnectService = null;
            binding = false;
        }
    };

    /**
     * Created once, when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        static final ControlCenterClient INSTANCE = new ControlCenterClient();
    }

    private ControlCenterClient() {
    }

    public static ControlCenterClient getInstance() {
        return ControlCenterClient.SingletonHolder.INSTANCE;
    }


    /**
     * 断开所有设备
     *
     * @return 服务返回 0 时为 true
     */
    public boolean disconnectDevices() {
        // Without a connected service no remote call is made and the result is false.
        if (disconnectService == null) {
            PcUtils.logWarning(LOG_TAG, "disconnectDevices the service not bind, please bind");
            return false;
        }
        try {
            // True only when queryStatus returns 0 for this package name; any other code or a
            // thrown exception gives false.
            int ret = disconnectService.queryStatus("com.huawei.desktop.explorer");
            PcUtils.logInfo(LOG_TAG, "mDisconnectContinuityService ret:" + ret);
            return ret == 0;
        } catch (RemoteException remoteException) {
            PcUtils.logInfo(LOG_TAG, "disconnectAllDevices occurs exception");
        } catch (SecurityException securityException) {
            PcUtils.logInfo(LOG_TAG, "disconnectAllDevices: interface Unavailable");
        }
        return false;
    }

    /**
     * 绑定反控服务
     *
     * @param ctx Context
     * @return connect result
     */
    public boolean bind(Context ctx) {
        // A connected service returns early, before context is replaced, so a new ctx is ignored
        // until an unbind clears the service.
        if (disconnectService != null) {
            PcUtils.logWarning(LOG_TAG, "mDisconnectContinuityService has already init.");
            return true;
        }

        this.context = ctx;
        // A pending bind counts as success, so repeated calls before onServiceConnected do not
        // issue a second bindService.
        if (binding) {
            return true;
        }
        PcUtils.logInfo(LOG_TAG, "binding start.");
        boolean ret = false;
        if (context == null) {
            PcUtils.logWarning(LOG_TAG, "bindDisconnectService: mContext is null");
        } else {
            binding = true;
            // An explicit intent that names both the package and the class of the service;
            // BIND_AUTO_CREATE starts the service if it is not running.
            Intent serviceIntent = new Intent();
            String className = "com.huawei.controlcenter";
            String servicePath = className + ".continuity.service.ContinuityService";
            serviceIntent.setClassName(className, servicePath);
            try {
                ret = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                // ORed so that a failed retry never clears a binding accepted earlier;
                // unbindDisconnectService relies on this flag.
                bound = bound || ret;
                PcUtils.logInfo(LOG_TAG, "bind service ret:" + ret);
            } catch (SecurityException securityException) {
                PcUtils.logInfo(LOG_TAG, "bind service occurs exception");
            }
            // A refused or throwing bind clears binding, so the next call tries bindService again.
            // A null context returns false without setting it.
            if (!ret) {
                binding = false;
            }
        }
        return ret;
    }

    /**
     * Reflects a ready service, not an accepted bind: it stays false between bindService and
     * onServiceConnected.
     */
    public boolean isBound() {
        return disconnectService != null;
    }

    /**
     * release Service
     */
    public void releaseService() {
        // No call is made without a connected service. Remote and permission failures are logged
        // and swallowed, so the caller gets no outcome.
        if (disconnectService == null) {
            PcUtils.logWarning(LOG_TAG, "releaseService: mDisconnectContinuityService is null");
            return;
        }
        try {
            disconnectService.disconnect("com.huawei.desktop.explorer");
            PcUtils.logInfo(LOG_TAG, "release: success");
        } catch (RemoteException remoteException) {
            PcUtils.logInfo(LOG_TAG, "release: occurs exception");
        } catch (SecurityException securityException) {
            PcUtils.logInfo(LOG_TAG, "releaseDisconnectService: interface Unavailable");
        }
    }

    /**
     * Setting true does not bind; setting false unbinds only when backgroundInUse is also false.
     */
    public void setForegroundInUse(boolean foregroundInUse) {
        this.foregroundInUse = foregroundInUse;
        if (!foregroundInUse) {
            stopServiceIfUnused();
        }
    }

    /**
     * Setting true does not bind; setting false unbinds only when foregroundInUse is also false.
     */
    public void setBackgroundInUse(boolean backgroundInUse) {
        this.backgroundInUse = backgroundInUse;
        if (!backgroundInUse) {
            stopServiceIfUnused();
        }
    }

    /**
     * Unbinds regardless of the in-use flags.
     */
    public void unbind() {
        unbindDisconnectService();
    }

    private void stopServiceIfUnused() {
        if (foregroundInUse || backgroundInUse) {
            PcUtils.logWarning(LOG_TAG, "stopServiceConnectOnNotNeed: in use");
            return;
        }
        unbindDisconnectService();
    }

    private void unbindDisconnectService() {
        if (context == null) {
            PcUtils.logWarning(LOG_TAG, "unbindDisconnectService: mContext is null");
            return;
        }
        // bound, not disconnectService, gates the unbind, so a bind still waiting for
        // onServiceConnected is cancelled as well.
        if (!bound) {
            PcUtils.logInfo(LOG_TAG, "unbindDisconnectService: mDisconnectContinuityService is null");
            return;
        }
        PcUtils.logInfo(LOG_TAG, "unbindDisconnectService");
        try {
            // Unregistering first, while the binder is still live; a bind that is still pending
            // has no service yet. A failure here does not stop the unbind.
            if (disconnectService != null) {
                disconnectService.queryType("com.huawei.desktop.explorer");
            }
        } catch (RemoteException remoteException) {
            PcUtils.logInfo(LOG_TAG, "unbindDisconnectService: error in unregisterDisconnectDeviceCallback");
        } catch (SecurityException securityException) {
            PcUtils.logInfo(LOG_TAG, "unbindDisconnectService: interface Unavailable");
        }
        try {
            // State is reset only when unbindService succeeds. If it throws
            // IllegalArgumentException for an unregistered connection, the flags and the service
            // stay as they were.
            context.unbindService(serviceConnection);
            disconnectService = null;
            bound = false;
            binding = false;
        } catch (IllegalArgumentException illegalArgumentException) {
            PcUtils.logInfo(LOG_TAG, "unbindDisconnectService: error in unbindService");
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops result forwarding, but deviceCallback
     * stays registered with the service.
     */
    public void setDisconnectCallback(DisconnectListener disconnectListener) {
        disconnectCallback = disconnectListener;
    }
}

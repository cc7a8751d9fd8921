/*
 * Keeps one shared client that binds to an external collaboration service, holds its remote
 * manager interface, and turns the service's callbacks into listener events.
 * bindPcAssistantService resolves the fixed component and binds. onServiceConnected then stores
 * the manager, registers a DeviceCallback, notifies the listener and reloads the last connected
 * device, and a BinderDeathRecipient rebinds if the binder dies. Status strings from
 * DeviceCallback go through dispatchConnectStatus, which updates currentDevice and the connected
 * flag that the public getters read. The public forwarding methods check the manager first and
 * return -1 or do nothing when it is null. registerListener should run before binding, because the
 * connection callbacks call eventListener directly.
 */
package app.continuity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import helper.outline.text.builder.StringBuilderHelper;
import projection.device.ConnectedDevice;
import device.collaboration.ipc.DeviceCollaborationCallback;
import device.collaboration.ipc.DeviceCollaborationManager;
import task.executor.TaskExecutor;

import com.huawei.filemanager.desktopinstruction.callback.CollaborationDeviceListener;
import com.huawei.filemanager.desktopinstruction.crypto.DeviceBean;
import com.huawei.filemanager.projectionpanel.ServiceRef;
import com.huawei.pcassistant.collaboration.devicecollaboration.model.CollaborationDevice;
import com.huawei.utils.DeviceDataUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.ReportUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/*
Client for the PC Assistant device collaboration service.
*/
public class PcAssistantClient {
    private static final String TAG = "PcAssistantClient";
    /**
     * The one component that bindPcAssistantService and handleBinderDied both target;
     * bindPcAssistantService first checks that it resolves through the package manager.
     */
    private static final ComponentName serviceComponent = new ComponentName("com.huawei.pcassistant", "com.huawei.pcassistant.collaboration.devicecollaboration.service.CollaborationService");
    /**
     * Lock for the inner check in getInstance's double-checked creation.
     */
    private static final Object instanceLock = new Object(); 
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed object.
     */
    private static volatile PcAssistantClient instance; // Singleton instance of PcAssistantClient
    /**
     * Set while a bind request is outstanding and cleared by all four ServiceConnection callbacks
     * and by a failed bind; while it is set, bindPcAssistantService returns true without binding
     * again.
     */
    private boolean binding; 
    /**
     * True from an accepted bindService request until unbindPcAssistantService.
     */
    private boolean bound;
    /**
     * Null until onServiceConnected, and null again after handleBinderDied or
     * unbindPcAssistantService; isServiceBound reports only whether it is set.
     */
    private DeviceCollaborationManager collaborationManager; // Interface of the PC Assistant service
    /**
     * Stored by bindPcAssistantService and reused for unbinding, rebinding after binder death,
     * restarting discovery and event reporting; unbind does nothing while it is null.
     */
    private Context context;
    /**
     * Set by connectDevice, connect success and refreshLastConnectedDevice; cleared by a
     * DISCONNECT status, a posted clear after connect failure, disconnectDevice,
     * clearCollaborationDevice, and a refresh that finds no reported device.
     */
    private CollaborationDevice currentDevice; // device currently connected to
    /**
     * Guards the assignments in registerListener, setVirtualServiceListener and
     * clearVirtualServiceListener.
     */
    private final Object listenerLock = new Object();
    private CollaborationDeviceListener eventListener = null; //Listener for device events
    /**
     * Gets virtual service status changes from onStatusChanged through its service field; while it
     * is null those changes are only logged.
     */
    private ServiceRef virtualServiceListener = null; 
    /**
     * Read through isCollaborationDeviceConnected only when currentDevice is non-null; every
     * onDeviceInfo call clears it before dispatch, and connect success or a restored device sets
     * it.
     */
    private boolean collaborationDeviceConnected = false;
    /**
     * One connection object serves bind, rebind after death and unbind, so unbindService releases
     * whichever of those binds was made with it.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        // Binding death and null binding only reset the pending flag; collaborationManager and the
        // initialized flag stay as they were.
        @Override
        public void onBindingDied(ComponentName name) {
            PcAssistantClient.this.binding = false;
            PcUtils.logWarning(TAG, "connection onBindingDied");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            PcAssistantClient.this.binding = false;
            PcUtils.logWarning(TAG, "connection onNullBinding");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PcUtils.logInfo(TAG, "mConnPcAssistantService onServiceConnected success.");
            // Cleared before the null check, so a null binder still lets a later bind attempt
            // proceed.
            PcAssistantClient.this.binding = false;
            if (service == null) {
                PcUtils.logWarning(TAG, "service is null.");
                return;
            }
            PcAssistantClient.this.collaborationManager = DeviceCollaborationManager.ManagerStub.asInterface(service);
            WirelessProjectionUtils.getInstance().setPcAssistantInitialized(true);
            try {
                // If registerCallback or the two calls after it throw RemoteException, the
                // remaining steps in this block are skipped, but the manager is already stored and
                // the death link below is still set up.
                PcAssistantClient.this.collaborationManager.registerCallback("com.huawei.desktop.explorer", new DeviceCallback());
                PcAssistantClient.this.eventListener.onMessage(2010, "EVENT_TYPE_PC_ASSISTANT_SUBSCRIBE_SUCCESS");
                // getConnectedDeviceInfo now sees the new manager, so currentDevice is rebuilt
                // from what the service reports.
                PcAssistantClient.this.refreshLastConnectedDevice();
            } catch (RemoteException e) {
                PcUtils.logInfo(TAG, "onServiceConnected has remoteException");
            }
            PcUtils.logInfo(TAG, String.format(Locale.ROOT, "onServiceConnected iDeviceCollaborationManager: %s", PcAssistantClient.this.collaborationManager));

            // The recipient keeps the binder so handleBinderDied can unlink this exact recipient
            // before rebinding.
            BinderDeathRecipient deathRecipient = new BinderDeathRecipient(PcAssistantClient.this, service);
            try {
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e2) {
                PcUtils.logError(TAG, "onServiceConnected error");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // collaborationManager is left set here; only handleBinderDied and
            // unbindPcAssistantService clear it.
            PcAssistantClient.this.binding = false;
            WirelessProjectionUtils.getInstance().setPcAssistantInitialized(false);
            PcAssistantClient.this.eventListener.onMessage(3200, "EVENT_TYPE_PC_ASSISTANT_SERVICE_DIED");
            PcUtils.logInfo(TAG, "onServiceDisconnected success.");
        }
    };

    //Handles device callbacks from HUAWEI PC Assistant
    private class DeviceCallback extends DeviceCollaborationCallback.CallbackStub {
        
        DeviceCallback() {

        }

        /**
         * Forwards found devices with event code 3001 only when a listener is registered.
         */
        @Override
        public void onDeviceFound(CollaborationDevice device) {
            if (PcAssistantClient.this.eventListener != null) {
                PcAssistantClient.this.eventListener.onDeviceStateChanged(3001, device);
            }
        }

        @Override
        public void onDeviceLost(CollaborationDevice device) {
            PcUtils.logInfo(TAG, "onDeviceLost");
            PcAssistantClient.this.eventListener.onDeviceStateChanged(3002, device);
        }

        /**
         * Clears the connected flag on every report, null ones included, so the flag is true after
         * this call only if a CONNECT_SUCCESS was just dispatched.
         */
        @Override
        public void onDeviceInfo(String status, CollaborationDevice device) {
            PcAssistantClient.this.setCollaborationDeviceConnectedState(false);
            if (device == null || status == null) {
                PcUtils.logInfo(TAG, "onConnectStatusUpdate : CollaborationDevice or status is null return.");
                return;
            }
            PcUtils.logInfo(TAG, String.format(Locale.ROOT, "onConnectStatusUpdate status = %s", status));
            dispatchConnectStatus(PcAssistantClient.this, status, device);
        }

        /**
         * The payload and data type are ignored; only a log line is written.
         */
        @Override
        public void onDataReceived(CollaborationDevice device, int dataType, byte[] message) {
            PcUtils.logInfo(TAG, "onDataReceive");
        }

        /**
         * Passes serviceType and status unchanged to the registered ServiceRef's service.
         */
        @Override
        public void onStatusChanged(String serviceType, int status) {
            PcUtils.logInfo(TAG, String.format(Locale.ROOT, "onVirtualServiceStatusUpdate serviceType %s direction: %d", serviceType, Integer.valueOf(status)));
            if (PcAssistantClient.this.virtualServiceListener != null) {
                PcAssistantClient.this.virtualServiceListener.service.onVirtualServiceChanged(serviceType, status);
            }
        }
    }

    // Rebinds to the service after its binder died
    static void handleBinderDied(PcAssistantClient pcAssistantClient, IBinder binder, IBinder.DeathRecipient recipient) {
        // A null binder returns before logging. A null manager, for example after
        // unbindPcAssistantService, returns without unlinking or rebinding.
        if (binder == null) {
            return;
        }
        PcUtils.logError(TAG, "binderDied");
        if (pcAssistantClient.collaborationManager == null) {
            PcUtils.logError(TAG, "mCollaborationManager == null, return");
            return;
        }
        // Unlinks, then clears the manager so every forwarding method returns early until
        // reconnection, then binds again with the same connection; onServiceConnected links a
        // fresh recipient. The binding and bound flags are not changed here.
        binder.unlinkToDeath(recipient, 0);
        pcAssistantClient.collaborationManager = null;
        Intent serviceIntent = new Intent();
        serviceIntent.setComponent(serviceComponent);
        pcAssistantClient.context.bindService(serviceIntent, pcAssistantClient.serviceConnection, 65);
    }

    /**
     * Maps status strings to listener calls and state changes. For example, CONNECT_SUCCESS goes
     * to processConnectSuccess, which sets the flag and currentDevice. AUTH_PIN_FAILED does
     * nothing, and any unknown string is only logged.
     */
    private static void dispatchConnectStatus(PcAssistantClient pcAssistantClient, String status, CollaborationDevice device) {
        switch (status) {
            case "AUTH_PIN_INPUT":
                pcAssistantClient.eventListener.onDeviceConnected("AUTH_PIN_INPUT", device);
                return;
            case "CONNECT_SUCCESS":
                pcAssistantClient.processConnectSuccess(device);
                return;
            case "DISCONNECT":
                // When this disconnect follows a connection, discovery restarts instead. The
                // listener is not told and currentDevice is kept.
                if (WirelessProjectionUtils.getInstance().isDisconnectedAfterConnect()) {
                    PcUtils.logInfo(TAG, "isNewSearchTurn, startDiscovery");
                    WirelessProjectionUtils.getInstance().startDiscovery(pcAssistantClient.context);
                    return;
                }
                pcAssistantClient.eventListener.onDeviceStateChanged(3005, device);
                // Cleared after the listener runs, so the listener can still read the disconnected
                // device through getCollaborationDevice.
                pcAssistantClient.currentDevice = null;
                return;
            case "AUTH_PIN_FAILED":
                return;
            case "AUTH_PIN_INPUT_AGAIN":
                pcAssistantClient.eventListener.onDeviceConnected("AUTH_PIN_INPUT_AGAIN", device);
                return;
            case "AUTH_PIN_SUCCESS":
                // Only a statistics event is reported; no listener call is made for PIN success.
                ReportUtils.reportEvent(pcAssistantClient.context, 81, String.format(Locale.ROOT, "{PIN_RESULT:%s,DEVICE_TYPE:%s}", "success", "DV"));
                return;
            case "CONNECT_FAILED":
                pcAssistantClient.processConnectFailed(device);
                return;
            case "CONNECTING":
                pcAssistantClient.eventListener.onDeviceStateChanged(3106, device);
                return;
            case "THERMAL_WARNING":
                pcAssistantClient.eventListener.onDeviceConnected("THERMAL_WARNING", device);
                return;
            default:
                PcUtils.logInfo(TAG, "default");
                return;
        }
    }

    /**
     * Notifies the listener with code 3004 before the clear is posted, then resets the DLNA
     * disconnecting flag.
     */
    private void processConnectFailed(CollaborationDevice collaborationDevice) {
        this.eventListener.onDeviceStateChanged(3004, collaborationDevice);
        // The clear is posted to the main handler, so currentDevice still holds the failed
        // device while the listener runs and until that task executes.
        TaskExecutor.getInstance().getMainHandler().post(() -> this.currentDevice = null);
        WirelessProjectionUtils.getInstance().setDlnaDisconnecting(false);
    }

    /**
     * The flag is set before the listener runs but currentDevice only afterwards. Inside the
     * listener, isCollaborationDeviceConnected therefore depends on what currentDevice already
     * held, such as the device passed to connectDevice.
     */
    private void processConnectSuccess(CollaborationDevice collaborationDevice) {
        setCollaborationDeviceConnectedState(true);
        WirelessProjectionUtils.getInstance().setDlnaDisconnecting(false);
        this.eventListener.onDeviceStateChanged(3003, collaborationDevice);
        this.currentDevice = collaborationDevice;
        collaborationDevice.setDeviceId(collaborationDevice.getDeviceId());
        // Stores a connection record for the device converted by toDesktopInstructionDevice.
        DeviceDataUtils.addOrUpdateConnectionRecord(this.currentDevice.toDesktopInstructionDevice(), 1);
    }

    /**
     * Returns setConfig's result, or -1 when unbound or when the remote call throws. The manager
     * is copied to a local so a concurrent handleBinderDied cannot null it between the check and
     * the call.
     */
    public int switchVirtualService(String virtualServiceCode, int switchStatusCode) {
        int switchResult = -1;
        DeviceCollaborationManager manager = this.collaborationManager;
        if (manager == null) {
            return -1;
        }
        try {
            switchResult = manager.setConfig(virtualServiceCode, switchStatusCode);
            PcUtils.logInfo(TAG, String.format(Locale.ROOT, "switchDeviceVirtualService serviceType: %s direction: %d result: %d", virtualServiceCode, Integer.valueOf(switchStatusCode), Integer.valueOf(switchResult)));
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "switchDeviceVirtualService RemoteException");
        }
        return switchResult;
    }

    /**
     * Same local copy and -1 rules as switchVirtualService, but through connect with the target
     * device id and status; the log reuses the switchDeviceVirtualService label with serviceflags
     * shown as direction.
     */
    public int switchVirtualServiceToDevice(String virtualServiceCode, int serviceflags, String deviceId, boolean status) {
        int switchResult = -1;
        DeviceCollaborationManager manager = this.collaborationManager;
        if (manager == null) {
            return -1;
        }
        try {
            switchResult = manager.connect(virtualServiceCode, serviceflags, deviceId, status);
            PcUtils.logInfo(TAG, String.format(Locale.ROOT, "switchDeviceVirtualService serviceType: %s direction: %d result: %d", virtualServiceCode, Integer.valueOf(serviceflags), Integer.valueOf(switchResult)));
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "switchDeviceVirtualService RemoteException");
        }
        return switchResult;
    }

    /**
     * Needs both a stored context and an accepted bind. Afterwards the manager is null, so
     * forwarding methods do nothing until a new bind connects; currentDevice and the connected
     * flag are kept.
     */
    public void unbindPcAssistantService() {
        PcUtils.logInfo(TAG, "unBindPcAssistantService");
        if (this.context == null) {
            return;
        }
        if (!this.bound) {
            return;
        }
        // Unbinds any accepted bind, including one that is still pending.
        this.context.unbindService(serviceConnection);
        this.bound = false;
        this.binding = false;
        this.collaborationManager = null;
        WirelessProjectionUtils.getInstance().setPcAssistantInitialized(false);
    }

    /**
     * After this, virtual service status changes are only logged.
     */
    public void clearVirtualServiceListener() {
        synchronized (this.listenerLock) {
            this.virtualServiceListener = null;
        }
    }

    /**
     * Asks the service to remove the device. A missing manager or a null device returns silently,
     * and RemoteException is only logged.
     */
    public void cancelPinView(CollaborationDevice collaborationDevice) {
        if (this.collaborationManager == null) {
            return;
        }
        if (collaborationDevice == null) {
            return;
        }
        try {
            PcUtils.logInfo(TAG, String.format(Locale.ROOT, "cancelPinView deviceName = %s", collaborationDevice.getDeviceName()));
            this.collaborationManager.removeDevice(collaborationDevice);
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "cancelPinView RemoteException");
        }
    }

    /**
     * Clears only the local reference; the service is not contacted and the connected flag is
     * unchanged.
     */
    public void clearCollaborationDevice() {
        PcUtils.logInfo(TAG, "clearCollaborationDevice.");
        this.currentDevice = null;
    }

    /**
     * Sets currentDevice before addDevice, so it stays set even when the call throws or returns a
     * failure code. Returns addDevice's result, or -1 when unbound or on RemoteException.
     */
    public int connectDevice(CollaborationDevice collaborationDevice) {
        int ret = -1;
        DeviceCollaborationManager manager = this.collaborationManager;
        if (manager == null) {
            return -1;
        }
        try {
            this.currentDevice = collaborationDevice;
            ret = manager.addDevice(collaborationDevice);
            PcUtils.logInfo(TAG, "connectDevice ret is: " + ret);
            return ret;
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "connectDevice RemoteException");
            return ret;
        }
    }

    /**
     * Sends checkDevice for currentDevice and clears it only after that call returns; on
     * RemoteException the device is kept. The connected flag is not changed here.
     */
    public void disconnectDevice() {
        if (this.collaborationManager == null) {
            return;
        }
        if (this.currentDevice == null) {
            return;
        }
        try {
            PcUtils.logInfo(TAG, "disconnectDevice");
            this.collaborationManager.checkDevice(this.currentDevice);
            this.currentDevice = null;
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "disconnectDevice RemoteException");
        }
    }

    public CollaborationDevice getCollaborationDevice() {
        PcUtils.logInfo(TAG, StringBuilderHelper.newBuilder("getCollabrationDevice mCollabrationDevice = ").append(this.currentDevice).toString());
        return this.currentDevice;
    }

    /**
     * Reads a JSON description from getServiceName and copies each key that is present into a
     * ConnectedDevice. The result is empty when unbound, on RemoteException, or for an empty
     * reply. Malformed JSON or a wrongly typed field still yields a bean holding the fields copied
     * before the error; for example {"DeviceType":3,"Priority":"x"} keeps the type and stops at
     * Priority.
     */
    public Optional<DeviceBean> getConnectedDeviceInfo() {
        PcUtils.logInfo(TAG, "getConnectedDvDeviceInfo in");
        String peerInfo = "";
        DeviceCollaborationManager manager = this.collaborationManager;
        if (manager != null) {
            try {
                peerInfo = manager.getServiceName();
            } catch (RemoteException e) {
                PcUtils.logWarning(TAG, "getConnectedDvDeviceInfo RemoteException");
            }
        } else {
            PcUtils.logWarning(TAG, "getConnectedDvDeviceInfo mCollaborationManager is null");
        }
        // TextUtils.isEmpty also treats a null reply as empty.
        if (TextUtils.isEmpty(peerInfo)) {
            PcUtils.logInfo(TAG, "getConnectedDvDevice: info is empty");
            return Optional.empty();
        }
        ConnectedDevice devInfo = new ConnectedDevice();
        try {
            JSONObject objectInfo = new JSONObject(peerInfo);
            if (objectInfo.has("Capability")) {
                devInfo.setSubtype(objectInfo.getInt("Capability"));
            }
            if (objectInfo.has("DeviceAddress")) {
                devInfo.setAddress(objectInfo.getString("DeviceAddress"));
            }
            if (objectInfo.has("DeviceId")) {
                devInfo.setDeviceId(objectInfo.getString("DeviceId"));
            }
            if (objectInfo.has("DeviceName")) {
                devInfo.setDeviceName(objectInfo.getString("DeviceName"));
            }
            if (objectInfo.has("DeviceType")) {
                devInfo.setType(objectInfo.getInt("DeviceType"));
            }
            if (objectInfo.has("Priority")) {
                devInfo.setPriority(objectInfo.getInt("Priority"));
            }
            if (objectInfo.has("ConnectedTime")) {
                devInfo.setConnectedTime(objectInfo.getLong("ConnectedTime"));
            }
            return Optional.of(devInfo.toInfo());
        } catch (JSONException e) {
            PcUtils.logWarning(TAG, "getConnectedDvDevice: JSONException");
        }
        return Optional.of(devInfo.toInfo());
    }

    /**
     * Returns an empty string rather than null when no device is held.
     */
    public String getTargetDeviceId() {
        if (this.currentDevice == null) {
            return "";
        }
        PcUtils.logInfo(TAG, String.format(Locale.ROOT, "getTargetDevIndication: deviceId = %s", this.currentDevice.getDeviceId()));
        return this.currentDevice.getDeviceId();
    }

    /**
     * Stores the context and refreshes currentDevice before the pending check. With no manager
     * yet, the refresh finds no info and clears currentDevice. A pending bind makes this return
     * true without binding again. Otherwise it binds only when the component resolves, and any
     * failure clears the pending flag and calls onPcAssistantBindFailed.
     */
    public boolean bindPcAssistantService(Context context) {
        boolean bindResult = false;
        if (context == null) {
            PcUtils.logInfo(TAG, "context is null");
            return false;
        }
        this.context = context;
        PcAssistantClient.this.refreshLastConnectedDevice();
        if (this.binding) {
            return true;
        }
        ComponentName deviceCollaborationServiceComponent = serviceComponent;
        ServiceConnection serviceConnection = this.serviceConnection;
        Context contextToUse = this.context;
        // Check whether the service exists
        boolean serviceExit = false;
        if (contextToUse == null || deviceCollaborationServiceComponent == null) {
            PcUtils.logWarning(TAG, "isServiceExit: context or componentName is null");
        } else {
            // resolveService returns null when no installed service matches the component.
            serviceExit = contextToUse.getPackageManager().resolveService(new Intent().setComponent(deviceCollaborationServiceComponent), 65536) != null;
            if (!serviceExit) {
                PcUtils.logInfo(TAG, StringBuilderHelper.newBuilder("Service not Exit: ").append(deviceCollaborationServiceComponent.getClassName()).toString());
            }
        }
        if (!serviceExit) {
            PcUtils.logInfo(TAG, "bindService: mContext is null or service not exit.");
        } else {
            this.binding = true;
            Intent serviceIntent = new Intent();
            serviceIntent.setComponent(deviceCollaborationServiceComponent);
            bindResult = this.context.bindService(serviceIntent, serviceConnection, 65);
            // Stays true once any bind has been accepted, so a later unbind releases it.
            this.bound = this.bound || bindResult;
        }
        // Reached both when the component did not resolve and when bindService refused.
        if (!bindResult) {
            this.binding = false;
            WirelessProjectionUtils.getInstance().onPcAssistantBindFailed();
        }
        return bindResult;
    }

    /**
     * Returns false without logging when no device is held. Otherwise it returns the flag, which
     * refreshLastConnectedDevice can set without any CONNECT_SUCCESS.
     */
    public boolean isCollaborationDeviceConnected() {
        if (this.currentDevice == null) {
            return false;
        }
        PcUtils.logInfo(TAG, String.format(Locale.ROOT, "isCollaborationDeviceConnected = %b", Boolean.valueOf(this.collaborationDeviceConnected)));
        return this.collaborationDeviceConnected;
    }

    /**
     * A null argument is logged and ignored, so the previous listener stays registered.
     */
    public void registerListener(CollaborationDeviceListener CollaborationDeviceListener) {
        synchronized (this.listenerLock) {
            if (CollaborationDeviceListener == null) {
                PcUtils.logWarning(TAG, "eventListener is null");
            } else {
                this.eventListener = CollaborationDeviceListener;
            }
        }
    }

    /**
     * Differs from bound: a bind can be accepted before onServiceConnected sets the manager, and
     * the manager can be cleared after a binder death while bound stays true.
     */
    public boolean isServiceBound() {
        return this.collaborationManager != null;
    }

    /**
     * Forwards the value to setMode; when unbound or when the call fails, the problem is only
     * logged.
     */
    public void notifyConnectionStatuses(int connectionStatuses) {
        try {
            DeviceCollaborationManager manager = this.collaborationManager;
            if (manager == null) {
                PcUtils.logWarning(TAG, "mCollaborationManager == null, return");
            } else {
                manager.setMode(connectionStatuses);
            }
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "Failed to notify all connection statuses.");
        }
    }

    public void setVirtualServiceListener(ServiceRef ServiceRef) {
        synchronized (this.listenerLock) {
            this.virtualServiceListener = ServiceRef;
        }
    }

    public void setCollaborationDeviceConnectedState(boolean connectedState) {
        PcUtils.logInfo(TAG, String.format(Locale.ROOT, "setCollaborationDeviceConnectedState = %b", Boolean.valueOf(connectedState)));
        this.collaborationDeviceConnected = connectedState;
    }

    /**
     * Sends the device and the user-entered PIN to startCollaboration; the result reaches callers
     * only through later status callbacks.
     */
    public void setInputPinCode(CollaborationDevice collaborationDevice, String pinCode) {
        if (this.collaborationManager == null) {
            return;
        }
        try {
            PcUtils.logInfo(TAG, "setInputPinCode");
            this.collaborationManager.startCollaboration(collaborationDevice, pinCode);
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "setInputPinCode RemoteException");
        }
    }

    /**
     * Makes the remote getVersion call when bound; RemoteException is only logged.
     */
    public void startDiscovery() {
        if (this.collaborationManager == null) {
            return;
        }
        try {
            PcUtils.logInfo(TAG, "startDiscovery");
            this.collaborationManager.getVersion();
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "startDiscovery RemoteException");
        }
    }

    /**
     * Makes the remote getStatus call when bound; RemoteException is only logged.
     */
    public void stopDiscovery() {
        if (this.collaborationManager == null) {
            return;
        }
        try {
            PcUtils.logInfo(TAG, "stopDiscovery");
            this.collaborationManager.getStatus();
        } catch (RemoteException e) {
            PcUtils.logError(TAG, "stopDiscovery RemoteException");
        }
    }

    /**
     * The outer check skips locking once the instance exists; the inner check under instanceLock
     * stops two racing threads from each constructing one.
     */
    public static PcAssistantClient getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new PcAssistantClient();
                }
            }
        }
        return instance;
    }

    /**
     * With no reported device, currentDevice is cleared but the connected flag is left unchanged.
     * A reported bean of type 3 rebuilds currentDevice with its address as device id and its name,
     * and sets the flag to true. Any other type leaves both as they were.
     */
    private void refreshLastConnectedDevice() {
        Optional<DeviceBean> connectedDevice = PcAssistantClient.this.getConnectedDeviceInfo();
        if(!connectedDevice.isPresent()) {
            PcUtils.logInfo(TAG, "clearCollaborationDevice.");
            PcAssistantClient.this.currentDevice = null;
        } else {
            PcUtils.logInfo(TAG, "lastConnectDevice isPresent");
            if(connectedDevice.get().getDevType() == 3) {
                String lastConnectDeviceId = connectedDevice.get().getDevAddress();
                String lastConnectDeviceName = connectedDevice.get().getDevName();
                PcAssistantClient.this.currentDevice = new CollaborationDevice();
                PcAssistantClient.this.currentDevice.setDeviceId(lastConnectDeviceId);
                PcAssistantClient.this.currentDevice.setDeviceName(lastConnectDeviceName);
                PcAssistantClient.this.currentDevice.setDeviceType(3);
                PcAssistantClient.this.setCollaborationDeviceConnectedState(true);
            }
        }
    }

}

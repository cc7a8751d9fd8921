/*
 * Keeps the list of discovered projection devices and the local connect state, and turns callbacks
 * from the shared WirelessProjectionUtils instance into Handler messages whose what codes the
 * handler's owner reads. The constructor registers this object as that instance's callback and
 * creates the executor. stopDisplayService undoes both, so it must be the last call. List
 * additions, removals and connection updates run on the executor and send what 4. connectDevice
 * fills pendingDevice, connectedDevice and the connecting flag; the result callbacks later settle
 * them into connectedDevice or failedDevice, which onDeviceAdded reads to mark newly found
 * devices.
 */
package com.huawei.projection.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.huawei.android.airsharing.api.AuthRequestEvent;
import com.huawei.android.airsharing.api.ConnectionStatusEvent;
import com.huawei.android.airsharing.api.ProjectionDevice;
import com.huawei.filemanager.desktopinstruction.adapters.WirelessDeviceListAdapter;
import com.huawei.filemanager.desktopinstruction.callback.CastConnectionListener;
import com.huawei.filemanager.desktopinstruction.callback.StateListener;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.DeviceDataUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.ReportUtils;
import com.huawei.utils.WirelessProjectionUtils;

import projection.device.ProjectionDeviceData;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * DeviceList Business
 */
public class DeviceListBussness implements CastConnectionListener, StateListener {

    private static final String TAG = "DeviceListBussness";
    private Context context;
    /**
     * Written by tasks on the executor while other threads read it through getDeviceList and the
     * adapter; CopyOnWriteArrayList lets readers iterate a snapshot without
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ProjectionDeviceData> deviceList;
    private WirelessProjectionUtils wirelessUtils;
    private WirelessDeviceListAdapter deviceAdapter;
    /**
     * Every notification to the UI side goes through this handler as a message whose what code its
     * owner interprets.
     */
    private Handler handler = null;

    /**
     * Set by connectDevice before the outcome is known and cleared on failure or disconnect;
     * getConnectedDevice falls back to the utils devices only while this is null.
     */
    private ProjectionDeviceData connectedDevice = null;
    /**
     * Last device whose connection failed; onDeviceAdded gives a rediscovered device with the same
     * address event id 3004.
     */
    private ProjectionDeviceData failedDevice = null;
    /**
     * Non-null from connectDevice until a result, a failure event or disconnectDevice clears it;
     * isConnecting is defined by this field alone.
     */
    private ProjectionDeviceData pendingDevice = null;
    /**
     * Example: a connect started at 1000 ms whose result arrives at 3500 ms reports a duration of
     * 2500 ms.
     */
    private long connectStartTime = 0L;
    /**
     * Kept apart from pendingDevice because onCollaborationDeviceStatus clears pendingDevice
     * before it checks whether the attempt was started here.
     */
    private boolean connecting = false;
    private ExecutorService executor;

    /**
     * Must be paired with stopDisplayService, which clears the callback registered here and shuts
     * down the executor created here.
     */
    public DeviceListBussness(Handler handler, WirelessDeviceListAdapter adapter, Context context) {
        this.handler = handler;
        this.deviceAdapter = adapter;
        this.context = context;
        this.deviceList = new CopyOnWriteArrayList<>();
        this.wirelessUtils = WirelessProjectionUtils.getInstance();

        wirelessUtils.setBussnessCallback(this);

        executor = PcUtils.newSingleThreadPool(TAG);
    }

    /**
     * Runs on the caller's thread and sends what 4 only when DeviceDataUtils reports an entry was
     * removed, so removing an absent device posts nothing.
     */
    private void removeDeviceFromList(ProjectionDeviceData data) {
        if (DeviceDataUtils.removeDevice(deviceList, data)) {
            Message msg = handler.obtainMessage();
            msg.what = 4;
            handler.sendMessage(msg);
        }
    }

    /**
     * Queues the update on the executor and sends what 4 after it, whether or not any entry
     * changed.
     */
    private void executorService(ProjectionDeviceData data) {
        executor.execute(() -> {
            DeviceDataUtils.updateItemConnection(deviceList, data, this.context);
            Message msg = handler.obtainMessage();
            msg.what = 4;
            handler.sendMessage(msg);
        });
    }

    /**
     * Used for a failed result from onCollaborationDeviceStatus.
     */
    private void handleConnectFailed(ProjectionDeviceData data) {
        this.failedDevice = data;
        this.connectedDevice = null;
        // State fields are set before posting, so the message built on the handler thread already
        // sees the new connected or failed device. Device type 16 sends what 2 with a device type.
        // Every other type sends what 2 with only the name.
        this.handler.post(() -> {
            Message errorMsg = this.handler.obtainMessage();
            if (data.getDeviceType() == 16) {
                errorMsg.what = 2;
                Bundle errorData = new Bundle();
                errorData.putString("device_name", data.getDevName());
                errorData.putInt("device_type", 7);
                errorMsg.setData(errorData);
                this.handler.sendMessage(errorMsg);
            } else {
                errorMsg.what = 2;
                Bundle errorData = new Bundle();
                errorData.putString("device_name", data.getDevName());
                errorMsg.setData(errorData);
                this.handler.sendMessage(errorMsg);
            }
        });
    }

    /**
     * Mirrors handleConnectFailed: the state fields change at once, and the what 3 message
     * carrying the name and device type 7 is built later on the handler thread.
     */
    private void handleConnectSuccess(ProjectionDeviceData data) {
        this.connectedDevice = data;
        this.failedDevice = null;
        this.handler.post(() -> {
            Message succMsg = this.handler.obtainMessage();
            succMsg.what = 3;
            Bundle succData = new Bundle();
            succData.putString("device_name", data.getDevName());
            succData.putInt("device_type", 7);
            succMsg.setData(succData);
            this.handler.sendMessage(succMsg);
        });
    }

    /**
     * Same work as executorService, but done on the calling thread, so the list is updated before
     * this returns.
     */
    private void updateDeviceList(ProjectionDeviceData data) {
        DeviceDataUtils.updateItemConnection(this.deviceList, data, this.context);
        Message msg = this.handler.obtainMessage();
        msg.what = 4;
        this.handler.sendMessage(msg);
    }

    /**
     * Unlike handleConnectFailed, this sends at once from the caller's thread and leaves the state
     * fields alone. Device type 16 gets what 8 with type 7, and any other type gets what 2 with
     * the name only.
     */
    private void notifyConnectFailed(ProjectionDeviceData data) {
        Message msg = this.handler.obtainMessage();
        if (data.getDeviceType() == 16) {
            msg.what = 8;
            Bundle errorData = new Bundle();
            errorData.putString("device_name", data.getDevName());
            errorData.putInt("device_type", 7);
            msg.setData(errorData);
            this.handler.sendMessage(msg);
        } else {
            msg.what = 2;
            Bundle failedData = new Bundle();
            failedData.putString("device_name", data.getDevName());
            msg.setData(failedData);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Same message as handleConnectSuccess, but sent at once and without changing connectedDevice
     * or failedDevice.
     */
    private void notifyConnectSuccess(ProjectionDeviceData data) {
        Message succMsg = this.handler.obtainMessage();
        succMsg.what = 3;
        Bundle succData = new Bundle();
        succData.putString("device_name", data.getDevName());
        succData.putInt("device_type", 7);
        succMsg.setData(succData);
        this.handler.sendMessage(succMsg);
    }

    /**
     * Sends what 4 only when DeviceDataUtils reports the device as added, so a duplicate it
     * rejects posts nothing.
     */
    private void addDeviceToList(ProjectionDeviceData data) {
        if (DeviceDataUtils.addDevice(deviceList, data, context)) {
            Message msg = handler.obtainMessage();
            msg.what = 4;
            handler.sendMessage(msg);
        }
    }

    /**
     * Resets the utils' disconnect and DLNA flags and empties both the list and the adapter, so
     * devices from an earlier scan do not linger. DLNA mode then rebuilds through onCancel; other
     * modes start scan and discovery. isHideOther is only logged.
     */
    public void startSearch(boolean isHideOther) {
        PcUtils.logInfo(TAG, String.format(Locale.ROOT, "startSearch, isHideOther: %b", isHideOther));
        wirelessUtils.setDisconnecting(false);
        wirelessUtils.setConnectingDlna(false);
        wirelessUtils.setDlnaDisconnecting(false);
        if (deviceList != null) {
            deviceList.clear();
        }
        if (deviceAdapter != null) {
            deviceAdapter.clearDevices();
        }
        if (wirelessUtils.isDlnaMode()) {
            onCancel();
        } else {
            wirelessUtils.startScanDevice(context);
            wirelessUtils.startDiscovery(context);
        }
    }

    public void stopDisplayService() {
        // The global setting counts as open only when it equals 1; an absent setting reads as 0.
        boolean isOpen = Settings.Global.getInt(
                context.getContentResolver(), "wireless_projection_state", 0)
                == 1;
        PcUtils.logInfo(TAG, "stopDisplayService with isOpen = " + isOpen);

        // Cleared before the executor shuts down, because after shutdown an ExecutorService
        // accepts no new tasks such as the ones onDeviceAdded and onDeviceRemoved submit.
        wirelessUtils.setBussnessCallback(null);
        // ThreadPool destroy
        executor.shutdown();
        try {
            // Allows queued list updates up to 800 ms to finish before shutdownNow interrupts
            // whatever remains. An interrupt while waiting skips straight to shutdownNow.
            if (!executor.awaitTermination(800L, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
        // Projection is stopped only when the global state is not open and no stream is connected,
        // so a running stream outlives this call.
        if (!isOpen && !wirelessUtils.isStreamConnected()) {
            wirelessUtils.onWirelessProjectionStop();
        }
    }

    @Override
    public void onConnecting() {
        PcUtils.logInfo(TAG, "onDeviceScanFinish");

        // A stream device being connected triggers a fresh search; startSearch clears the list
        // before scanning again.
        wirelessUtils.stopScanDvDevice();
        // 投屏后主动重扫一次
        if (hasStreamDeviceConnected()) {
            startSearch(true);
        }
    }

    @Override
    public void onDisconnected() {
        // Discovery restarts after a disconnect so the list refills.
        wirelessUtils.startDiscovery(context);
    }

    @Override
    public void onCollaborationDeviceStatus(ProjectionDeviceData deviceData, boolean connectStatus) {
        // A null result returns before any state is touched, so a pending connect stays pending.
        if (deviceData == null) {
            PcUtils.logWarning(TAG, "onDeviceConnReturn data is null, return.");
            return;
        } else {
            PcUtils.logInfo(TAG,
                    String.format(
                            Locale.ROOT, "Discovery connection for DFX connect stop ConnectStatus = %b, data: %s",
                            connectStatus, deviceData));
        }

        // Scans stop, and the DLNA connecting flag and pendingDevice are cleared for every result,
        // including failures that are then not shown.
        wirelessUtils.stopScanDevices();
        wirelessUtils.setConnectingDlna(false);
        pendingDevice = null;

        // a failure for a connection not started here is not shown
        if (!connectStatus && !connecting) {
            PcUtils.logInfo(TAG, "other connect failed, not Show Failed Message.");
            return;
        }

        // Cleared before dispatch. Example: connect, a failure arrives and is shown, then a second
        // failure for the same attempt finds connecting false and returns above.
        connecting = false;

        if (connectStatus) {
            handleConnectSuccess(deviceData);
        } else {
            handleConnectFailed(deviceData);
        }

        // 直接更新对应设备的状态
        executorService(deviceData);

        // 上报投屏结果
        long duration = System.currentTimeMillis() - connectStartTime;
        // DLNA mode reports only the duration and the result; other modes also report the device
        // with code 79.
        if (wirelessUtils.isDlnaMode()) {
            ReportUtils.reportDlnaConnectResult(context, duration, connectStatus);
        } else {
            ReportUtils.reportConnectResult(context, deviceData, duration, connectStatus, 79);
        }
    }

    @Override
    public void changeShowingMessage(ConnectionStatusEvent event) {
        // Null events are ignored. Exception reason 1 sends what 21, and any other reason sends
        // what 4.
        if (event != null) {
            Message msg = handler.obtainMessage();
            if (event.getExceptionReason() == 1) {
                msg.what = 21;
            } else {
                msg.what = 4;
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onConnected() {
        // Scanning restarts once a connection is made.
        wirelessUtils.startScanDevice(context);
    }

    @Override
    public void onRetry() {
        PcUtils.logInfo(TAG, "Discovery connection for DFX disconnect abnormally");
        // What 19 is posted only while a connect is pending or a device is held as connected;
        // otherwise the abnormal disconnect passes silently.
        if (isConnecting() || connectedDevice != null) {
            handler.post(() -> {
                Message msg = handler.obtainMessage();
                msg.what = 19;
                handler.sendMessage(msg);
            });
        }
    }

    @Override
    public void onStart() {
        // Both clients are initialised here; disconnectDevice and onCancel call the same inits
        // again before use.
        wirelessUtils.initPcAssistantClient();
        wirelessUtils.initPlayerClient();
    }

    @Override
    public void onStop() {
        // Disconnects through the utils directly, without clearing connectedDevice or
        // pendingDevice the way disconnectDevice does.
        wirelessUtils.disconnectDevice();
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void onAuthRequest(AuthRequestEvent event) {
        // The event and its device must be non-null, since both are dereferenced. What 13 carries
        // the name, device type 7 and the event's auth type.
        PcUtils.logInfo(TAG, "onCastPlusReady in");
        Message authMsg = this.handler.obtainMessage();
        authMsg.what = 13;
        Bundle data = new Bundle();
        data.putString("device_name", event.getDevice().getDeviceName());
        data.putInt("device_type", 7);
        data.putInt("input_auth_code", event.getAuthType());
        authMsg.setData(data);
        this.handler.sendMessage(authMsg);
    }

    @Override
    public void onCancel() {
        // Short-circuit order means isPlayerInitialized is checked only when initPlayerClient
        // returns true; if either fails, nothing is sent.
        if (!wirelessUtils.initPlayerClient() || !wirelessUtils.isPlayerInitialized()) {
            PcUtils.logWarning(TAG, "startScanDlnaDeviceByAirsharing without init PlayerClient");
            return;
        }
        // With a stream connected, a copy of the current device with event id 3003 and priority 0
        // is shown and what 17 is sent. Otherwise what 18 is sent and a DLNA scan starts.
        if (hasStreamDeviceConnected()) {
            PcUtils.logInfo(TAG, "startScanDlnaDeviceByAirsharing with dlna device connected");
            ProjectionDeviceData connDevice = wirelessUtils.getCurrentDevice();
            // A connected stream with no current device returns without sending either what 17 or
            // what 18.
            if (connDevice == null) {
                return;
            }
            PcUtils.logInfo(TAG, "startScanDlnaDeviceByAirsharing with dlna device connected");
            ProjectionDeviceData deviceData = new ProjectionDeviceData(
                    3003,
                    connDevice.getDevName(),
                    connDevice.getDevAdr(),
                    0,
                    connDevice.getCapability());
            deviceData.updateEventId();
            // Added on the calling thread, not the executor, and pushed to the adapter directly
            // rather than through a what 4 message.
            deviceList.add(deviceData);
            deviceAdapter.setDevices(deviceList);
            deviceAdapter.notifyDataSetChanged();

            Message msg = handler.obtainMessage();
            msg.what = 17;
            handler.sendMessage(msg);
        } else {
            PcUtils.logInfo(TAG, "startScanDlnaDeviceByAirsharing with dlna device not connected");
            Message msg = handler.obtainMessage();
            msg.what = 18;
            handler.sendMessage(msg);
            wirelessUtils.startDlnaScan();
        }
    }

    /**
     * Connect the device
     */
    public boolean connectDevice(ProjectionDeviceData deviceData) {
        PcUtils.logInfo(TAG,
                String.format(Locale.ROOT, "connect device, deviceId : %s", Utils.maskString(deviceData.getDevId())));
        // connectedDevice is set before the outcome, so onRetry, disconnectDevice and
        // getConnectedDevice treat the target as connected while the attempt runs; failure paths
        // reset it to null.
        pendingDevice = deviceData;
        connectedDevice = deviceData;
        failedDevice = null;
        connecting = true;

        // Drops any queued what 105 message before the new attempt starts.
        Utils.removeMessageIfPresent(handler, 105);
        connectStartTime = System.currentTimeMillis();

        // 上报投屏入口
        ReportUtils.reportConnectStart(context, deviceData, 52);

        // connect device
        boolean ret;
        // The return value is that of whichever utils connect call matches the current mode; the
        // outcome arrives later through the callbacks.
        if (wirelessUtils.isDlnaMode()) {
            ret = wirelessUtils.connectDlnaDevice(deviceData);
        } else {
            ret = wirelessUtils.connectDevice(deviceData);
        }
        return ret;
    }

    /**
     * disconnect the device
     */
    public void disconnectDevice() {
        PcUtils.logInfo(TAG, "disconnect device");

        boolean hasDisplayDevice = wirelessUtils.isDisplayDeviceConnected(context);

        // A connection reported by the Utils check also counts as a display device.
        if (!hasDisplayDevice && Utils.isWeLinkConnected()) {
            hasDisplayDevice = true;
        }

        // mark disconnecting only when a display device is connected or a connection is in progress
        if (hasDisplayDevice || connectedDevice != null || isConnecting()) {
            wirelessUtils.setDisconnecting(true);
            wirelessUtils.setDisconnectInterface(this);
        }
        // Local state is cleared even when the utils disconnect below is skipped.
        connectedDevice = null;
        pendingDevice = null;

        boolean isInitPcAssistant = wirelessUtils.initPcAssistantClient();
        boolean isInitPlayerClient = wirelessUtils.initPlayerClient();
        PcUtils.logInfo(TAG,
                "disconnect isInitPcAssistant = " + isInitPcAssistant + " isInitPlayerClient = " + isInitPlayerClient);
        // The utils disconnect is requested only when both clients initialise; the
        // non-short-circuit & still reads both stored results.
        if ((isInitPcAssistant & isInitPlayerClient)) {
            wirelessUtils.disconnectDevice();
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see changes made later on the executor.
     */
    public List<ProjectionDeviceData> getDeviceList() {
        return deviceList;
    }

    /**
     * If there are displayed devices connected.
     */
    public boolean hasDeviceConnected() {
        if (wirelessUtils != null) {
            return wirelessUtils.isDisplayDeviceConnected(context);
        } else {
            PcUtils.logInfo(TAG, "hasDeviceConnected: mWirelessProjectionUtils is null");
            return false;
        }
    }

    @Override
    public void onCastPlusConnectFail(ConnectionStatusEvent event) {
        // Null events are ignored, and an event without a device returns after logging, leaving
        // state unchanged.
        if (event != null) {
            PcUtils.logDebug(TAG,
                    String.format(
                            Locale.ROOT, "onConnectFail in, reason = %d",
                            event.getExceptionReason()));
            if (event.getDevice() == null) {
                PcUtils.logDebug(TAG, "onConnectFail in, Device == null");
                return;
            }
            ProjectionDevice device = event.getDevice();
            // Rebuilt from the event's device so that a later onDeviceAdded with the same address
            // is marked 3004. The pending and connected state is cleared.
            failedDevice = new ProjectionDeviceData(event.getEventId(), device.getDeviceName(),
                    device.getIndication(), device.getPriority(), device.getCapability());
            connectedDevice = null;
            pendingDevice = null;

            Message msg = handler.obtainMessage();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", device.getDeviceName());
            bundle.putInt("device_type", 7);
            bundle.putInt("connect_fail_reason", event.getExceptionReason());
            msg.setData(bundle);
            handler.sendMessage(msg);
            // Only reasons 2 and 3 are also reported as a failure with code 81; every other reason
            // just sends what 2.
            if (event.getExceptionReason() == 3
                    || event.getExceptionReason() == 2) {
                ReportUtils.reportConnectEvent(context, "tv_castplus", "fail", 81);
            }
        }
    }

    @Override
    public void onCollaborationDeviceReady(ProjectionDeviceData deviceData) {
        if (deviceData == null) {
            return;
        }
        PcUtils.logDebug(TAG, "onCollaborationDeviceReady in");
        // Same what 13 message as onAuthRequest, except the auth code is fixed at 2.
        Message authMsg = handler.obtainMessage();
        authMsg.what = 13;
        Bundle data = new Bundle();
        data.putString("device_name", deviceData.getDevName());
        data.putInt("device_type", 7);
        data.putInt("input_auth_code", 2);
        authMsg.setData(data);
        handler.sendMessage(authMsg);
    }

    @Override
    public void onDeviceAdded(ProjectionDeviceData data) {
        PcUtils.logInfo(TAG, "onDeviceAdded in...");
        if (data == null) {
            PcUtils.logInfo(TAG, "data is null");
            return;
        } else {
            PcUtils.logInfo(TAG,
                    String.format(
                            Locale.ROOT,
                            "Discovery connection for DFX get device DeviceName = %s "
                                    + "DeviceType = %s",
                            Utils.maskString(data.getDevName()),
                            data.getDeviceType()));
        }

        // the found device is the current projection target
        String connDeviceId = wirelessUtils != null ? wirelessUtils.getTargetDeviceIndication() : "";
        // The target branch runs only when the found address equals the utils' target indication,
        // and it always resets the priority to 0.
        if (PcUtils.isSameValue(connDeviceId, data.getDevAdr())) {
            // Connected and not in DLNA mode: the found object is given a fresh event id and
            // becomes connectedDevice. Connecting and not in DLNA mode: event id 10000. Otherwise
            // it is left as a new device.
            if (hasDeviceConnected() && !wirelessUtils.isDlnaMode()) {
                // 已连接状态下的发现，设备添加以connecteddevice为准
                data.updateEventId();
                connectedDevice = data;
            } else if (isConnecting() && !wirelessUtils.isDlnaMode()) {
                data.setEventId(10000);
            } else {
                PcUtils.logInfo(TAG, "device add as new device");
            }
            data.setPriority(0);
        }

        // the found device is the one that failed to connect
        if (failedDevice != null && PcUtils.isSameValue(failedDevice.getDevAdr(), data.getDevAdr())) {
            // Checked after the target branch, so a device that is both the connect target and the
            // failed device ends with 3004, overriding 10000.
            data.setEventId(3004);
        }
        final ProjectionDeviceData device = data;
        // Added through the executor; what 4 is sent only when DeviceDataUtils reports the device
        // as new.
        executor.execute(() -> {
            if (DeviceDataUtils.addDevice(deviceList, device, context)) {
                Message msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onDeviceRemoved(ProjectionDeviceData data) {
        // Removals go through the same executor as additions, and what 4 is sent only on an actual
        // removal.
        executor.execute(() -> {
            if (DeviceDataUtils.removeDevice(deviceList, data)) {
                Message msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onDmsdpAuthFail(ProjectionDeviceData deviceData) {
        // Null devices are ignored. The failure reason is fixed at 3, and unlike
        // onCastPlusConnectFail no state field changes.
        if (deviceData != null) {
            PcUtils.logDebug(TAG,
                    String.format(Locale.ROOT, "onDmsdpAuthFail, device = %s", deviceData.getDevName()));
            Message msg = handler.obtainMessage();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", deviceData.getDevName());
            bundle.putInt("device_type", 7);
            bundle.putInt("connect_fail_reason", 3);
            msg.setData(bundle);
            handler.sendMessage(msg);
            // DV 回调上报
            ReportUtils.reportConnectEvent(context, "tv_dv", "fail", 81);
        }
    }

    /**
     * is device Connecting
     */
    public boolean isConnecting() {
        // verifyCompatibility does not clear pendingDevice, so this stays true after that failure
        // until a result or a disconnect.
        return pendingDevice != null;
    }

    /**
     * has Stream Device Connected
     */
    public boolean hasStreamDeviceConnected() {
        if (wirelessUtils != null) {
            PcUtils.logInfo(TAG,
                    "hasStreamDeviceConnected: " + wirelessUtils.isStreamConnected());
            return wirelessUtils.isStreamConnected();
        } else {
            PcUtils.logInfo(TAG, "hasStreamDeviceConnected: mWirelessProjectionUtils is null");
            return false;
        }
    }

    /**
     * 恢复已连接设备的状态
     */
    public void initConnectState() {
        // Only fills connectedDevice; when the field is already set, getConnectedDevice returns it
        // unchanged.
        if (this.hasDeviceConnected() || this.hasStreamDeviceConnected()) {
            PcUtils.logInfo(TAG, "initConnectState is connected");
            connectedDevice = getConnectedDevice();
        }
    }

    /**
     * Returns the connected device, falling back to the PC assistant device and then the target device
     */
    public ProjectionDeviceData getConnectedDevice() {
        if (connectedDevice != null) {
            return connectedDevice;
        }

        // Order is the PC assistant device, then the target device, then null. orElse evaluates
        // getTargetDevice even when the first Optional has a value.
        return wirelessUtils
                .getPcAssistantDevice()
                .orElse(wirelessUtils.getTargetDevice()
                        .orElse(null)
                );
    }

    /**
     * Compatibility validation
     *
     * @param event event
     */
    @Override
    public void verifyCompatibility(ConnectionStatusEvent event) {
        if (event != null) {
            // The event's device must be non-null. failedDevice is rebuilt and connectedDevice
            // cleared, but pendingDevice is left, so isConnecting keeps its value.
            ProjectionDevice device = event.getDevice();
            PcUtils.logInfo(TAG, "verifyCompatibility mCauseReason =" + event.getExceptionReason());
            failedDevice = new ProjectionDeviceData(event.getEventId(), device.getDeviceName(),
                    device.getIndication(), device.getPriority(), device.getCapability());
            connectedDevice = null;
            Message msg = handler.obtainMessage();
            msg.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("device_name", device.getDeviceName());
            bundle.putInt("device_type", 7);
            bundle.putInt("connect_fail_reason", event.getExceptionReason());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
}

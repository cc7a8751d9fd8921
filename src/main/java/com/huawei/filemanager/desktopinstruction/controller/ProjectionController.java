/*
 * Keeps the wireless projection device list and the connection state in step with callbacks from
 * the WirelessProjectionUtils singleton, and mirrors them onto the EasyProjection view and the
 * device list adapter. Scan and connect requests go from the view through startSearching and
 * connectDevice to the manager, which answers through the CastConnectionListener and StateListener
 * methods. Changes to the list run as tasks on executor, and view updates are posted to handler.
 * The fields connectedDevice, connectingDevice and failedDevice decide how a newly discovered
 * device is merged, and add and remove events are ignored while connectingDevice is set.
 * stopDisplayService shuts the executor down, so any later call that submits a task to it would be
 * rejected.
 */
package com.huawei.filemanager.desktopinstruction.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import androidx.activity.CommonUtils;

import projection.device.ProjectionDeviceData;

import com.huawei.android.airsharing.api.AuthRequestEvent;
import com.huawei.android.airsharing.api.ConnectionStatusEvent;
import com.huawei.android.airsharing.api.ProjectionDevice;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.EasyProjection;
import com.huawei.filemanager.desktopinstruction.PCHelpHowToConnectWirelessActivity;
import com.huawei.filemanager.desktopinstruction.adapters.WirelessDeviceListAdapter;
import com.huawei.filemanager.desktopinstruction.callback.CastConnectionListener;
import com.huawei.filemanager.desktopinstruction.callback.StateListener;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.utils.WirelessProjectionUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.DeviceDataUtils;
import com.huawei.utils.ReportUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ProjectionController
 *
 */
public class ProjectionController implements
        CastConnectionListener,
        StateListener {

    /**
     * Number of milliseconds stopDisplayService waits for queued executor tasks to finish before
     * it forces shutdownNow.
     */
    private static final int CHECK_ENABLE_DELAY_AFTER_CLOSED = 800;

    private static final String TAG = "ProjectionController";

    // 探测态的设备列表
    private CopyOnWriteArrayList<ProjectionDeviceData> deviceList;

    // 当前连接的设备
    private ProjectionDeviceData connectedDevice;

    // 连接异常的设备
    private ProjectionDeviceData failedDevice = null;

    // 当前连接中设备
    private ProjectionDeviceData connectingDevice = null;

    // 设备列表适配器
    private WirelessDeviceListAdapter deviceListView;

    // 投屏View层
    private EasyProjection projectionView;

    // 后台任务线程池
    private ExecutorService executor;

    /**
     * Carries every view update made from executor tasks, so those view calls run on the handler's
     * thread and not on the executor's.
     */
    private Handler handler;

    // 记录预断开连接前的设备
    private ProjectionDeviceData preDisconnectDevice;

    /**
     * The constructor gets this singleton and sets this controller as its callback,
     * switchWirelessProjection sets either this controller or null, and stopDisplayService sets
     * null.
     */
    private WirelessProjectionUtils projectionManager;

    // 当前投屏列表的页面还在搜索中
    private boolean scanning = false;

    /**
     * Wall-clock milliseconds set in connectDevice; onCollaborationDeviceStatus reports the
     * current time minus this value as the connect duration.
     */
    private long connectStartTime = 0L;

    /**
     * Registers this controller as the manager's callback, then creates the executor and the empty
     * thread-safe list that callbacks and executor tasks share.
     */
    public ProjectionController(EasyProjection activity, WirelessDeviceListAdapter deviceListAdapter, Handler handler) {
        projectionManager = WirelessProjectionUtils.getInstance();
        projectionManager.setProjectionCallback(this);
        projectionView = activity;
        deviceListView = deviceListAdapter;
        this.handler = handler;
        executor = PcUtils.newSingleThreadPool("ProjectionController");
        deviceList = new CopyOnWriteArrayList<>();
    }

    private void startAuth(ProjectionDeviceData dv) {
        projectionView.startAuthView(dv);
    }

    /**
     * Inserts through DeviceDataUtils and posts a search-view refresh with code 3 only when that
     * call returns true; removal below posts code 4 instead.
     */
    private void addDevice(ProjectionDeviceData data) {
        // 添加设备
        if (DeviceDataUtils.addDevice(deviceList, data, projectionView)) {
            handler.post(() -> projectionView.updateSearchView(3));
        }
    }

    private void removeDevice(ProjectionDeviceData data) {
        // 移除设备
        if (DeviceDataUtils.removeDevice(deviceList, data)) {
            handler.post(() -> projectionView.updateSearchView(4));
        }
    }

    private void showDmsdpFailDialog(ProjectionDeviceData data) {
        projectionView.showFailDialogForDmsdp(data);
    }

    /**
     * Makes the same insertion as addDevice, but a successful insert also resets the search view
     * after the code-3 refresh, and the two posts run in that order on the handler.
     */
    private void handleConnectedDevice(ProjectionDeviceData data) {
        if (DeviceDataUtils.addDevice(deviceList, data, projectionView)) {
            handler.post(() -> projectionView.updateSearchView(3));
            handler.post(() -> projectionView.resetSearchView());
        }
    }

    private void showCastPlusFailDialog(ConnectionStatusEvent status) {
        projectionView.showFailDialogForCastPlus(status);
    }

    /**
     * Copies the event id, name, address, capability and type from currentData onto the newly
     * discovered data, then ranks it. Scene "OnConnected" gives priority 1 and a refreshed event
     * id, and any other scene gives priority 0 with the fixed event id 10000. Always returns true.
     */
    private boolean connectAndHideOthers(ProjectionDeviceData data,
        ProjectionDeviceData currentData, String scene) {
        data.setEventId(currentData.getEventId());
        data.setDevName(currentData.getDevName());
        data.setDevAdr(currentData.getDevAdr());
        data.setCapability(currentData.getCapability());
        data.setDeviceType(currentData.getDeviceType());
        if ("OnConnected".equals(scene)) {
            data.updateEventId();
            data.setPriority(1);
        } else {
            data.setEventId(10000);
            data.setPriority(0);
        }
        // Set at once, so state checks see the device before the executor task below has inserted
        // it into the list.
        connectedDevice = data;
        executor.execute(() -> {
            if (DeviceDataUtils.addDevice(deviceList, data, projectionView)) {
                handler.post(() -> projectionView.updateSearchView(3));
                handler.post(() -> projectionView.resetSearchView());
            }
        });
        return true;
    }

    /**
     * Keeps only the entries whose address matches arg, then passes the whole list to the adapter.
     * Example: if the list holds addresses A, B and C and arg has A, then B and C are removed.
     */
    private void removeNotConnectedDevices(ProjectionDeviceData arg) {
        if (this.deviceList == null || this.deviceList.isEmpty() || arg == null) {
            return;
        }
        // UnlinkedDeviceFilter returns true for a differing address, and removeIf drops each entry
        // for which the predicate is true.
        this.deviceList.removeIf(new UnlinkedDeviceFilter(arg));
        this.deviceListView.setDevices(this.deviceList);
    }

    private void updateShowingMessage(ConnectionStatusEvent arg) {
        projectionView.changeShowingMessage(arg);
    }

    private void showCastPlusFail(ConnectionStatusEvent arg) {
        projectionView.showFailDialogForCastPlus(arg);
    }

    /**
     * clearConnectedDevice
     */
    public void clearConnectedDevice() {
        // Reads connectedDevice before it is nulled. Afterwards no device is connected, connecting
        // or failed, so onDeviceAdded and onDeviceRemoved handle events again.
        this.deviceListView.setItemDisconnected(connectedDevice);
        this.connectedDevice = null;
        this.failedDevice = null;
        this.connectingDevice = null;
        this.projectionView.handleDisconnect();
    }

    /**
     * setScanning true
     *
     * @param scanning boolean
     */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /**
     * 开始搜索无线投屏设备
     *
     * @param hideOtherDevice boolean
     */
    public void startSearching(boolean hideOtherDevice) {
        // scanning is cleared by stopScanning, onConnecting, connectDevice and the
        // hide-others path in onDeviceAdded. Until one of these runs, repeated calls do nothing.
        if (scanning) {
            // 正在搜索中，不重复触发
            PcUtils.logWarning(TAG, "Searching for devices. Do not trigger again.");
            return;
        }

        PcUtils.logInfo(TAG, String.format(Locale.ROOT,
            "Start searching for wireless devices." +
            "isHideOther: %b", hideOtherDevice));

        // The local flag is set before any scan starts, which makes the early return above work.
        // The manager gets hideOtherDevice as its own scanning flag, and onDeviceAdded later reads
        // that flag as hide-other-devices mode.
        setScanning(true);
        projectionManager.setDisconnecting(false);
        projectionManager.setScanning(hideOtherDevice);
        WirelessProjectionUtils.getInstance().setDlnaMode(false);

        // When a display device is already connected, this task trims the list to that device and
        // refreshes the view.
        handler.post(() -> {
            projectionView.updateSearchView(2);
            if (projectionManager.isDisplayDeviceConnected(projectionView)) {
                PcUtils.logInfo(TAG, "connected and research devices");
                ProjectionDeviceData device = projectionManager.getCurrentDevice();
                if (device != null) {
                    removeNotConnectedDevices(device);
                    projectionView.updateSearchView(3);
                }
            }
        });

        // post only queues the task above, so it may run after these two scan calls.
        projectionManager.startScanDevice(projectionView);
        projectionManager.startDiscovery(projectionView);
    }

    /**
     * stopDisplayService
     */
    public void stopDisplayService() {
        PcUtils.logInfo(TAG, "stopDisplayService");
        // Read at the start with a default of 0, and only the value 1 counts as open; at the end
        // this decides whether onWirelessProjectionStop runs.
        int enabled = Settings.Global
            .getInt(projectionView.getContentResolver(), "wireless_projection_state", 0);
        boolean projectionOpen = enabled == 1;
        // The callback is cleared before the executor shuts down, and tasks submitted to an
        // executor after shutdown are rejected.
        projectionManager.setProjectionCallback(null);
        executor.shutdown();
        try {
            // Waits up to 800 ms for queued list updates. If they have not finished, or if the
            // wait is interrupted, shutdownNow interrupts the tasks that are still running.
            if (!executor.awaitTermination(CHECK_ENABLE_DELAY_AFTER_CLOSED, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
        // Projection is stopped only when the global setting was not 1 and no stream connection is
        // active.
        if (!projectionOpen && !projectionManager.isStreamConnected()) {
            projectionManager.onWirelessProjectionStop();
        }
    }

    /**
     * 回调停止投屏扫描
     */
    @Override
    public void onConnecting() {
        // Handled as the end of a scan: it stops only the dv device scan, clears the local
        // scanning flag and refreshes the view. It does nothing while projection is disabled in
        // the view.
        PcUtils.logInfo(TAG, "onDeviceScanFinish");
        if (!projectionView.isProjectionEnabled()) {
            PcUtils.logInfo(TAG, "onDeviceScanFinish: Operation stopped, because wireless projection is disabled.");
            return;
        }

        PcUtils.logInfo(TAG, "Stop scan devices of dv.");
        setScanning(false);

        // The two view updates in this method are posted separately and run in order on the
        // handler.
        handler.post(() -> projectionView.updateSearchView(1));

        if (projectionManager != null) {
            // 停止搜索dv设备
            projectionManager.stopScanDvDevice();
        }

        handler.post(() -> projectionView.updateEmptyViewVisibility());

    }

    /**
     * 停止投屏扫描
     */
    public void stopScanning() {
        // Unlike onConnecting, this stops scanning for all devices and has no check that
        // projection is enabled. The refresh is only queued, so it may run after the manager call.
        PcUtils.logInfo(TAG, "Stop scan all devices.");
        setScanning(false);

        handler.post(() -> projectionView.updateSearchView(1));

        if (projectionManager != null) {
            // 停止搜索所有设备
            projectionManager.stopScanDevices();
        }
    }

    @Override
    public void onDisconnected() {
        // Restarts discovery after a disconnect, so the list fills again.
        projectionManager.startDiscovery(projectionView);
    }

    /**
     * switchWirelessProjection open or close
     *
     * @param isOpen boolean
     */
    public void switchWirelessProjection(boolean isOpen) {
        PcUtils.logInfo(TAG, String.format(Locale.ROOT, "switchWirelessProjection, isOpen: %b", isOpen));
        // 开关在DLNA 模式/DMSDP模式要屏蔽掉回调
        if (!isOpen || projectionManager.isDlnaMode() || projectionManager.isDmsdpMode()) {
            projectionManager.setProjectionCallback(null);
        } else {
            projectionManager.setProjectionCallback(this);
        }
    }

    @Override
    public void onCollaborationDeviceStatus(ProjectionDeviceData dvDevice, boolean isConnected) {
        if (dvDevice == null) {
            PcUtils.logWarning(TAG, "onDeviceConnReturn data is null, return.");
            return;
        }
        PcUtils.logInfo(TAG, String.format(Locale.ROOT, "Connect stop ConnectStatus = %b", isConnected));
        // Any connection result first ends scanning for all devices, before the state is updated.
        stopScanning();
        boolean isConnecting = projectionManager.isConnectingDevice();
        projectionManager.setConnectingDevice(false);

        connectingDevice = null;
        // On success, failedDevice is cleared and the manager's scanning flag is set to true,
        // which onDeviceAdded reads as hide-other-devices mode.
        if (isConnected) {
            // 连接成功, 更新标志位
            PcUtils.logInfo(TAG, String.format(Locale.ROOT, "current connected device: %s", dvDevice));
            connectedDevice = dvDevice;
            failedDevice = null;
            projectionManager.setScanning(true);
        } else {
            // 连接失败
            failedDevice = dvDevice;
            connectedDevice = null;
            // Read before the flag is reset below, so showConnectFailDialog runs only when a connection
            // attempt was in progress.
            if (isConnecting) {
                projectionView.showConnectFailDialog();
            }
        }

        projectionView.dismissContentDialog();

        // If the list is empty, the reported device is inserted first so that updateItemConnection
        // has an entry to update. deviceSize is -1 when the list is null, and that skips the
        // insert.
        executor.execute(() -> {
            int deviceSize = deviceList == null ? -1 : deviceList.size();
            if (deviceList != null && deviceSize == 0) {
                deviceList.add(dvDevice);
            }
            DeviceDataUtils.updateItemConnection(deviceList, dvDevice, projectionView);
            handler.post(() -> projectionView.setConnectionStateToItem(isConnected, ProjectionDeviceData.isDlna(dvDevice)));
        });

        // The duration is measured from connectStartTime. DLNA mode uses its own report, and every
        // other mode passes flow type 76.
        Context context = projectionView.getApplicationContext();
        long now = System.currentTimeMillis();
        if (projectionManager.isDlnaMode()) {
            ReportUtils.reportDlnaConnectResult(context, now - connectStartTime, isConnected);
        } else {
            int flowType = 76;
            ReportUtils.reportConnectResult(context, dvDevice, now - connectStartTime, isConnected, flowType);
        }
    }

    @Override
    public void changeShowingMessage(ConnectionStatusEvent event) {
        // Posted so that the view changes its message on the handler's thread.
        handler.post(() -> projectionView.changeShowingMessage(event));
    }

    @Override
    public void onConnected() {
        // Starts the device scan again once a connection is made.
        projectionManager.startScanDevice(projectionView);
    }

    @Override
    public void onStart() {
        // Initialises both manager clients when the service starts.
        projectionManager.initPcAssistantClient();
        projectionManager.initPlayerClient();
    }

    @Override
    public void onStop() {
        projectionManager.disconnectDevice();
    }

    @Override
    public void onEnabledChanged(boolean enable) {
        if (enable) {
            projectionView.updateProjectionView();
        } else {
            projectionView.turnOffSwitch();
        }
    }

    /**
     * goto HelperActivity
     *
     * @param context Activity
     */
    public void goToHelperActivity(Context context) {
        if (context == null) {
            PcUtils.logWarning(TAG, "goToHelperActivity mContext is null");
            return;
        }
        // The region check chooses between opening tips entry "63" and starting the wireless
        // connection help activity.
        if (Utils.isChinaRegion()) {
            TipsJumpHelper.jumpToTips(context, "63");
        } else {
            CommonUtils.startActivitySafely(context,
                    new Intent(context, PCHelpHowToConnectWirelessActivity.class));
        }
    }

    @Override
    public void onRetry() {
        PcUtils.logInfo(TAG, "Discovery connection for DFX disconnect abnormally");
        // Ignored while a search is running; otherwise the connection state is cleared and the
        // view is told to handle the disconnect.
        if (this.scanning) {
            return;
        }
        // The clear is queued through the executor and then posted, so clearConnectedDevice itself
        // runs on the handler's thread.
        this.executor.execute(() -> this.handler.post(this::clearConnectedDevice));
    }

    @Override
    public void onAuthRequest(AuthRequestEvent event) {
        handler.post(()->projectionView.showAuthRequestDialog(event));
    }

    @Override
    public void onCancel() {
        // Only logs; nothing needs to happen here on cancel.
        PcUtils.logInfo(TAG, "Services are not required on this page.");
    }

    /**
     * clearAllDevices
     */
    public void clearAllDevices() {
        // connectingDevice is left as it is, so isConnecting() and the event guards that depend on
        // it keep their state.
        this.failedDevice = null;
        this.connectedDevice = null;
        if (this.deviceList != null) {
            this.deviceList.clear();
        }
        if (this.deviceListView != null) {
            this.deviceListView.clearDevices();
        }
    }

    /**
     * connectDevice
     *
     * @param data ProjectionDeviceData
     * @return boolean
     */
    public boolean connectDevice(ProjectionDeviceData data) {
        if (data == null) {
            PcUtils.logWarning(TAG, "connectDevice, data is null");
            return false;
        }
        // The scanning flag is cleared even if the connect call fails. Setting connectingDevice
        // makes onDeviceAdded and onDeviceRemoved ignore events until a status callback,
        // onCastPlusConnectFail, clearConnectedDevice, disconnectDevice or setConnectingDevice
        // resets it.
        setScanning(false);
        PcUtils.logInfo(TAG, String.format(Locale.ROOT, "connect device, deviceData: %s", data));
        this.connectingDevice = data;
        connectStartTime = System.currentTimeMillis();
        if (this.projectionView != null) {
            // The start is reported only when a view exists, and the manager's result is returned
            // unchanged.
            ReportUtils.reportConnectStart(this.projectionView.getApplicationContext(),
                data, 52);
        }
        return projectionManager.connectDevice(data);
    }

    /**
     * disconnectDevice
     */
    public void disconnectDevice() {
        // The manager is put into disconnecting mode, with this controller as its disconnect
        // interface, only when something is connected or connecting. That means a non-stream
        // display connection, a known connectedDevice or a pending connection.
        if ((projectionManager.isDisplayDeviceConnected(projectionView) && !isDlnaDeviceConnected())
            || connectedDevice != null || isConnecting()) {
            projectionManager.setDisconnecting(true);
            projectionManager.setDisconnectInterface(this);
        }
        // Local state is cleared in every case, even when the condition above is false.
        connectedDevice = null;
        failedDevice = null;
        connectingDevice = null;
        projectionManager.setBindingForDlna(true);

        // Both clients are initialised before either result is checked, so a failure in the first
        // one does not skip the second.
        boolean isInitPcAssistant = projectionManager.initPcAssistantClient();
        boolean isInitPlayerClient = projectionManager.initPlayerClient();
        PcUtils.logInfo(TAG, "disconnect isInitPcAssistant = " + isInitPcAssistant + " isInitPlayerClient = "
                + isInitPlayerClient);

        if (isInitPcAssistant & isInitPlayerClient) {
            // With both clients ready, the manager disconnects unless a stream connection exists
            // while isProjectionConnected is false.
            if (!isDlnaDeviceConnected() || isProjectionConnected()) {
                projectionManager.disconnectDevice();
            }
        }
    }

    public ProjectionDeviceData getConnectingDevice() {
        return connectingDevice;
    }

    /**
     * Returns the shared list itself, not a copy, so changes made through it are seen by executor
     * tasks.
     */
    public List<ProjectionDeviceData> getDeviceList() {
        return deviceList;
    }

    @Override
    public void onCastPlusConnectFail(ConnectionStatusEvent arg) {
        // Builds failedDevice from the event, so a later onDeviceAdded with the same address gets
        // event id 3004. A null event is ignored.
        if (arg != null) {
            ProjectionDevice device = arg.getDevice();
            this.failedDevice = new ProjectionDeviceData(arg.getEventId(),
                device.getDeviceName(), device.getIndication(), device.getPriority(), device.getCapability());
            connectedDevice = null;
            connectingDevice = null;
            handler.post(() -> showCastPlusFailDialog(arg));
        }
    }

    @Override
    public void onCollaborationDeviceReady(ProjectionDeviceData dvDevData) {
        // Posted so the authentication view opens on the handler's thread.
        handler.post(() -> startAuth(dvDevData));
    }

    @Override
    public void onDeviceAdded(ProjectionDeviceData addData) {
        // Discovery events are dropped for null data and while connectingDevice is set.
        if (addData == null || isConnecting()) {
            return;
        }
        PcUtils.logInfo(TAG, String.format(Locale.ROOT, "onDeviceAdded, data: %s", addData));

        if (!projectionView.isProjectionEnabled()) {
            PcUtils.logInfo(TAG, "Add device stopped, because wireless projection is disabled.");
            return;
        }

        // Both values are read once here and reused by every branch below.
        ProjectionDeviceData currentDevice = projectionManager.getCurrentDevice();
        boolean isCurrentConnected = projectionManager.isDisplayDeviceConnected(projectionView);
        PcUtils.logDebug(TAG, "onDeviceAdded isCurrentConnected = " + isCurrentConnected);

        // A display connection without a stream connection: here a discovery at the connected
        // device's address takes that device's identity.
        if (isCurrentConnected && !projectionManager.isStreamConnected()) {
            // 已有连接的设备
            boolean isByPassRefresh;
            // There is no current device to match against, so addData is added unchanged below.
            if (currentDevice == null) {
                isByPassRefresh = false;
                PcUtils.logInfo(TAG, "hideOtherDeviceOnConnected arg is null");
            } else if (projectionManager.isScanning()) {
                // 隐藏其他设备：只添加已连接的设备，并结束搜索
                isByPassRefresh = true;
                // In hide mode, only a discovery at the connected address is inserted, through
                // connectAndHideOthers, and any other address is dropped. The local scanning flag
                // is cleared either way, so startSearching can run again. Example: connected to A
                // and discovering B returns without adding B.
                PcUtils.logDebug(TAG, "Hide other device");
                if (PcUtils.isSameValue(currentDevice.getDevAdr(), addData.getDevAdr())) {
                    PcUtils.logDebug(TAG, "The device linked");
                    connectAndHideOthers(addData, currentDevice, "OnConnected");
                }
            } else {
                // 不隐藏其他设备：已连接的设备沿用当前设备的信息
                PcUtils.logDebug(TAG, "Don't Hide other device");
                // Other devices stay listed. The matching device takes the current identity,
                // priority 1 and a refreshed event id, as in connectAndHideOthers with
                // "OnConnected", but it does not become connectedDevice.
                if (PcUtils.isSameValue(currentDevice.getDevAdr(), addData.getDevAdr())) {
                    PcUtils.logDebug(TAG, "The device linked");
                    addData.setEventId(currentDevice.getEventId());
                    addData.setDevName(currentDevice.getDevName());
                    addData.setDevAdr(currentDevice.getDevAdr());
                    addData.setCapability(currentDevice.getCapability());
                    addData.setDeviceType(currentDevice.getDeviceType());
                    addData.setPriority(1);
                    addData.updateEventId();
                }
                isByPassRefresh = false;
            }
            if (isByPassRefresh) {
                scanning = false;
                return;
            }
        } else if (isConnecting() && !projectionManager.isStreamConnected()) {
            // 连接设备中
            boolean isByPassRefresh;
            // Does the same merge for a device being connected, using priority 0 and event id
            // 10000. A null current device drops the discovery here instead of adding it.
            if (currentDevice == null) {
                PcUtils.logDebug(TAG, "hideOtherDeviceOnConnecting arg is null");
                isByPassRefresh = true;
            } else if (projectionManager.isScanning()) {
                // 隐藏其他设备：只添加连接中的设备
                isByPassRefresh = true;
                // In this hide-mode branch the local scanning flag stays set, unlike in the
                // connected branch.
                if (PcUtils.isSameValue(currentDevice.getDevAdr(), addData.getDevAdr())) {
                    PcUtils.logDebug(TAG, "The device linked, hide other device");
                    connectAndHideOthers(addData, currentDevice, "OnConnecting");
                }
            } else {
                // 不隐藏其他设备：连接中的设备沿用当前设备的信息
                if (PcUtils.isSameValue(currentDevice.getDevAdr(), addData.getDevAdr())) {
                    PcUtils.logDebug(TAG, "The device linked，don't hide other device");
                    addData.setEventId(currentDevice.getEventId());
                    addData.setDevName(currentDevice.getDevName());
                    addData.setDevAdr(currentDevice.getDevAdr());
                    addData.setCapability(currentDevice.getCapability());
                    addData.setDeviceType(currentDevice.getDeviceType());
                    addData.setPriority(0);
                    addData.setEventId(10000);
                }
                isByPassRefresh = false;
            }
            if (isByPassRefresh) {
                return;
            }
        } else if (this.failedDevice != null) {
            // 与连接异常的设备地址相同时，更新其事件
            if (PcUtils.isSameValue(this.failedDevice.getDevAdr(), addData.getDevAdr())) {
                addData.setEventId(3004);
            }
        } else {
            PcUtils.logDebug(TAG, "The device is normal");
        }

        // Every path that did not return reaches this insertion, and the code-3 refresh is posted
        // only when DeviceDataUtils reports a change.
        executor.execute(() -> {
            if (DeviceDataUtils.addDevice(deviceList, addData, projectionView)) {
                handler.post(() -> projectionView.updateSearchView(3));
            }
        });
    }

    @Override
    public void onDeviceRemoved(ProjectionDeviceData rmvData) {
        // Null data and events during a pending connection are ignored, as in onDeviceAdded.
        if (rmvData == null) {
            return;
        }
        if (isConnecting()) {
            return;
        }
        PcUtils.logInfo(TAG, String.format(Locale.ROOT, "onDeviceRemoved, data: %s", rmvData));
        // Removal runs on the executor, and the view is refreshed only when an entry was actually
        // removed.
        executor.execute(() -> {
            if (DeviceDataUtils.removeDevice(deviceList, rmvData)) {
                handler.post(() -> projectionView.updateSearchView(4));
            }
        });
    }

    @Override
    public void onDmsdpAuthFail(ProjectionDeviceData data) {
        handler.post(() -> showDmsdpFailDialog(data));
    }

    public ProjectionDeviceData getPreDisconnectDevice() {
        return preDisconnectDevice;
    }

    /**
     * getDeviceName
     *
     * @return String
     */
    public String getDeviceName() {
        // Returns an empty string when Utils.isWeLinkConnected() is false and projectionManager is
        // null.
        String name = "";
        // When this check holds, the name comes from a string resource; otherwise it is the
        // manager's target device indication.
        if (Utils.isWeLinkConnected()) {
            name = projectionView
                    .getApplicationContext()
                    .getString(R.string.welink_device_name);
        } else {
            if (projectionManager != null) {
                name = projectionManager.getTargetDeviceIndication();
            }
        }
        return name;
    }

    /**
     * True when the manager sees a connected display device or Utils.isWeLinkConnected() holds,
     * and false when projectionManager is null.
     */
    public boolean isProjectionConnected() {
        return projectionManager != null
                && (projectionManager.isDisplayDeviceConnected(projectionView) || Utils.isWeLinkConnected());
    }

    /**
     * Depends on connectingDevice alone; the manager's isConnectingDevice flag is kept separately.
     */
    public boolean isConnecting() {
        return connectingDevice != null;
    }

    public void setConnectingDevice(ProjectionDeviceData connectingDevice) {
        this.connectingDevice = connectingDevice;
    }

    public void setPreDisconnectDvDevice(ProjectionDeviceData preDisconnectDvDevice) {
        this.preDisconnectDevice = preDisconnectDvDevice;
    }

    public boolean isDlnaDeviceConnected() {
        if (projectionManager != null) {
            // isStreamConnected is called once for the log and again for the result, so the two
            // values come from separate calls.
            PcUtils.logInfo(TAG, "hasDlnaDeviceConnected boolean" + projectionManager.isStreamConnected());
            return projectionManager.isStreamConnected();
        }
        return false;
    }

    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void verifyCompatibility(ConnectionStatusEvent arg) {
        // Records the failed device and shows the same dialog as onCastPlusConnectFail, but leaves
        // connectedDevice and connectingDevice unchanged.
        if (arg != null) {
            ProjectionDevice device = arg.getDevice();
            this.failedDevice = new ProjectionDeviceData(arg.getEventId(),
                device.getDeviceName(), device.getIndication(), device.getPriority(), device.getCapability());
            handler.post(() -> showCastPlusFailDialog(arg));
        }
    }
}

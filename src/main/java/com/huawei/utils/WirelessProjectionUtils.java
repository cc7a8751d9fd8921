/*
 * Keeps one shared connection manager for wireless projection, driving a PlayerClient for cast,
 * mirror and DLNA sessions and a PcAssistantClient for collaboration (DMSDP) devices, with a
 * ControlCenterClient asked to drop existing connections before a new connect. Client callbacks
 * are mostly turned into android Message objects carrying numeric codes and posted to one Handler,
 * which updates the shared flags and then passes each message to the projection and business
 * CastConnectionListener. A connect runs connectDevice, then the control-center disconnect or bind
 * retries, then startConnect, which picks connectWithAirSharing or connectWithDmsdp; every failure
 * there is posted as code 3004. Scans need initPlayerClient or initPcAssistantClient first, and a
 * scan call made before that only starts initialization.
 */
package com.huawei.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callback.DisconnectListener;
import app.continuity.ControlCenterClient;
import app.continuity.PcAssistantClient;
import projection.device.ProjectionDeviceData;
import task.executor.TaskExecutor;

import com.huawei.android.airsharing.api.AuthRequestEvent;
import com.huawei.android.airsharing.api.AuthenticationInfo;
import com.huawei.android.airsharing.api.CapabilityResponse;
import com.huawei.android.airsharing.api.ConnectInfo;
import com.huawei.android.airsharing.api.ConnectionStatusEvent;
import com.huawei.android.airsharing.api.DialogInfo;
import com.huawei.android.airsharing.api.EProjectionMode;
import com.huawei.android.airsharing.api.ERequestedCapability;
import com.huawei.android.airsharing.api.Event;
import com.huawei.android.airsharing.api.IEventListener;
import com.huawei.android.airsharing.api.ProjectionDevice;
import com.huawei.android.airsharing.api.ThermalWarningEvent;
import com.huawei.android.airsharing.client.PlayerClient;
import com.huawei.android.os.UserHandleEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.filemanager.desktopinstruction.callback.CastConnectionListener;
import com.huawei.filemanager.desktopinstruction.callback.CollaborationDeviceListener;
import com.huawei.filemanager.desktopinstruction.callback.StateListener;
import com.huawei.filemanager.desktopinstruction.crypto.DeviceBean;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.projectionpanel.ServiceCallbackAdapter;
import com.huawei.filemanager.projectionpanel.ServiceHolder;
import com.huawei.pcassistant.collaboration.devicecollaboration.model.CollaborationDevice;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

public class WirelessProjectionUtils {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile WirelessProjectionUtils instance = null;
    private static final Object instanceLock = new Object();
    /**
     * Receives every message dispatched by the handler; the business callback below gets the same
     * messages right after it.
     */
    private CastConnectionListener projectionCallback;
    private CastConnectionListener businessCallback;
    /**
     * Target of the connect in progress, stored by connectDevice and read later by startConnect
     * and by sendConnectFailMsg, which sends it as the payload of code 3004.
     */
    private ProjectionDeviceData pendingDevice;
    private PlayerClient playerClient;
    private PcAssistantClient pcAssistantClient;
    private DisconnectListener disconnectListener;

    private ServiceHolder projectionPanel;

    /**
     * Compared with lastConnectTime in isDisconnectedAfterConnect; set by disconnectDevice and by
     * the 3005 message.
     */
    private long lastDisconnectTime;

    private long lastConnectTime;

    /**
     * While true and a disconnectInterface is set, handleMessage runs its disconnect handshake for
     * each incoming message.
     */
    private boolean disconnecting = false;

    /**
     * Set by connectDlnaDevice; while true, onWirelessProjectionStop returns without
     * deinitializing the player.
     */
    private boolean connectingDlna;

    /**
     * Set only when the 2010 subscribe-success string is handled, not when init returns;
     * resetConnectState clears it together with playerInitializing.
     */
    private boolean playerInitialized = false;

    /**
     * Lets a second initPlayerClient call return true while the subscription result from the first
     * one is still pending, instead of calling init again.
     */
    private boolean playerInitializing = false;

    private boolean pcAssistantInitialized = false;

    private boolean dlnaMode = false;

    private boolean dmsdpMode = false;

    private boolean connectingDevice = false;

    /**
     * Read in dispatchBindEvent: while true, a player subscribe success outside DLNA mode does not
     * raise onConnected; every subscribe success clears it.
     */
    private boolean bindingForDlna = false;

    private boolean scanning = false;

    /**
     * When true, onDisconnectCallback codes 101, 102 and 105 no longer call startConnect.
     */
    private boolean pendingReconnect = false;

    /**
     * Set by startConnect when it disconnects a running stream before a DV connect; while set,
     * 3005 does not raise onRetry and disconnectDevice leaves the PC assistant connection alone.
     */
    private boolean dlnaDisconnecting;

    /**
     * Counts 300 ms rebind retries in connectDevice; reset to 0 after the third retry or once the
     * control center is bound.
     */
    private int connectRetryCount = 0;

    /**
     * Only one extend-info pair is buffered: a later reportAirSharingState call before
     * initialization overwrites key and value, and only the last pair is sent after subscribe
     * success.
     */
    private boolean extendInfoPending = false;

    private String extendInfoKey;

    private String extendInfoValue;

    /**
     * Single worker thread, so device updates and extend-info sends run one at a time in
     * submission order, away from the caller's thread.
     */
    private ExecutorService executor = PcUtils.newSingleThreadPool("WirelessProjectionUtils");

    /**
     * Listener given to PlayerClient.init; it forwards player events to the handler so that all
     * state changes happen on the handler's thread.
     */
    class WirelessEventListener implements IEventListener {
        final WirelessProjectionUtils owner = WirelessProjectionUtils.this;

        /**
         * Returns true in every case; the event type string becomes the message payload that the
         * 2010 and 3200 branches of handleMessage compare against.
         */
        @Override
        public boolean onEvent(int eventId, String eventType) {
            PcUtils.logInfo(LOG_TAG, String.format(Locale.ROOT,
                "onEvent: id = %d. type = %s", eventId, eventType));

            Message msg = Message.obtain();

            msg.what = eventId;
            // Code 3200 always carries a fixed string, so the 3200 branch of handleMessage resets
            // the connect state whatever type text the service sent.
            if (eventId == 3200) {
                msg.obj = "EVENT_TYPE_NOTIFY_BINDER_DIED";
            } else {
                msg.obj = eventType;
            }
            handler.sendMessage(msg);
            return true;
        }

        @Override
        public void onEventHandle(final Event projectionEvent) {
            if (projectionEvent == null) {
                return;
            }
            int eventId = projectionEvent.getEventId();
            // Event objects with id 2010 are dropped here, so the string payload from onEvent is
            // the only 2010 form that reaches the bind handling.
            if (eventId == 2010) {
                return;
            }
            PcUtils.logInfo(LOG_TAG, String.format(Locale.ROOT, "onEventHandle: id = %d", eventId));
            Message msg = Message.obtain();

            msg.what = eventId;
            msg.obj = projectionEvent;
            handler.sendMessage(msg);
        }

        @Override
        public void onProjectionDeviceUpdate(int eventId, final ProjectionDevice projectionDevice) {
            // Device updates skip the handler and go to the single-thread executor wrapped in a
            // ProjectionDeviceUpdater with this listener and the event id.
            executor.execute(new ProjectionDeviceUpdater(this, projectionDevice, eventId));
        }
    }

    /**
     * Forwards PC assistant callbacks to the same handler, turning collaboration statuses and
     * devices into the codes used by the player path.
     */
    private class PcAssistantEventListener implements CollaborationDeviceListener {
        @Override
        public void onMessage(int eventId, String eventType) {
            PcUtils.logInfo(LOG_TAG, String.format(Locale.ROOT,"PcAssistantService event: eventID =%s", eventId));

            Message msg = Message.obtain();

            msg.what = eventId;
            msg.obj = eventType;
            handler.sendMessage(msg);
        }

        @Override
        public void onDeviceConnected(String status, CollaborationDevice collaborationDevice) {
            PcUtils.logInfo(LOG_TAG, String.format(Locale.ROOT, "onCollaborationDeviceHandle status = %s", status));
            Message msg = Message.obtain();
            if ("AUTH_PIN_INPUT".equals(status)) {
                msg.what = 3107;
            } else if ("AUTH_PIN_INPUT_AGAIN".equals(status)) {
                msg.what = 3101;
            } else if ("AUTH_PIN_FAILED".equals(status)) {
                msg.what = 3002;
            } else if ("AUTH_PIN_SUCCESS".equals(status)) {
                msg.what = 3003;
            } else if ("THERMAL_WARNING".equals(status)) {
                msg.what = 3201;
            } else {
                msg.what = 3002;
            }
            msg.obj = collaborationDevice;
            handler.sendMessage(msg);
        }

        @Override
        public void onDeviceStateChanged(int eventId, CollaborationDevice device) {
            if (device == null) {
                PcUtils.logWarning(LOG_TAG, "onPcAssistantDeviceUpdate: device is null.");
                return;
            }

            // Connected devices are not reported here, so only devices that are not yet connected
            // reach the device list.
            boolean isConnected = device.isConnected();
            if (isConnected) {
                PcUtils.logInfo(LOG_TAG, "convergence device found not reported.");
                return;
            }

            PcUtils.logInfo(LOG_TAG, String.format(Locale.ROOT,
                "onPcAssistantDeviceUpdate device = %s, eventId = %d",
                Utils.maskString(device.getDeviceName()), eventId));
            // Converted with fixed priority 8 and capability 2048; the device IP goes into both
            // token and subId, which connectWithDmsdp later reads as the device IP.
            ProjectionDeviceData deviceData = new ProjectionDeviceData(eventId, device.getDeviceName(),
                device.getDeviceId(), 8, 2048);
            deviceData.setDevId(device.getDeviceId());
            deviceData.setToken(device.getDeviceIp());
            deviceData.setSubId(device.getDeviceIp());
            deviceData.setDeviceType(device.getDeviceType());
            Message msg = Message.obtain();
            // The incoming event id is reused as the message code, so 3001 adds and 3002 removes
            // the device through dispatchDeviceEvent.
            msg.what = eventId;
            msg.obj = deviceData;
            handler.sendMessage(msg);
        }
    }

    private ControlCenterClient controlCenterUtils;

    private static final String LOG_TAG = "WirelessProjectionUtils";

    /**
     * Returns -1 when there is no player client, when the response is null or when its result code
     * is anything other than 1; otherwise returns the display id from the response.
     */
    public int requestRenderingDisplayId() {
        ERequestedCapability requestedCapability = ERequestedCapability.RENDERING_ON_VIRTUAL_DISPLAY_SYSTEM;
        if (playerClient == null) {
            PcUtils.logWarning(LOG_TAG, "requestCapability: playerClient is null");
            return -1;
        }
        CapabilityResponse response = playerClient.requestCapability(requestedCapability);
        if (response != null && response.getResultCode() == 1) {
            return response.getDisplayId();
        }
        return -1;
    }

    public void sendExtendInfoAsync(String type, String value) {
        // Runs reportAirSharingState on the executor, so its lock is taken off the caller's
        // thread.
        executor.execute(() -> reportAirSharingState(type, value));
    }

    /**
     * A connected collaboration device wins over the player's target; with neither client present
     * the result is an empty string.
     */
    public String getTargetDeviceIndication() {
        if (pcAssistantClient != null && pcAssistantClient.isCollaborationDeviceConnected()) {
            return pcAssistantClient.getTargetDeviceId();
        }
        if (playerClient != null) {
            return playerClient.getTargetDevIndication();
        }
        return "";
    }

    /**
     * Static and holding only a weak reference, so a queued message does not keep the manager
     * alive; handleMessage fetches the singleton again if the reference was cleared.
     */
    private  static class WirelessProjectionMessageHandler extends Handler {
        public static final int DEFAULT_WHAT = 0;
        WeakReference<WirelessProjectionUtils> utilsRef;

        WirelessProjectionMessageHandler(WirelessProjectionUtils utils) {
            utilsRef = new WeakReference<>(utils);
        }

        /**
         * Handles the device-list codes 3001 to 3006 for one listener, ignoring payloads of the
         * wrong type.
         */
        private void dispatchDeviceEvent(Message msg, WirelessProjectionUtils utils, CastConnectionListener listener) {
            Object object = msg.obj;
            switch (msg.what) {
                case 3001:
                    if (!(object instanceof ProjectionDeviceData)) {
                        break;
                    }
                    ProjectionDeviceData deviceData = (ProjectionDeviceData) object;
                    // shouldSkipDeviceAdd filters the list by DLNA mode, for example hiding DLNA
                    // renderers while DLNA mode is off.
                    if (!shouldSkipDeviceAdd(utils, deviceData)) {
                        listener.onDeviceAdded(deviceData);
                    }
                    break;
                case 3002:
                    if (object instanceof ProjectionDeviceData) {
                        listener.onDeviceRemoved((ProjectionDeviceData) object);
                    }
                    break;
                case 3003:
                    if (utils == null || listener == null || object == null) {
                        PcUtils.logWarning(LOG_TAG, "showDMSDPConnectStatus: the method parameter is null.");
                        break;
                    }
                    if (object instanceof ProjectionDeviceData) {
                        listener.onCollaborationDeviceStatus((ProjectionDeviceData) object, true);
                    }
                    break;
                case 3004:
                    if (object instanceof ProjectionDeviceData) {
                        ProjectionDeviceData connectFailedDeviceData = (ProjectionDeviceData) object;
                        Objects.requireNonNull(ControlPanelUtil.getInstance());
                        // The projection mode is reset to -1 before the listener hears of the
                        // failure, so it already sees no active mode.
                        PcUtils.setProjectionMode(-1);
                        listener.onCollaborationDeviceStatus(connectFailedDeviceData, false);
                    }
                    break;
                case 3005:
                    // A 3005 caused by the stream disconnect that startConnect issues before a DV
                    // connect must not trigger onRetry.
                    if (utils.dlnaDisconnecting) {
                        PcUtils.logInfo(LOG_TAG, "deviceDisconnectedCallback isDlnaDiconnect return");
                        break;
                    }
                    listener.onRetry();
                    break;
                case 3006:
                    listener.onConnecting();
                    break;
                default:
                    break;
            }
        }

        /**
         * Reacts only to code 2010 carrying a non-blank string, which onEvent supplies.
         */
        private void dispatchBindEvent(Message msg, WirelessProjectionUtils utils, CastConnectionListener listener) {
            if (msg.what != 2010) {
                return;
            }
            Object object = msg.obj;
            if (!(object instanceof String)) {
                return;
            }
            String result = (String) object;
            if (TipsJumpHelper.isBlankString(result)) {
                PcUtils.logWarning(LOG_TAG, "handleServiceBindEvent result is null");
                return;
            }
            if (result.equals("EVENT_TYPE_PLAYER_SUBSCRIBE_SUCCESS")) {
                // In DLNA mode the subscription sets capability 28 and cancels; otherwise, unless
                // the bind was made for DLNA, it sets capability 33 and reports connected.
                // bindingForDlna is cleared after either outcome, so it affects one bind only.
                if (utils.isDlnaMode()) {
                    PcUtils.logInfo(LOG_TAG, "PlayerClient Service is bound successfully for dlna");
                    setPlayerCapability(utils, 28);
                    listener.onCancel();
                } else if (!utils.isBindingForDlna()) {
                    PcUtils.logInfo(LOG_TAG, "PlayerClient Service is bound successfully for common");
                    setPlayerCapability(utils, 33);
                    listener.onConnected();
                }
                utils.setBindingForDlna(false);
            } else if (result.equals("EVENT_TYPE_PC_ASSISTANT_SUBSCRIBE_SUCCESS")) {
                PcUtils.logInfo(LOG_TAG, "PcAssistant Service is bound successfully");
                // A PC assistant subscription success is passed to listeners as onDisconnected.
                listener.onDisconnected();
            } else {
                PcUtils.logWarning(LOG_TAG, "handleServiceBindEvent useless branch");
            }
        }

        /**
         * Turns connection, authentication and enable-state codes into listener calls, building
         * ProjectionDeviceData from the payload where the listener needs one.
         */
        private void dispatchConnectionEvent(Message msg, WirelessProjectionUtils utils, CastConnectionListener listener) {
            Object object = msg.obj;
            switch (msg.what) {
                case 3100:
                    if (utils == null || listener == null || object == null) {
                        PcUtils.logWarning(LOG_TAG, "showConnectedView: the method parameter is null.");
                        break;
                    }
                    if (object instanceof ConnectionStatusEvent) {
                        ProjectionDevice device = ((ConnectionStatusEvent) object).getDevice();
                        // Copies the event's device into listener data; a null remote or local IP
                        // leaves the token or subId untouched.
                        ProjectionDeviceData deviceData = new ProjectionDeviceData(3100,
                            device.getDeviceName(), device.getIndication(),
                            device.getPriority(), device.getCapability());
                        String remoteIpAddress = device.getRemoteIpAddress();
                        if (remoteIpAddress != null) {
                            deviceData.setToken(remoteIpAddress);
                        }
                        String localIpAddress = device.getLocalIpAddress();
                        if (localIpAddress != null) {
                            deviceData.setSubId(localIpAddress);
                        }
                        deviceData.setDeviceType(device.getDeviceType());
                        listener.onCollaborationDeviceStatus(deviceData, true);
                    }
                    break;
                case 3101:
                    Objects.requireNonNull(ControlPanelUtil.getInstance());
                    // Every 3101 resets the projection mode, whatever its payload, before either
                    // failure path below runs.
                    PcUtils.setProjectionMode(-1);
                    if (object instanceof ConnectionStatusEvent) {
                        ConnectionStatusEvent connectionStatusEvent = (ConnectionStatusEvent) object;
                        if (connectionStatusEvent == null) {
                            PcUtils.logDebug(LOG_TAG, "showConnectFailedViewForCast connectionStatusEvent is null");
                        } else {
                            PcUtils.logInfo(LOG_TAG, "connectionStatusEventFail, reason : "
                                + connectionStatusEvent.getExceptionReason());
                            listener.onCastPlusConnectFail(connectionStatusEvent);
                        }
                    } else if (object instanceof CollaborationDevice) {
                        CollaborationDevice collaborationDevice = (CollaborationDevice) object;
                        if (collaborationDevice == null) {
                            PcUtils.logDebug(LOG_TAG, "showConnectFailedViewForDmsdp collaborationDevice is null");
                        } else {
                            // A collaboration auth failure is reported with a 3107 device record
                            // using priority 8 and capability 2048, built the same way as in
                            // onDeviceStateChanged.
                            ProjectionDeviceData deviceData = new ProjectionDeviceData(3107,
                                collaborationDevice.getDeviceName(), collaborationDevice.getDeviceId(), 8, 2048);
                            deviceData.setDevId(collaborationDevice.getDeviceId());
                            deviceData.setToken(collaborationDevice.getDeviceIp());
                            deviceData.setSubId(collaborationDevice.getDeviceIp());
                            deviceData.setDeviceType(collaborationDevice.getDeviceType());
                            listener.onDmsdpAuthFail(deviceData);
                        }
                    } else {
                        PcUtils.logInfo(LOG_TAG, "showConnectFailedView useless branch");
                    }
                    break;
                case 3106:
                    if (object instanceof ConnectionStatusEvent) {
                        ConnectionStatusEvent showingMessageEvent = (ConnectionStatusEvent) object;
                        PcUtils.logInfo(LOG_TAG, "changeShowingMessage :"
                            + showingMessageEvent.getExceptionReason());
                        listener.changeShowingMessage(showingMessageEvent);
                    }
                    break;
                case 3107:
                    PcUtils.logInfo(LOG_TAG, "showAuthCodeView in");
                    // Cast authentication passes the AuthRequestEvent on as it is, while a
                    // collaboration device is first converted to ProjectionDeviceData and reported
                    // as ready.
                    if (object instanceof AuthRequestEvent) {
                        AuthRequestEvent authRequestEvent = (AuthRequestEvent) object;
                        if (authRequestEvent == null) {
                            PcUtils.logDebug(LOG_TAG, "showAuthCodeViewForCast authRequestEvent is null");
                            break;
                        }
                        PcUtils.logInfo(LOG_TAG, "showAuthCodeViewForCast in");
                        listener.onAuthRequest(authRequestEvent);
                    } else if (object instanceof CollaborationDevice) {
                        CollaborationDevice collaborationDevice = (CollaborationDevice) object;
                        if (collaborationDevice == null) {
                            PcUtils.logDebug(LOG_TAG, "showAuthCodeViewForDmsdp collaborationDevice is null");
                            break;
                        }
                        ProjectionDeviceData deviceData = new ProjectionDeviceData(3107,
                            collaborationDevice.getDeviceName(), collaborationDevice.getDeviceId(), 8, 2048);
                        deviceData.setDevId(collaborationDevice.getDeviceId());
                        deviceData.setToken(collaborationDevice.getDeviceIp());
                        deviceData.setSubId(collaborationDevice.getDeviceIp());
                        deviceData.setDeviceType(collaborationDevice.getDeviceType());
                        listener.onCollaborationDeviceReady(deviceData);
                    } else {
                        PcUtils.logDebug(LOG_TAG, "showAuthCodeView useless branch");
                    }
                    break;
                case 3108:
                    if (object instanceof ConnectionStatusEvent) {
                        ConnectionStatusEvent connectionStatusCompEvent = (ConnectionStatusEvent) object;
                        // Compatibility is checked only when the event carries a device.
                        if (connectionStatusCompEvent.getDevice() != null) {
                            listener.verifyCompatibility(connectionStatusCompEvent);
                        }
                    } else {
                        PcUtils.logDebug(LOG_TAG, "connectionStatusCompEvent is null");
                    }
                    break;
                // 3501 and 3503 both report enabled; 3502 reports disabled.
                case 3501:
                case 3503:
                    listener.onEnabledChanged(true);
                    break;
                case 3502:
                    listener.onEnabledChanged(false);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            WirelessProjectionUtils utils = utilsRef.get();
            PcUtils.logInfo(LOG_TAG, "handle msg:" + msg.what);
            if (utils == null) {
                PcUtils.logWarning(LOG_TAG, "utils is null and reset it");
                // If the weak reference was cleared, the current singleton is fetched again;
                // getInstance builds a new one when none exists.
                utilsRef = new WeakReference<>(WirelessProjectionUtils.getInstance());
                utils = utilsRef.get();
            }

            if (utils == null) {
                PcUtils.logWarning(LOG_TAG, "utils is still null and return");
                return;
            }
            if (msg.what == 3005 || msg.what == 3102) {
                DfxUtils.getInstance().markSkipReport();
            }

            // Handle disconnect event
            if (utils.disconnectInterface == null) {
                PcUtils.logWarning(LOG_TAG, "handleDisconnectDeviceMessage mDisconnectInterface is null");
            } else if (!utils.isDisconnecting()) {
                PcUtils.logWarning(LOG_TAG, "handleDisconnectDeviceMessage, not for disconnect");
            } else {
                PcUtils.logInfo(LOG_TAG, "Prepare to disconnect the device");
                if (msg.what == 2010) {
                    PcUtils.logInfo(LOG_TAG, "start disconnect");
                    utils.disconnectInterface.onStop();
                } else if (msg.what == 3005 || msg.what == 3102) {
                    PcUtils.logInfo(LOG_TAG, "disconnect success");
                    utils.setDisconnecting(false);
                    utils.disconnectInterface = null;
                } else if (utils.projectionCallback == null && utils.businessCallback == null) {
                    PcUtils.logInfo(LOG_TAG, "Not received 2010 go back and disconnect again");
                    new Handler().postDelayed(new ProjectionStopTask(utils), 200);
                } else {
                    PcUtils.logInfo(LOG_TAG, "handleDisconnectDeviceMessage: useless branch");
                }
            }

            // Handle service bind event
            switch (msg.what) {
                case 2010:
                    if (!utils.isDlnaMode()) {
                        // Outside DLNA mode capability 33 is set for every 2010, whatever the
                        // result; dispatchBindEvent may then set it again for its listeners.
                        setPlayerCapability(utils, 33);
                    }
                    if ("EVENT_TYPE_PLAYER_SUBSCRIBE_FAILED".equals(msg.obj)) {
                        // A failed subscription clears both init flags so the next
                        // initPlayerClient call starts over, and the panel gets result -1.
                        utils.resetConnectState();
                        if (utils.projectionPanel != null) {
                            utils.projectionPanel.service.onServiceInitResult(-1);
                        }
                    } else if ("EVENT_TYPE_PLAYER_SUBSCRIBE_SUCCESS".equals(msg.obj)) {
                        // Same monitor as reportAirSharingState's synchronized(this): a value
                        // reported before this block is buffered and sent here, and one reported
                        // after it sees playerInitialized true, so no value is lost between the
                        // two.
                        synchronized (utils) {
                            setPlayerInitialized(utils, true);
                            utils.playerInitializing = false;
                            if (utils.extendInfoPending) {
                                utils.sendExtendInfoAsync(utils.extendInfoKey, utils.extendInfoValue);
                                utils.extendInfoPending = false;
                            }
                        }
                        if (utils.projectionPanel != null) {
                            // The panel receives 1 for a player subscription and 2 for a PC
                            // assistant subscription, against -1 for failure.
                            utils.projectionPanel.service.onServiceInitResult(1);
                        }
                    } else if ("EVENT_TYPE_PC_ASSISTANT_SUBSCRIBE_SUCCESS".equals(msg.obj)) {
                        if (utils.projectionPanel != null) {
                            utils.projectionPanel.service.onServiceInitResult(2);
                        }
                    } else {
                        PcUtils.logWarning(LOG_TAG, "invalid bind result message.");
                    }
                    break;
                case 3005:
                    utils.lastDisconnectTime = System.currentTimeMillis();
                    utils.setBindingForDlna(false);
                    if (utils.disconnectListener != null) {
                        // The disconnect listener is expected to be a ServiceCallbackAdapter,
                        // whose service is stopped when 3005 arrives.
                        Service service = ((ServiceCallbackAdapter) utils.disconnectListener).service;
                        PcUtils.logInfo("ControlPanelService", "stopControlPanelService");
                        service.stopSelf();
                    }
                    break;
                case 3200:
                    if (msg.obj instanceof String && ((String) msg.obj).equals("EVENT_TYPE_NOTIFY_BINDER_DIED")) {
                        utils.resetConnectState();
                    }
                    break;
                case 3201:
                    // A ThermalWarningEvent counts only with scene 1, a CollaborationDevice always
                    // counts, and any other payload is ignored.
                    if (msg.obj instanceof ThermalWarningEvent) {
                        if (((ThermalWarningEvent) msg.obj).getScene() != 1) {
                            break;
                        }
                    } else if (!(msg.obj instanceof CollaborationDevice)) {
                        break;
                    }

                    if (utils.isDisplayDeviceConnected(FileManagerApplication.getAppContext())) {
                        PcUtils.logInfo(LOG_TAG, "thermalWarning disconnect");
                        DfxUtils.getInstance().onProjectionAction("disconnectDueToThermalWarning");
                        final Intent stopCastIntent =
                            new Intent("com.huawei.desktop.explorer.action.DISCONNECT_FROM_SERVICE");
                        // The disconnect is requested through a local broadcast, so only receivers
                        // inside this app registered for that action react.
                        LocalBroadcastManager.getInstance(FileManagerApplication.getAppContext()).sendBroadcast(stopCastIntent);
                    }
                    break;
                default:
                    break;
            }

            // Both callbacks get the same three dispatchers in the same order, so every listener
            // sees device, then connection, then bind handling for each message.
            if (utils.projectionCallback != null) {
                dispatchDeviceEvent(msg, utils, utils.projectionCallback);
                dispatchConnectionEvent(msg, utils, utils.projectionCallback);
                dispatchBindEvent(msg, utils, utils.projectionCallback);
            }

            if (utils.businessCallback != null) {
                dispatchDeviceEvent(msg, utils, utils.businessCallback);
                dispatchConnectionEvent(msg, utils, utils.businessCallback);
                dispatchBindEvent(msg, utils, utils.businessCallback);
            }
        }
    };
    /**
     * Created in the private constructor, so it uses the looper of the thread that first calls
     * getInstance, and all messages are handled there.
     */
    Handler handler;
    /**
     * Set by setDisconnectInterface; handleMessage drives it during a disconnect and sets it back
     * to null once 3005 or 3102 arrives.
     */
    StateListener disconnectInterface;

    public static WirelessProjectionUtils getInstance() {
        if (instance == null) {
            synchronized (instanceLock){
                if (instance == null) {
                    instance = new WirelessProjectionUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The control center's disconnect callback is wrapped in a ProjectionCallbackAdapter for this
     * instance; if no ControlCenterClient exists the error is only logged and connectDevice later
     * returns false.
     */
    private WirelessProjectionUtils() {
        handler = new WirelessProjectionUtils.WirelessProjectionMessageHandler(this);
        controlCenterUtils = ControlCenterClient.getInstance();
        if (controlCenterUtils == null) {
            PcUtils.logError(LOG_TAG, "ControlCenterUtils instance is null");
        } else {
            controlCenterUtils.setDisconnectCallback(new ProjectionCallbackAdapter(this));
        }
    }

    /**
     * Runs on the TaskExecutor from startConnect, so the connect goes ahead without waiting for
     * it. A device with extended capability is switched with type 2, any other with its own device
     * type; the control center service is then released and unbound.
     */
    private void resetControlCenterState(ProjectionDeviceData deviceData) {
        // reset the state of audio and ctrl panel
        ControlPanelUtil.getInstance().switchAudioToTv(
            deviceData.hasExtendedCapability() ? 2 : deviceData.getDeviceType(),
            2, deviceData.hasExtendedCapability());

        // Unbind control center client
        if (controlCenterUtils != null) {
            controlCenterUtils.releaseService();
            controlCenterUtils.unbind();
        }
    }

    private void sendDeviceAdded(ProjectionDeviceData deviceData, Context context) {
        // Both messages carry the same object, and its event id is changed to 3003 before either
        // is handled, so the 3001 add also sees 3003 as that object's id. The 3001 add is queued
        // before the 3003 status.
        if (isDisplayDeviceConnected(context)) {
            Message waitMsg = Message.obtain();
            waitMsg.obj = deviceData;
            waitMsg.what = 3001;
            handler.sendMessage(waitMsg);

            Message successMsg = Message.obtain();
            deviceData.setEventId(3003);
            successMsg.what = 3003;
            successMsg.obj = deviceData;
            handler.sendMessage(successMsg);
        } else {
            Message addDeviceMessage = Message.obtain();
            addDeviceMessage.obj = deviceData;
            addDeviceMessage.what = 3001;
            handler.sendMessage(addDeviceMessage);
        }
    }

    /**
     * method: initPcAssistantClient
     * function: initPcAssistantClient
     * return: boolean
     */
    public boolean initPcAssistantClient() {
        // The instance is fetched again on each call; a missing instance or a failed bind sets
        // pcAssistantInitialized to false.
        pcAssistantClient = PcAssistantClient.getInstance();

        if (pcAssistantClient == null) {
            PcUtils.logInfo(LOG_TAG, "init failed for PcAssistantClient is null");
            setPcAssistantInitialized(false);
            return false;
        }

        // Checking whether the PcAssistantClient is initialized
        if (pcAssistantInitialized && pcAssistantClient.isServiceBound()) {
            PcUtils.logInfo(LOG_TAG, "PcAssistantClient is already initialized");
            return true;
        }

        try {
            boolean initResult = pcAssistantClient.bindPcAssistantService(FileManagerApplication.getAppContext());
            if (!initResult) {
                PcUtils.logInfo(LOG_TAG, "init PcAssistantClient fail");
                setPcAssistantInitialized(false);
                return false;
            }
        } catch (SecurityException e) {
            PcUtils.logError(LOG_TAG, "init PcAssistantClient error");
            setPcAssistantInitialized(false);
            return false;
        }

        // Registered only after a successful bind, so failed attempts leave no listener behind.
        PcAssistantEventListener eventListener = new PcAssistantEventListener();
        pcAssistantClient.registerListener(eventListener);
        PcUtils.logInfo(LOG_TAG, "init PcAssistantClient success");

        return true;
    }

    /**
     * method: initPlayerClient
     * function: initPlayerClient
     * return: boolean
     */
    public boolean initPlayerClient() {
        playerClient = PlayerClient.getInstance();
        if (playerClient == null) {
            PcUtils.logWarning(LOG_TAG, "init failed for mPlayerClient is null");
            playerInitialized = false;
            return false;
        }

        // Also returns true while initialization is still pending; callers learn the real result
        // later from the 2010 message in handleMessage.
        if (playerInitialized) {
            PcUtils.logInfo(LOG_TAG, "PlayerClient is already initialized");
            return true;
        }

        if (playerInitializing) {
            PcUtils.logInfo(LOG_TAG, "PlayerClient is initializing");
            return true;
        }

        // Set before init so that a second call made while init runs returns early; both failure
        // paths clear it through resetConnectState.
        playerInitializing = true;

        try {
            WirelessEventListener playerClientListener = new WirelessEventListener();
            boolean playerResult = playerClient.init(FileManagerApplication.getAppContext(), playerClientListener);
            if (!playerResult) {
                PcUtils.logInfo(LOG_TAG, "init PlayerClient failed");
                resetConnectState();
                return false;
            }
        } catch (SecurityException e) {
            PcUtils.logError(LOG_TAG, "init PlayerClient error");
            resetConnectState();
            return false;
        }
        playerClient.subscribeServers("7");

        PcUtils.logInfo(LOG_TAG, "init PlayerClient success");

        return true;

    }

    /**
     * Fetches the PlayerClient instance on demand when initPlayerClient has not run yet.
     */
    public boolean chooseDialogResult(DialogInfo dialogInfo) {
        if (playerClient == null) {
            playerClient = PlayerClient.getInstance();
        }
        return playerClient.chooseDialogResult(dialogInfo);
    }

    /**
     * Returns false for a null context. Otherwise true when isMirrorConnected is true or when the
     * global setting "is_display_device_connected" reads 0; a missing setting also reads 0 because
     * that is the default passed in.
     */
    public boolean isDisplayDeviceConnected(Context context) {
        if (context == null) {
            PcUtils.logWarning(LOG_TAG, "context is null");
            return false;
        }
        boolean isConnectFromGlobal = Settings.Global.getInt(context.getContentResolver(),
            "is_display_device_connected", 0) == 0;
        PcUtils.logWarning(LOG_TAG, "isConnectFromGlobal = " + isConnectFromGlobal);
        return isMirrorConnected() || isConnectFromGlobal;
    }

    public boolean isBindingForDlna() {
        return bindingForDlna;
    }

    public boolean isDmsdpMode() {
        return dmsdpMode;
    }

    public boolean isDisconnecting() {
        return disconnecting;
    }

    public boolean isDlnaMode() {
        return dlnaMode;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * The player's mirror session is checked first; only if it is not connected does a
     * collaboration device of type 3 count, and then by the PC assistant's own connected state.
     */
    public boolean isMirrorConnected() {
        boolean isConnected = false;

        if (playerClient != null) {
            PcUtils.logInfo(LOG_TAG, "isMirrorConnected: isConnected: " +
                playerClient.isConnected(null, EProjectionMode.MIRROR));
            isConnected = playerClient.isConnected(null, EProjectionMode.MIRROR);
        }
        if (!isConnected && pcAssistantClient != null) {
            CollaborationDevice collaborationDevice = pcAssistantClient.getCollaborationDevice();
            if (collaborationDevice != null && collaborationDevice.getDeviceType() == 3) {
                PcUtils.logInfo(LOG_TAG, "dv isConnected : " + pcAssistantClient.isCollaborationDeviceConnected());
                isConnected = pcAssistantClient.isCollaborationDeviceConnected();
            }
        }
        return isConnected;
    }

    /**
     * Both times start at 0, so this is false until markConnectTime runs. Example: connect marked
     * at 1000 and last disconnect at 900 gives true; a later disconnect at 1200 makes it false.
     */
    public boolean isDisconnectedAfterConnect() {
        return (lastDisconnectTime < lastConnectTime);
    }

    public boolean isConnectingDevice() {
        return connectingDevice;
    }

    public boolean isPcAssistantInitialized() {
        return pcAssistantInitialized;
    }

    public boolean isPlayerInitialized() {
        return playerInitialized;
    }

    /**
     * Checks the MEDIA_RESOURCE mode, the one connectDlnaDevice uses, so true means a DLNA stream
     * is active.
     */
    public boolean isStreamConnected() {
        if (playerClient == null) {
            PcUtils.logWarning(LOG_TAG, "isStreamConnected: playerClient is null");
            return false;
        }
        PcUtils.logInfo(LOG_TAG, "isStreamConnected: "
            + playerClient.isConnected(null, EProjectionMode.MEDIA_RESOURCE));
        return playerClient.isConnected(null, EProjectionMode.MEDIA_RESOURCE);
    }

    /**
     * Without a control center it connects at once. Code 100 does nothing; 101, 102 and 105
     * continue the parked connect from connectDevice unless pendingReconnect is set; 103 and 104
     * release and unbind the control center and post a 3004 failure; other codes are only logged.
     */
    public void onDisconnectCallback(int errCode) {
        PcUtils.logInfo(LOG_TAG, "disconnectCallback, result is " + errCode);
        if (controlCenterUtils == null) {
            PcUtils.logWarning(LOG_TAG, "disconnectCallback: mControlCenterUtils is null, try connect");
            startConnect();
            return;
        }
        switch (errCode) {
            case 100:
                break;
            case 101:
            case 102:
            case 105:
                if (!pendingReconnect) {
                    startConnect();
                }
                break;
            case 103:
            case 104:
                controlCenterUtils.releaseService();
                controlCenterUtils.unbind();
                sendConnectFailMsg();
                break;
            default:
                PcUtils.logInfo(LOG_TAG, "onDeviceDisconnectDone: Undefined result");
        }
    }

    public void reportAirSharingState(String type, String value) {
        // 控制中心扩展事件上报
        synchronized (this) {
            // Sent at once only after the 2010 subscribe success; before that the pair is buffered
            // and the handler sends it when the subscription succeeds.
            if (playerClient != null && playerInitialized) {
                playerClient.setExtendInfo(type, value);
            } else {
                PcUtils.logWarning(LOG_TAG, "reportAirSharingState: not connected");
                extendInfoKey = type;
                extendInfoValue = value;
                extendInfoPending = true;
            }
        }
    }

    public void notifyUiStatusChanged(boolean isOpen, Context context) {
        if (context != null) {
            PcUtils.logInfo(LOG_TAG, "notifyUiStatusChanged isOpen: " + isOpen);
            final Intent openPanelIntent = new Intent("com.android.tv.settings.action.WIRELESS_VOTING_SCREEN");
            openPanelIntent.putExtra("isOpen", isOpen);
            // Writes 1 or 0 to the global "wireless_projection_state" setting and sends the intent
            // to all users, received only by holders of the named permission.
            Settings.Global.putInt(context.getContentResolver(),
                "wireless_projection_state", isOpen ? 1 : 0);
            context.sendBroadcastAsUser(openPanelIntent, UserHandleEx.ALL,
                "com.android.permission.airsharing_play_interface");
        }
    }

    public void stopPcAssistantProjection() {
        if (pcAssistantClient != null) {
            // The connection record is marked disconnected even when no client exists.
            pcAssistantClient.unbindPcAssistantService();
        }
        updateDeviceForDisconnect();
    }

    public void onPcAssistantBindFailed() {
        if (projectionPanel != null) {
            projectionPanel.service.onServiceInitResult(-1);
            PcUtils.logInfo(LOG_TAG, "pcassistant service bind failed");
        }
    }

    /**
     * Skipped while connectingDlna is set, keeping the player session that the DLNA connect uses.
     * Otherwise the player is deinitialized only if initialization had finished, and both init
     * flags are cleared so the next scan initializes it again.
     */
    public void onWirelessProjectionStop() {
        if (connectingDlna) {
            PcUtils.logInfo(LOG_TAG, "onWirelessProjectionStop: is to connect dlna");
            return;
        }
        PcUtils.logInfo(LOG_TAG, "onWirelessProjectionStop");
        if (playerClient != null && playerInitialized) {
            playerClient.deInit();
        }
        resetConnectState();
        connectingDlna = false;
    }

    public void addEmployeeDevice(String ssid, Context context) {
        if (context == null) {
            return;
        }
        // Only for a network whose SSID contains the marker string; a 3002 message removes the
        // matching entry, whose name and index are both the localized device name.
        if (ssid != null && ssid.contains("Huawei-Employee")) {
            String dviceName = context.getString(R.string.welink_device_name);
            ProjectionDeviceData projectionDeviceData = new ProjectionDeviceData(
                3002,
                dviceName, dviceName, //设备的名字和索引一致
                3,
                64);
            Message msg = Message.obtain();
            msg.what = 3002;
            msg.obj = projectionDeviceData;
            handler.sendMessage(msg);
        }
    }

    public void addEshareDeviceIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        // Any step that yields null leaves ssid null, which turns connectEmployee false and skips
        // the device.
        Object object = context.getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiManager = object instanceof WifiManager ? (WifiManager) object : null;
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;

        PackageManager packageManager = FileManagerApplication.getAppContext().getPackageManager();
        boolean eShareExit;
        boolean connectEmployee;
        try {
            // Installation of the package is tested by lookup; NameNotFoundException means it is
            // missing.
            packageManager.getPackageInfo("com.huawei.works", 0);
            eShareExit = true;
        } catch (PackageManager.NameNotFoundException e) {
            eShareExit = false;
        }
        connectEmployee = ssid != null && ssid.contains("Huawei-Employee");

        if (eShareExit && connectEmployee) {
            String eShareName = context.getString(R.string.welink_device_name);
            ProjectionDeviceData deviceData = new ProjectionDeviceData(
                3001,
                    eShareName, eShareName, //设备的名字和索引一致
                    3,
                    64);
            // Also requires the connection check in Utils; sendDeviceAdded then posts the add,
            // followed by a connected status when a display device counts as connected.
            if (Utils.isWeLinkConnected()) {
                sendDeviceAdded(deviceData, context);
            }
        }
    }

    /**
     * A collaboration device of type 3 gets the code as a PIN and the result is always true;
     * otherwise the player client, fetched on demand, decides the result.
     */
    public boolean setAuthenticationInfo(AuthenticationInfo authenticationInfo) {
        if (pcAssistantClient != null) {
            CollaborationDevice collaborationDevice = pcAssistantClient.getCollaborationDevice();
            if (collaborationDevice != null && collaborationDevice.getDeviceType() == 3) {
                pcAssistantClient.setInputPinCode(collaborationDevice, authenticationInfo.getAuthCode());
                return true;
            }
        }
        if (playerClient == null) {
            playerClient = PlayerClient.getInstance();
        }
        return playerClient.setAuthenticationInfo(authenticationInfo);
    }

    public void setPcAssistantState(boolean isDmsdpConnect) {
        if (pcAssistantClient != null) {
            pcAssistantClient.setCollaborationDeviceConnectedState(isDmsdpConnect);
        }
    }

    public void setBindingForDlna(boolean isBindingForDlna) {
        this.bindingForDlna = isBindingForDlna;
    }

    public void setDmsdpMode(boolean dmsdpMode) {
        this.dmsdpMode = dmsdpMode;
    }

    public void setDisconnecting(boolean disconnecting) {
        this.disconnecting = disconnecting;
    }

    public void setDlnaMode(boolean dlnaMode) {
        this.dlnaMode = dlnaMode;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public void setPendingReconnect(boolean pendingReconnect) {
        this.pendingReconnect = pendingReconnect;
    }

    public void setDlnaDisconnecting(boolean isDlnaDisconnecting) {
        this.dlnaDisconnecting = isDlnaDisconnecting;
    }

    public void cancelPinView() {
        if (pcAssistantClient != null) {
            CollaborationDevice collaborationDevice = pcAssistantClient.getCollaborationDevice();
            if (collaborationDevice != null && collaborationDevice.getDeviceType() == 3) {
                pcAssistantClient.cancelPinView(collaborationDevice);
            }
        }
    }

    public void setPcAssistantInitialized(boolean isPcAssistantInitialized) {
        this.pcAssistantInitialized = isPcAssistantInitialized;
    }

    public void setConnectingDlna(boolean connectingDlna) {
        this.connectingDlna = connectingDlna;
    }

    /**
     * Stores the device in pendingDevice. A running stream or a region outside China connects at
     * once. Otherwise the control center must first disconnect its devices: when it accepts, the
     * connect is left for onDisconnectCallback. The result is true whenever a control center
     * exists, even if the connect fails later as a 3004 message.
     */
    public boolean connectDevice(final ProjectionDeviceData deviceData) {
        PcUtils.logInfo(LOG_TAG, "connectDevice: in");
        connectingDevice = true;
        pendingDevice = deviceData;
        if (isStreamConnected()) {
            PcUtils.logDebug(LOG_TAG, "connecting cast or dv device with dlna device connected");
            startConnect();
            return true;
        }

        if (!Utils.isChinaRegion()) {
            startConnect();
            PcUtils.logInfo(LOG_TAG, "oversea device, do connect");
            return true;
        }

        if (controlCenterUtils != null) {
            controlCenterUtils.bind(FileManagerApplication.getAppContext());
            if (controlCenterUtils.isBound()) {
                boolean isConnectParked = controlCenterUtils.disconnectDevices();
                connectRetryCount = 0;
                if (isConnectParked) {
                    PcUtils.logInfo(LOG_TAG, "connectDevice: control center disConnecting");
                } else {
                    PcUtils.logWarning(LOG_TAG, "connectDevice: disconnect failed, try connect");
                    startConnect();
                }
            } else {
                if (connectRetryCount < 3) {
                    // The retry reads pendingDevice when it runs, so a newer connectDevice call
                    // changes its target. Example: three unbound tries post retries at counts 1, 2
                    // and 3; the fourth resets the count to 0 and connects without the control
                    // center.
                    handler.postDelayed(() -> connectDevice(pendingDevice), 300L);
                    connectRetryCount = connectRetryCount + 1;
                    PcUtils.logInfo(LOG_TAG, "connectDevice: service binding not success retry "
                        + connectRetryCount);
                } else {
                    connectRetryCount = 0;
                    PcUtils.logWarning(LOG_TAG, "connectDevice: service binding not success, try connect");
                    startConnect();
                }
            }
            return true;
        }
        PcUtils.logWarning(LOG_TAG, "connectDevice: mControlCenterUtils is null");
        return false;
    }

    /**
     * DV devices stop the player scan and, if a stream runs, disconnect it with dlnaDisconnecting
     * set; every device stops PC assistant discovery and clears its collaboration device before
     * connecting. Extended capability always goes through AirSharing, DV devices otherwise through
     * DMSDP.
     */
    private void startConnect() {
        boolean ret = false;
        ProjectionDeviceData deviceData = pendingDevice;
        if (deviceData == null) {
            PcUtils.logDebug(LOG_TAG, "connectDevice:deviceData is null");
        } else {
            dlnaDisconnecting = false;
            if (ProjectionDeviceData.isDvkit(deviceData)) {
                if (playerClient != null) {
                    playerClient.stopScanDevice(true);
                    if (isStreamConnected()) {
                        dlnaDisconnecting = true;
                        playerClient.disconnectDevice();
                    }
                }
                PcAssistantClient pcAssistantHelper = pcAssistantClient;
                if (pcAssistantHelper != null) {
                    pcAssistantHelper.stopDiscovery();
                }
            } else {
                PcAssistantClient pcAssistantHelper = pcAssistantClient;
                if (pcAssistantHelper != null) {
                    pcAssistantHelper.stopDiscovery();
                }
            }

            if (pcAssistantClient != null) {
                pcAssistantClient.clearCollaborationDevice();
            }

            PcUtils.logInfo(LOG_TAG, String.format(Locale.ROOT, "Connect device. deviceData: %s", deviceData));
            // Queued on the TaskExecutor with the same data object; the connect below starts
            // before it completes.
            TaskExecutor.getInstance().execute(() -> resetControlCenterState(deviceData));
            if (deviceData.hasExtendedCapability()) {
                PcUtils.logInfo(LOG_TAG, "connectWithAirSharing: the device contain ConvergedId");
                ret = connectWithAirSharing(deviceData);
            } else {
                PcUtils.logInfo(LOG_TAG, "defaultConnect: the device is ordinary");
                ret = ProjectionDeviceData.isDvkit(deviceData) ? connectWithDmsdp(deviceData) :
                    connectWithAirSharing(deviceData);
            }
        }
        PcUtils.logInfo(LOG_TAG, "startConnect: ret is " + ret);
        // return false, nomatter connectWithAirSharing or connectWithDMSDP has some problem
        if (!ret) {
            sendConnectFailMsg();
        }
    }

    /**
     * Posts 3004 with the current pending device, so dispatchDeviceEvent resets the projection
     * mode and reports the failed device to both listeners.
     */
    private void sendConnectFailMsg() {
        if (handler == null) {
            PcUtils.logWarning(LOG_TAG, "sendConnectFailMsg: mHandler is null");
            return;
        }
        Message message = Message.obtain();
        message.what = 3004;
        message.obj = pendingDevice;
        handler.sendMessage(message);
    }

    public void markConnectTime() {
        lastConnectTime = System.currentTimeMillis();
    }

    /**
     * method: connectDlnaDevice.
     * function: connectDlnaDevice
     * return: boolean
     */
    public boolean connectDlnaDevice(ProjectionDeviceData deviceData) {
        PcUtils.logInfo(LOG_TAG, "connectDlnaDevice begin");
        // Stays set after this call whatever the result, so onWirelessProjectionStop keeps
        // returning early until setConnectingDlna(false).
        connectingDlna = true;

        if (pcAssistantClient != null) {
            pcAssistantClient.disconnectDevice();
        }

        // Built with fixed device type 2, token as remote IP and subId as local IP, matching how
        // onDeviceStateChanged and dispatchConnectionEvent fill those fields.
        ProjectionDevice projectionDevice = new ProjectionDevice(
            deviceData.getDevName(),
            deviceData.getDevAdr(),
            deviceData.getPriority(),
            deviceData.getCapability(),
            2);
        projectionDevice.setRemoteIpAddress(deviceData.getToken());
        projectionDevice.setLocalIpAddress(deviceData.getSubId());

        // The process id in decimal is passed as the third ConnectInfo value; the result is false
        // when no player client exists.
        ConnectInfo connectInfo = new ConnectInfo(projectionDevice,
            EProjectionMode.MEDIA_RESOURCE,
            "" + android.os.Process.myPid());
        return playerClient != null && playerClient.connectDevice(connectInfo);
    }

    public void setConnectingDevice(boolean connectingDevice) {
        this.connectingDevice = connectingDevice;
    }

    public void setProjectionPanel(ServiceHolder projectionPanel) {
        this.projectionPanel = projectionPanel;
    }

    /**
     * Returns false with no data or no player client; otherwise the player's connect result.
     */
    private boolean connectWithAirSharing(ProjectionDeviceData deviceData) {
        if (deviceData == null) {
            PcUtils.logWarning(LOG_TAG, "connectWithAirSharing: deviceData is null");
            return false;
        }
        PcUtils.logInfo(LOG_TAG, "connectWithAirSharing in");
        if (playerClient != null) {
            ProjectionDevice projectionDevice = new ProjectionDevice(
                deviceData.getDevName(),
                deviceData.getDevAdr(),
                deviceData.getPriority(),
                deviceData.getCapability(),
                deviceData.getDeviceType());
            projectionDevice.setRemoteIpAddress(deviceData.getToken()); // use token as remoteIpAddress
            projectionDevice.setLocalIpAddress(deviceData.getSubId());  // use subId as localIpAddress
            return playerClient.connectDevice(projectionDevice);
        }
        return false;
    }

    /**
     * Extended-capability devices are sent as already connected, type 3, with the device address
     * as id; others use their own id and type. The token becomes the device IP, and only error
     * code 0 counts as success.
     */
    public boolean connectWithDmsdp(ProjectionDeviceData deviceData) {
        if (deviceData == null) {
            PcUtils.logWarning(LOG_TAG, "connectWithDMSDP:deviceData is null");
            return false;
        }
        PcUtils.logInfo(LOG_TAG, "connectWithDMSDP in");
        if (pcAssistantClient != null) {
            CollaborationDevice device = new CollaborationDevice();

            if (deviceData.hasExtendedCapability()) {
                device.setConnected(true);
                device.setDeviceId(deviceData.getDevAdr());
                device.setDeviceType(3);
                PcUtils.logInfo(LOG_TAG, "connectWithDMSDP. the device contain ConvergedId");
            } else {
                device.setDeviceId(deviceData.getDevId());
                device.setDeviceType(deviceData.getDeviceType());
            }
            device.setDeviceName(deviceData.getDevName());
            device.setDeviceIp(deviceData.getToken());
            int errorCode = pcAssistantClient.connectDevice(device);
            return errorCode == 0;
        }
        return false;
    }

    /**
     * Each step checks for its own client, so a partial setup still records the disconnect time,
     * marks the stored record disconnected, unbinds the control center and resets the projection
     * mode to -1.
     */
    public void disconnectDevice() {
        PcUtils.logInfo(LOG_TAG, "Disconnect device.");
        lastDisconnectTime = System.currentTimeMillis();

        // Skipped while dlnaDisconnecting is set, so only the player stream is disconnected then.
        if (pcAssistantClient != null && !dlnaDisconnecting) {
            pcAssistantClient.disconnectDevice();
        } else {
            PcUtils.logDebug(LOG_TAG, "Disconnect device mPcAssistantServiceClient is null");
        }

        if (playerClient != null) {
            playerClient.disconnectDevice();
        } else {
            PcUtils.logDebug(LOG_TAG, "Disconnect device mPlayerClient is null");
        }

        updateDeviceForDisconnect();
        if (controlCenterUtils != null) {
            controlCenterUtils.unbind();
        }
        Objects.requireNonNull(ControlPanelUtil.getInstance());
        PcUtils.setProjectionMode(-1);
    }

    public void startDlnaScan() {
        PcUtils.logInfo(LOG_TAG, "Start scan dlna device.");
        // Capability 28 must be accepted before the scan with 16 starts, the same capability
        // dispatchBindEvent sets for DLNA.
        if (playerClient != null && playerClient.setUsingCapability(28)) {
            playerClient.startScan(16);
        }
    }

    public void setBussnessCallback(CastConnectionListener businessCallback) {
        this.businessCallback = businessCallback;
    }

    public void setDisconnectInterface(StateListener disconnectInterface) {
        this.disconnectInterface = disconnectInterface;
    }

    public void setDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    public void setProjectionCallback(CastConnectionListener projectionCallback) {
        this.projectionCallback = projectionCallback;
    }

    /**
     * Does nothing unless Utils.isWfdPcOptimized is true. If the PC assistant is neither
     * initialized nor bound, this call only starts initialization and returns, so a later call
     * does the discovery. An already connected device is announced first through sendDeviceAdded.
     */
    public void startDiscovery(Context context) {
        if (context == null) {
            PcUtils.logDebug(LOG_TAG, "Context is null");
            return;
        }
        if (!Utils.isWfdPcOptimized()) {
            PcUtils.logDebug(LOG_TAG, "Shield DV devices");
            return;
        }
        boolean isServiceBound = PcAssistantClient.getInstance().isServiceBound();
        if (!pcAssistantInitialized && !isServiceBound) {
            PcUtils.logDebug(LOG_TAG, "Prepare for initialization pcassistant service");
            initPcAssistantClient();
            return;
        } else if (pcAssistantClient == null) {
            PcUtils.logWarning(LOG_TAG, "mPcAssistantClient is null");
            return;
        }
        Optional<DeviceBean> deviceBean = pcAssistantClient.getConnectedDeviceInfo();
        if (deviceBean.isPresent() && deviceBean.isPresent()) {
            String devName = deviceBean.get().getDevName();
            String devAddr = deviceBean.get().getDevAddress();
            if (devName != null && devAddr != null) {
                PcUtils.logInfo(LOG_TAG, String.format(Locale.ROOT, "addConnectedDevice name = %s", devName));
                // Announced with priority 0, capability 2048 and type 3, with the address also
                // used as device id.
                ProjectionDeviceData deviceData = new ProjectionDeviceData(
                    3001, devName, devAddr,
                    0, 2048);
                deviceData.setDevId(devAddr);
                deviceData.setDeviceType(3);
                sendDeviceAdded(deviceData, context);
            } else {
                PcUtils.logError(LOG_TAG, "deviceName or deviceId is null");
            }
        }
        PcUtils.logInfo(LOG_TAG, "Start scan device by pcassistant");
        pcAssistantClient.startDiscovery();
        controlCenterUtils.bind(FileManagerApplication.getAppContext());
    }

    /**
     * Like startDiscovery, the first call before initialization only starts initPlayerClient and
     * returns. The scan with 32 runs only once capability 33 is accepted, and it also binds the
     * control center.
     */
    public void startScanDevice(Context context) {
        if (context == null) {
            PcUtils.logDebug(LOG_TAG, "Context is null");
            return;
        }

        // If player client is not initialized, initialize it
        if (!playerInitialized) {
            PcUtils.logDebug(LOG_TAG, "Prepare for initialization playerClient service");
            initPlayerClient();
            return;
        }

        // The extra device is offered only while no display device counts as connected.
        if (!isDisplayDeviceConnected(context) && Utils.isWeLinkConnected()) {
            addEshareDeviceIfNeeded(context.getApplicationContext());
        }
        if (playerClient != null && playerClient.setUsingCapability(33)) {
            PcUtils.logInfo(LOG_TAG, "Start scan by playerClient");
            playerClient.startScan(32);
            controlCenterUtils.bind(FileManagerApplication.getAppContext());
        }
    }

    public void disconnectWithDmsdp() {
        if (pcAssistantClient == null) {
            PcUtils.logInfo(LOG_TAG, "disconnectWithDMSDP mPcAssistantClient is null");
            return;
        }
        pcAssistantClient.disconnectDevice();
    }

    /**
     * Stops the player scan and then PC assistant discovery; each is skipped when its client is
     * missing.
     */
    public void stopScanDevices() {
        PcUtils.logInfo(LOG_TAG, "stop scan devices");
        if (playerClient != null) {
            playerClient.stopScanDevice(true);
        }
        stopScanDvDevice();
    }

    public void stopScanDvDevice() {
        PcUtils.logInfo(LOG_TAG, "stop scan dv device");
        if (pcAssistantClient != null) {
            pcAssistantClient.stopDiscovery();
        }
    }

    /**
     * Order of precedence: the player's target device, then the PC assistant's connected device,
     * then a stored record whose connect status is 1; null when none applies.
     */
    public ProjectionDeviceData getCurrentDevice() {
        Optional<ProjectionDeviceData> pcAssistantArray = getTargetDevice();
        Optional<ProjectionDeviceData> pcAssistantDevice = getPcAssistantDevice();
        Optional<DeviceBean> deviceRecord = DeviceDataUtils.getDeviceRecord();
        Optional<ProjectionDeviceData> records = Optional.empty();
        if (deviceRecord.isPresent() && deviceRecord.get().getConnectStatus() == 1) {
            ProjectionDeviceData deviceData = new ProjectionDeviceData(
                0,
                deviceRecord.get().getDevName(),
                deviceRecord.get().getDevAddress(),
                deviceRecord.get().getDevPriority(),
                deviceRecord.get().getDevCapability());
            deviceData.setDeviceType(deviceRecord.get().getDevType());
            records = Optional.ofNullable(deviceData);
        }
        return pcAssistantArray.orElse(pcAssistantDevice.orElse(records.orElse(null)));
    }

    /**
     * Both switches always run, and one returning 0 is enough for success. Example: camera 0 and
     * audio 5 gives true; nonzero for both gives false. The outcome is reported through
     * ReportUtils either way.
     */
    public boolean switchCameraAndAudio(int index, Context context, String type) {
        boolean result = false;
        if (pcAssistantClient != null) {
            int resultAudio;
            int resultCamera = pcAssistantClient.switchVirtualService("switchCamera", index);
            resultAudio = pcAssistantClient.switchVirtualService("switchAudio", index);
            if (resultCamera == 0 || resultAudio == 0) {
                result = true;
            }
        }
        if (result) {
            ReportUtils.reportResult(context, type, "success");
        } else {
            ReportUtils.reportResult(context, type, "fail");
        }
        return result;
    }

    /**
     * Built with priority 0 and capability 2048 plus the stored device type; empty without a
     * client or connected device.
     */
    public Optional<ProjectionDeviceData> getPcAssistantDevice() {
        if (pcAssistantClient != null) {
            Optional<DeviceBean> deviceBeanOptional = pcAssistantClient.getConnectedDeviceInfo();
            if (deviceBeanOptional.isPresent()) {
                ProjectionDeviceData deviceData = new ProjectionDeviceData(
                    0,
                    deviceBeanOptional.get().getDevName(),
                    deviceBeanOptional.get().getDevAddress(),
                    0, 2048);
                deviceData.setDeviceType(deviceBeanOptional.get().getDevType());
                return Optional.ofNullable(deviceData);
            }
        }
        return Optional.empty();
    }

    /**
     * Switches the application's audio first and the camera second; as in switchCameraAndAudio,
     * either returning 0 counts as success and the outcome is reported.
     */
    public boolean switchApplicationAudio(int indication, Context context, String reportType,
                                          String appName, boolean isToDevice) {
        boolean result = false;
        if (pcAssistantClient != null) {
            int resultAudio = pcAssistantClient.switchVirtualServiceToDevice("switchAudio_application",
                indication, appName, isToDevice);
            int resultCamera = pcAssistantClient.switchVirtualService("switchCamera", indication);
            if (resultCamera == 0 || resultAudio == 0) {
                result = true;
            }
        }
        if (result) {
            ReportUtils.reportResult(context, reportType, "success");
        } else {
            ReportUtils.reportResult(context, reportType, "fail");
        }
        return result;
    }

    /**
     * Copies the player's target device, including IPs, type and subtype, with event id 0; empty
     * when there is no client or target.
     */
    public Optional<ProjectionDeviceData> getTargetDevice() {
        if (playerClient != null) {
            ProjectionDevice projectionDevice = playerClient.getTargetProjectionDevice();
            if (projectionDevice != null) {
                ProjectionDeviceData deviceData = new ProjectionDeviceData(0,
                    projectionDevice.getDeviceName(), projectionDevice.getIndication(),
                    projectionDevice.getPriority(), projectionDevice.getCapability());
                deviceData.setToken(projectionDevice.getRemoteIpAddress());
                deviceData.setSubId(projectionDevice.getLocalIpAddress());
                deviceData.setDeviceType(projectionDevice.getDeviceType());
                deviceData.setDeviceSubtype(projectionDevice.getDeviceSubtype());
                return Optional.ofNullable(deviceData);
            }
        }
        return Optional.empty();
    }

    /**
     * Rewrites an existing connection record with status 0; with no record nothing is stored.
     */
    public void updateDeviceForDisconnect() {
        Optional<DeviceBean> vo = DeviceDataUtils.getDeviceRecord();
        if (vo.orElse(null) != null) {
            PcUtils.logInfo("DeviceDataUtils", "updateDeviceForDisconnect: the device isPresent");
            DeviceDataUtils.addOrUpdateConnectionRecord(vo.get(), 0);
        } else {
            PcUtils.logInfo("DeviceDataUtils", "updateDeviceForDisconnect: the device does not exist");
        }
    }

    public boolean isDlnaDisconnecting() {
        return dlnaDisconnecting;
    }

    /**
     * Helper for the static handler class; it does nothing when no player client exists.
     */
    static void setPlayerCapability(WirelessProjectionUtils utils, int projectionMode) {
        if (utils.playerClient != null) {
            utils.playerClient.setUsingCapability(projectionMode);
        }
    }

    static void setPlayerInitialized(WirelessProjectionUtils utils, boolean isPlayerInitialized) {
        utils.playerInitialized = isPlayerInitialized;
    }

    /**
     * True means hide the device. In DLNA mode a device is hidden while a stream runs or when its
     * extra flags equal 1. Outside DLNA mode DLNA devices are hidden. Example: DLNA mode off and a
     * DLNA renderer gives true; DLNA mode on, no stream, flags 0 gives false.
     */
    static boolean shouldSkipDeviceAdd(WirelessProjectionUtils utils, ProjectionDeviceData deviceData) {
        if (utils.dlnaMode) {
            if (utils.isStreamConnected()) {
                PcUtils.logInfo(LOG_TAG, "onDeviceAdded in but Dlna device connected");
                return true;
            }
            if (deviceData.getExtraFlags() == 1) {
                PcUtils.logInfo(LOG_TAG, "onDeviceAdded in but Audio device not support");
                return true;
            }
        }

        if (!utils.dlnaMode && ProjectionDeviceData.isDlna(deviceData)) {
            PcUtils.logInfo(LOG_TAG, "Dlna device is no need for onDeviceAdded");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clears both flags so the next initPlayerClient call runs init again; called on init failure,
     * subscribe failure, binder death and projection stop.
     */
    private void resetConnectState() {
        playerInitialized = false;
        playerInitializing = false;
    }
}

/*
 * Runs the background service that exists for the length of a wireless projection session. It ties
 * the status-bar capsule, the control panel and the projection helpers to that session. onCreate
 * starts any projection clients that are not ready and registers the settings observer, the
 * broadcast receivers and the listeners. It then posts executeAfterServiceInit to a worker thread,
 * which waits up to one second for the client init results before it updates the capsule, may
 * auto-start app mode and may open the convergent link. The receivers turn capsule clicks, screen,
 * home and power-saving events into mode switches, panel launches or a disconnect. onDestroy
 * undoes the registrations and resets the shared projection state.
 */
package com.huawei.filemanager.projectionpanel;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Display;

import androidx.activity.CommonUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callback.DisconnectListener;
import app.callback.Listener;
import app.capture.AppCastManager;
import app.capture.CastConfig;
import app.capture.NotificationCapsuleManager;
import app.capture.PrivacyProtectionManager;
import app.continuity.PcAssistantClient;
import projection.device.ProjectionDeviceData;

import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.filemanager.desktopinstruction.callback.StateListener;
import com.huawei.filemanager.desktopinstruction.observer.MessageObserver;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.projectionpanel.views.AudioDeviceChangeManager;
import com.huawei.filemanager.projectionpanel.views.PrivacyProtectionDialogListener;
import com.huawei.projection.ui.AppModeGuideActivity;
import com.huawei.utils.AppModeUtils;
import com.huawei.utils.ControlPanelUtil;
import com.huawei.utils.DfxUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.ReportUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ControlPanelService extends Service implements StateListener {
    /**
     * Public constant that nothing in this class reads.
     */
    public static final int FLAG_NONE = 0;

    /**
     * Shared by every instance; only setDialogListener synchronizes on it.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = "ControlPanelService";
    private static final String ACTION_TO_MIRROR = "com.huawei.desktop.explorer.notification.toMirrorMode";
    private static final String ACTION_TO_PC_MODE = "com.huawei.desktop.explorer.notification.toPcMode";
    private static final String ACTION_SHOW_CONTROL = "com.huawei.desktop.explorer.notification.showControlPanel";
    private static final String ACTION_DISCONNECT = "com.huawei.desktop.explorer.notification.disconnect";
    private static final String ACTION_SWITCH_APP = "com.huawei.desktop.explorer.notification.switchApp";
    private static final String ACTION_DELETE = "com.huawei.desktop.explorer.notification.delete";
    private static final String ACTION_VISIBLE_CHANGE = "com.android.systemui.statusbar.visible.change";
    private static final String ACTION_PG_EXTREME_MODE_ENABLE = "huawei.intent.action.PG_EXTREME_MODE_ENABLE_ACTION";
    private static final String ACTION_DISCONNECT_SERVICE = "com.huawei.desktop.explorer.action.DISCONNECT_FROM_SERVICE";

    private Context context;
    private Handler handler = new Handler();
    private final CastConfig appModeConfig = CastConfig.getInstance();
    private final NotificationCapsuleManager notificationCapsuleManager =
            NotificationCapsuleManager.getInstance();
    private DialogListener dialogListener;
    private AudioDeviceChangeManager panelHelper;
    private WirelessProjectionUtils projectionManager;
    private MessageObserver settingsObserver;
    /**
     * Last value read from the global setting is_display_device_connected; any non-zero value
     * makes the service stop itself.
     */
    private int displayStatus;
    /**
     * Fold display mode, read in onCreate and refreshed in onConfigurationChanged on foldable
     * devices only.
     */
    private int displayMode;
    /**
     * Mirrors the last ACTION_VISIBLE_CHANGE broadcast. activityNotifier reacts to app switches
     * only while this is true.
     */
    private boolean panelVisible = false;
    /**
     * Set by a cold startAppMode when the secure flag is_show_app_mode_guide is 0. screenCallback
     * consumes it to show the guide once.
     */
    private boolean guideShown = false;
    /**
     * Set once executeAfterServiceInit has asked for the convergent connection, so that onDestroy
     * knows to call disconnectWithDmsdp.
     */
    private boolean convergentConnecting = false;
    /**
     * Number of projection clients that onCreate had to start: 0, 1 or 2. It sizes initLatch; with
     * a count of 0 the later await returns at once.
     */
    private int pendingInitCount = 0;
    /**
     * Counted down by onServiceInitResult and awaited by executeAfterServiceInit on the worker
     * thread.
     */
    private CountDownLatch initLatch = null;
    /**
     * Worker thread and its handler run the blocking latch wait and the PanelRefreshTask off the
     * main thread; onDestroy ends the thread with quitSafely.
     */
    private Handler workHandler = null;
    private HandlerThread workThread = null;

    /**
     * Registered with AppCastManager as the secondary listener. When app mode finishes a cold
     * start, onComplete shows the guide activity if startAppMode asked for it, then clears the
     * flag so the guide is not shown again for that start.
     */
    private final Listener screenCallback = new Listener() {
        @Override
        public void onComplete() {
            if (guideShown) {
                showAppModeGuide();
                guideShown = false;
            }
        }
    };

    private final DisconnectListener disconnectListener = new ServiceCallbackAdapter(this);

    /**
     * Registered for app-switch notices only when multi-screen mirroring is enabled. While the
     * capsule panel is visible, switching to the launcher package clears the capsule's top app,
     * and switching to any other package refreshes it.
     */
    private final IHwActivityNotifierEx activityNotifier = new IHwActivityNotifierEx() {
        @Override
        public void call(Bundle bundle) {
            if (bundle == null) {
                return;
            }
            if (panelVisible) {
                String toPackage = bundle.getString("toPackage");
                PcUtils.logInfo(TAG, "AppSwitchNotifier: toPackage: " + toPackage);
                if ("com.huawei.android.launcher".equals(toPackage)) {
                    notificationCapsuleManager.clearTopApp(true);
                } else {
                    notificationCapsuleManager.updateTopApp(true);
                }
            }
        }
    };

    /**
     * Registered with the local broadcast manager for ACTION_DISCONNECT_SERVICE, so only
     * broadcasts sent inside this process reach it.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PcUtils.logInfo(TAG, "localReceiver disconnect");
            disconnectDevice();
        }
    };

    /**
     * Handles capsule clicks and status-bar visibility changes. onCreate registers it with a
     * permission, so only senders that hold that permission are delivered.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                PcUtils.logWarning(TAG, "mNotificationReceiver: intent is null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                PcUtils.logWarning(TAG, "mNotificationReceiver: action is null");
                return;
            }
            switch (action) {
                case ACTION_TO_MIRROR:
                    PcUtils.logInfo(TAG, "live notification: click to mirror mode");
                    changeToMirrorMode();
                    break;
                case ACTION_TO_PC_MODE:
                    PcUtils.logInfo(TAG, "live notification: click to pc mode");
                    changeToPcMode();
                    break;
                case ACTION_SHOW_CONTROL:
                    PcUtils.logInfo(TAG, "live notification: click show control panel");
                    showControlPanel();
                    break;
                case ACTION_DISCONNECT:
                    PcUtils.logInfo(TAG, "live notification: click disconnect");
                    DfxUtils.getInstance().onProjectionAction("disconnectWithCapsule");
                    disconnectDevice();
                    break;
                case ACTION_SWITCH_APP:
                    PcUtils.logInfo(TAG, "live notification: click to switch app");
                    switchAppFromNotification();
                    break;
                case ACTION_VISIBLE_CHANGE:
                    // Boolean.parseBoolean yields false for a missing extra or for any text other
                    // than "true" (case ignored), so a malformed intent marks the panel as hidden.
                    panelVisible = Boolean.parseBoolean(UtilMethod.getStringExtra(intent, "visible"));
                    PcUtils.logInfo(TAG,
                            "live notification: visible changed isShowing: " + panelVisible);
                    notificationCapsuleManager.updateShowState(panelVisible);
                    break;
                case ACTION_DELETE:
                    PcUtils.logWarning(TAG, "live notification: delete");
                    // A deleted capsule is recreated rather than left gone while the session is
                    // still running.
                    notificationCapsuleManager.scheduleRecreate();
                    break;
                default:
                    PcUtils.logWarning(TAG, "mNotificationReceiver: receive undefined action");
                    break;
            }
        }
    };

    /**
     * Only leaving ultra power saving matters: the capsule is recreated at that point. A missing
     * extra defaults to false and so also triggers a recreate.
     */
    private final BroadcastReceiver powerSavingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                PcUtils.logWarning(TAG, "onPowerSavingModeChange: intent is null");
                return;
            }
            boolean isPGEnable = intent.getBooleanExtra("enable", false);
            if (!isPGEnable) {
                PcUtils.logInfo(TAG, "exit ultra power saving mode, reshow notification");
                notificationCapsuleManager.scheduleRecreate();
            }
        }
    };

    /**
     * A close-system-dialogs broadcast, sent when the home key is pressed among other cases, hides
     * the privacy dialog.
     */
    private BroadcastReceiver homeWatchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                PcUtils.logWarning(TAG, "mHomeWatchReceiver: intent is null, return");
                return;
            }

            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                setPanelVisible(false);
            }
        }
    };
    /**
     * Keeps the capsule's lock state in step with the screen. Screen-off reads the real keyguard
     * state, dreaming always counts as locked and user-present always counts as unlocked. The lock
     * state then gates every capsule action.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                PcUtils.logWarning(TAG, "mScreenReceiver: intent is null");
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                PcUtils.logWarning(TAG, "mScreenReceiver: action is null");
                return;
            }

            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    notificationCapsuleManager.updateLockedState(
                            notificationCapsuleManager.isKeyguardLocked());
                    setPanelVisible(false);
                    break;
                case Intent.ACTION_DREAMING_STARTED:
                    notificationCapsuleManager.updateLockedState(true);
                    break;
                case Intent.ACTION_USER_PRESENT:
                    notificationCapsuleManager.updateLockedState(false);
                    setPanelVisible(false);
                    break;
                default:
                    PcUtils.logWarning(TAG, "mScreenReceiver: undefined action");
                    break;
            }
        }
    };

    /**
     * Passed to projectionManager.setProjectionPanel in onCreate and replaced with null in
     * onDestroy.
     */
    private ServiceHolder serviceInitListener = new ServiceHolder(this);

    @Override
    public IBinder onBind(Intent intent) {
        PcUtils.logInfo(TAG, "onBind in");
        return null;
    }

    /**
     * Called through the ServiceRef registered with PcAssistantClient. Only the "switchCamera"
     * type is handled. A value of 1 routes audio and camera to the connected TV device; any other
     * value forces audio back to the phone and records 0 as both the selected and the previous
     * audio choice. Nothing happens when no device is connected.
     */
    public void onVirtualServiceChanged(String type, int backlightType) {
        PcUtils.logInfo(TAG, "VirtualServiceChange serviceType = " + type
                + " direction = " + backlightType);
        if ("switchCamera".equals(type)) {
            ProjectionDeviceData device = projectionManager.getCurrentDevice();
            if (device == null) {
                PcUtils.logInfo(TAG, "VirtualServiceChange current connect device is null");
                return;
            }
            if (backlightType == 1) {
                ControlPanelUtil.getInstance().switchAudioToTv(device.getDeviceType(),
                        1, device.hasExtendedCapability());
                WirelessProjectionUtils.getInstance().switchCameraAndAudio(
                        1, context,
                        "AUDIO_TYPE_TV");
            } else {
                ControlPanelUtil controlPanelUtil = ControlPanelUtil.getInstance();
                PcUtils.setForceUse(PcUtils.getUsageForProjectionMode(), PcUtils.getForceNoProjection());
                controlPanelUtil.setSelectedAudio(0);
                controlPanelUtil.setSelectAudioBefore(0);
                WirelessProjectionUtils.getInstance().switchCameraAndAudio(
                        0, context,
                        "AUDIO_TYPE_PHONE");
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent means the system restarted the service, so no action is taken. Both extras
        // can be set on one intent; the panel is shown first, then the disconnect runs.
        if (intent != null) {
            boolean isShowControlPanel = UtilMethod.getBooleanExtra(
                    intent, "SHOW_CONTROL_PANEL", false);
            PcUtils.logInfo(TAG, String.format(Locale.ROOT,
                    "onStartCommand: enter. isShow: %b", isShowControlPanel));

            boolean isDisconnectMsg = UtilMethod.getBooleanExtra(
                    intent, "is_dissconnect", false);
            PcUtils.logInfo(TAG, String.format(Locale.ROOT,
                    "onStartCommand: enter. isDisconnectMsg: %b", isDisconnectMsg));

            if (isShowControlPanel) {
                showControlPanel();
            }
            if (isDisconnectMsg) {
                disconnectDevice();
            }
        }
        // Keeps the default restart behavior of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart() {
        projectionManager.initPcAssistantClient();
        projectionManager.initPlayerClient();
    }

    @Override
    public void onStop() {
        PcUtils.logInfo(TAG, "onInitSuccess: disconnect");
        projectionManager.disconnectDevice();
        projectionManager.onWirelessProjectionStop();
        projectionManager.setDisconnecting(false);
        stopSelf();
    }

    /**
     * Every result code, failure included, counts the latch down once. A failed client therefore
     * releases the waiting worker just like a success. For example, with pendingInitCount at 2,
     * one failure and one success leave the count at 0 and await returns true.
     */
    public void onServiceInitResult(int code) {
        switch (code) {
            case -1:
                PcUtils.logInfo(TAG, "service init failed");
                break;
            case 1:
                PcUtils.logInfo(TAG, "AirSharing service init success");
                break;
            case 2:
                PcUtils.logInfo(TAG, "PcAssistant service init success");
                break;
            default:
                break;
        }
        initLatch.countDown();
    }

    /**
     * Detaches the projection and business callbacks first so that no further session events reach
     * the old UI. It marks the manager as disconnecting and registers this service as the
     * disconnect interface. The disconnect runs immediately only when both client init calls
     * return true.
     */
    private void disconnectDevice() {
        projectionManager.setProjectionCallback(null);
        projectionManager.setBussnessCallback(null);
        projectionManager.setDisconnecting(true);
        projectionManager.setDisconnectInterface(this);
        boolean isInitPcAssistant = projectionManager.initPcAssistantClient();
        boolean isInitPlayerClient = projectionManager.initPlayerClient();
        PcUtils.logInfo(TAG, "disconnectDevice isInitPcAssistant = " + isInitPcAssistant
                + " isInitPlayerClient = " + isInitPlayerClient);
        if (isInitPcAssistant && isInitPlayerClient) {
            projectionManager.disconnectDevice();
        }
    }

    /**
     * Expects any listener set through setDialogListener to be a PrivacyProtectionDialogListener;
     * it refreshes that dialog's shown state. Does nothing when no listener is set.
     */
    private void setPanelVisible(boolean isShow) {
        if (dialogListener != null) {
            PrivacyProtectionDialogListener appListener =
                    (PrivacyProtectionDialogListener) dialogListener;
            appListener.holder.refreshDialog(isShow);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PcUtils.logInfo(TAG, "onCreate in");
        projectionManager = WirelessProjectionUtils.getInstance();
        // Only clients not yet running are started and counted, so the latch waits for exactly
        // those results.
        if (!projectionManager.isPcAssistantInitialized()) {
            pendingInitCount++;
            projectionManager.initPcAssistantClient();
        }
        if (!projectionManager.isPlayerInitialized()) {
            pendingInitCount++;
            projectionManager.initPlayerClient();
        }
        // The latch must exist before executeAfterServiceInit is posted at the end of this method,
        // because the worker awaits it.
        initLatch = new CountDownLatch(pendingInitCount);
        projectionManager.setProjectionPanel(serviceInitListener);
        context = FileManagerApplication.getAppContext();
        displayMode = HwFoldScreenManagerEx.getDisplayMode();
        getApplicationContext().setTheme(33947656);
        // The secure flag makes privacy protection switch on only for the first projection. Once
        // the flag is written as 1, later sessions keep the user's own choice.
        if (Settings.Secure.getInt(getContentResolver(),
                "privacy_protection_enable_for_first_projection", 0) == 0) {
            PrivacyProtectionManager.getInstance().enablePrivacyProtection(true,
                    getApplicationContext());
            Settings.Secure.putInt(getContentResolver(), "privacy_protection_enable_for_first_projection", 1);
        }
        PrivacyProtectionManager.getInstance().handlePrivacyForReset(getApplicationContext());
        // Each new session starts with 1 as the selected and the previous audio choice.
        // onVirtualServiceChanged may set both to 0, and onDestroy sets the previous choice to -1.
        ControlPanelUtil.getInstance().setSelectedAudio(1);
        ControlPanelUtil.getInstance().setSelectAudioBefore(1);

        // The observer uses the main-thread handler field and sends both watched keys to
        // onProjectionSettingChanged.
        settingsObserver = new MessageObserver(context, handler);
        ContentResolver cr = getContentResolver();
        PcUtils.registerGlobalObserver(cr, "is_display_device_connected", true, settingsObserver);
        PcUtils.registerSecureObserver(cr, "selected-proj-mode", true, settingsObserver);
        settingsObserver.setOnReceivedMessageListener(this::onProjectionSettingChanged);

        IntentFilter intentFilterClose = new IntentFilter();
        intentFilterClose.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatchReceiver, intentFilterClose);
        IntentFilter intentFilterScreen = new IntentFilter();
        intentFilterScreen.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilterScreen.addAction(Intent.ACTION_USER_PRESENT);
        intentFilterScreen.addAction(Intent.ACTION_DREAMING_STARTED);
        registerReceiver(screenReceiver, intentFilterScreen);

        panelHelper = new AudioDeviceChangeManager(this);
        panelHelper.registerCallback();
        PcAssistantClient.getInstance().setVirtualServiceListener(new ServiceRef(this));

        IntentFilter intentFilterNotification = new IntentFilter();
        intentFilterNotification.addAction(ACTION_TO_MIRROR);
        intentFilterNotification.addAction(ACTION_TO_PC_MODE);
        intentFilterNotification.addAction(ACTION_SHOW_CONTROL);
        intentFilterNotification.addAction(ACTION_DISCONNECT);
        intentFilterNotification.addAction(ACTION_SWITCH_APP);
        intentFilterNotification.addAction(ACTION_DELETE);
        intentFilterNotification.addAction(ACTION_VISIBLE_CHANGE);
        // The broadcast permission limits senders to holders of it, since these actions can switch
        // modes or disconnect.
        registerReceiver(
                notificationReceiver,
                intentFilterNotification,
                "com.huawei.permission.pc.BackgroundProjectionModeLayout", null);
        IntentFilter intentFilterPowerSaving = new IntentFilter();
        intentFilterPowerSaving.addAction(ACTION_PG_EXTREME_MODE_ENABLE);
        registerReceiver(
                powerSavingReceiver,
                intentFilterPowerSaving,
                "com.huawei.systemmanager.permission.ACCESS_INTERFACE", null);

        IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction(ACTION_DISCONNECT_SERVICE);
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilterLocal);

        // Scans the displays for a cast display by name and stores its id in the secure setting
        // protocol_display_id. If both names are present, the id of the later one in the array is
        // kept.
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        if (displayManager == null) {
            PcUtils.logDebug(TAG, "setDisplayId getDisplayManager error");
        } else {
            Display[] displays = displayManager.getDisplays();
            boolean hasDisplays = displays != null && displays.length > 0;
            if (hasDisplays) {
                for (Display display : displays) {
                    int displayType = CommonUtils.getDisplayType(display);
                    String displayName = display.getName();
                    PcUtils.logInfo(TAG, "setDisplayId get display type: " + displayType
                            + ";display id: " + display.getDisplayId()
                            + ";display name: " + displayName);
                    if ("CastPlusDisplay".equals(displayName) ||
                            "CastLightDisplay".equals(displayName)) {
                        Settings.Secure.putInt(context.getContentResolver(),
                                "protocol_display_id", display.getDisplayId());
                    }
                }
            }
        }
        // Every listener set here is cleared again in onDestroy.
        projectionManager.setDisconnectListener(disconnectListener);
        AppCastManager.getInstance(this).setSecondaryListener(screenCallback);
        notificationCapsuleManager.start(this);
        boolean isMultiScreenMirrorEnabled = Utils.isMultiScreenMirrorEnabled();
        // This condition must match the one in onDestroy so that the notifier is unregistered only
        // when it was registered.
        if (isMultiScreenMirrorEnabled) {
            ActivityManagerEx.registerHwActivityNotifier(activityNotifier,
                    "appSwitch");
        }
        // A new thread is made only when none is alive, so a second onCreate on the same instance
        // does not leak a running thread.
        if (workThread == null || !workThread.isAlive()) {
            workThread = new HandlerThread("ControlPanelServiceHandlerThread");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }
        // The latch wait blocks for up to a second, so it runs on the worker thread and not on the
        // main thread.
        Runnable runnable = () -> executeAfterServiceInit(this);
        if (workHandler != null) {
            workHandler.post(runnable);
        }
    }

    /**
     * Runs on the worker thread. It waits for the client init results and continues even after the
     * timeout or an interrupt. It then shows the device name in the capsule, auto-starts app mode
     * from the top task unless the phone is in PC cast mode or a vision glass is connected, and
     * starts the convergent connection for devices with extended capability.
     */
    public static void executeAfterServiceInit(ControlPanelService service) {
        try {
            // await returns true when the count reached 0 in time, so the value is negated before
            // it is logged as the timeout flag.
            boolean isTimeout = service.initLatch.await(
                    1000L, TimeUnit.MILLISECONDS);
            PcUtils.logInfo(TAG, "executeAfterServiceInit: isTimeout = " + !isTimeout);
        } catch (InterruptedException e) {
            PcUtils.logError(TAG, "executeAfterServiceInit: interruptedException");
        }
        ProjectionDeviceData device = WirelessProjectionUtils.getInstance().getCurrentDevice();
        if (device != null) {
            service.notificationCapsuleManager.updateDeviceName(device.getDevName());
        }
        boolean isDesktopMode = HwPCUtilsEx.isPcCastMode();
        if (isDesktopMode) {
            PcUtils.logWarning(TAG, "autoStartAppMode: current is desktop mode");
        } else {
            if (AppModeUtils.getInstance().isVisionGlassConnected(service.context)) {
                PcUtils.logInfo(TAG, "Vision glass connected, not auto enter app mode.");
            } else {
                service.startAppMode(true,
                        AppModeUtils.getInstance().findTopTaskInfo());
            }
        }
        // The current device is read a second time here, after app mode may have started.
        ProjectionDeviceData deviceNew = service.projectionManager.getCurrentDevice();
        if (deviceNew == null) {
            PcUtils.logWarning(TAG, "not connect DV for convergent: the device is null");
        } else if (!deviceNew.hasExtendedCapability()) {
            PcUtils.logInfo(TAG, "not connect DV for convergent: is not convergent device");
        } else {
            PcUtils.logInfo(TAG, "connectDVForConvergent: start connect");
            service.convergentConnecting = true;
            service.projectionManager.connectWithDmsdp(deviceNew);
        }
    }

    /**
     * Called by settingsObserver. It tells the two watched settings apart by comparing the changed
     * URI with each one; a null URI is ignored. A connected-display value other than 0 stops the
     * service and reports the UI as closed, and 0 reports it as open. A projection-mode change
     * hides the dialog and updates statistics and the capsule for mode 0 or 1.
     */
    public void onProjectionSettingChanged(Context context, Handler handler, Uri uri) {
        if (uri != null) {
            if (uri.equals(PcUtils.getGlobalUri("is_display_device_connected").orElse(null))) {
                boolean isUiShow = true;
                PcUtils.logInfo(TAG, "ProjectionObserver : Connection status isChange");
                displayStatus = PcUtils.getGlobalIntValue(this.context,
                        "is_display_device_connected");
                PcUtils.logInfo(TAG, "onDeviceStatusChange state :" + displayStatus);
                if (displayStatus != 0) {
                    PcUtils.logInfo(TAG, "stopControlPanelService");
                    stopSelf();
                    isUiShow = false;
                }
                notifyUiStatusChanged(isUiShow);
            } else if (uri.equals(PcUtils.getSecureUri("selected-proj-mode").orElse(null))) {
                PcUtils.logInfo(TAG, "ProjectionObserver : Model status isChange");
                int currentProjectionMode = PcUtils.getSecureIntValue(this.context,
                        "selected-proj-mode");
                // Integer.MAX_VALUE is skipped before anything changes, so the dialog keeps its
                // state.
                if (currentProjectionMode == Integer.MAX_VALUE) {
                    return;
                }
                PcUtils.logInfo(TAG,
                        "mSwitchModeObserver onChange: projection mode is:" + currentProjectionMode);
                setPanelVisible(false);
                // Mode 0 is the phone (mirror) mode: privacy settings are reset and the change is
                // recorded as going from PC mode to phone mode. Mode 1 is recorded the other way
                // round.
                if (currentProjectionMode == 0) {
                    PrivacyProtectionManager.getInstance().handlePrivacyForReset(
                            getApplicationContext());
                    DfxUtils.getInstance().onModeChange(
                            getApplicationContext(),
                            "pcMode",
                            "phoneMode");
                    notificationCapsuleManager.updateProjectionMode(0, null);
                } else if (currentProjectionMode == 1) {
                    DfxUtils.getInstance().onModeChange(
                            this.context,
                            "phoneMode",
                            "pcMode");
                    notificationCapsuleManager.updateProjectionMode(1, null);
                } else {
                    PcUtils.logWarning(TAG, "onChange: undefined mode");
                }
            } else {
                PcUtils.logWarning(TAG, "ProjectionObserver invalid uri");
            }
        }
    }

    private void notifyUiStatusChanged(boolean isOpen) {
        PcUtils.logDebug(TAG,
                String.format(Locale.ROOT, "notifyUIStatusChanged, isOpen = %b", isOpen));
        WirelessProjectionUtils.getInstance().notifyUiStatusChanged(isOpen, context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PcUtils.logInfo(TAG, "onDestroy in");
        PcUtils.setProjectionMode(-1);
        PrivacyProtectionManager.getInstance().handlePrivacyForClear(getApplicationContext());
        if (settingsObserver != null) {
            getContentResolver().unregisterContentObserver(settingsObserver);
        }
        PcAssistantClient.getInstance().clearVirtualServiceListener();
        setPanelVisible(false);

        // Posted before quitSafely below; quitSafely still runs messages already queued, so this
        // task runs before the worker loop ends.
        PanelRefreshTask panelRefreshTask = new PanelRefreshTask(this);
        if (workHandler != null) {
            workHandler.post(panelRefreshTask);
        }
        if (convergentConnecting) {
            projectionManager.disconnectWithDmsdp();
        }
        // reset the assistant to false
        projectionManager.setPcAssistantState(false);
        // The UI is told the projection ended, and the projection is stopped, only when the
        // manager does not report a disconnect after the connection.
        if (!projectionManager.isDisconnectedAfterConnect()) {
            PcUtils.logInfo(TAG, "onDestroy and isNewSearchTurn false");
            notifyUiStatusChanged(false);
            projectionManager.onWirelessProjectionStop();
        }
        // -1 marks that no session has a previous audio choice.
        ControlPanelUtil.getInstance().setSelectAudioBefore(-1);
        projectionManager.stopPcAssistantProjection();
        projectionManager.setDisconnecting(false); // reset disconnect state
        projectionManager.setProjectionPanel(null);
        projectionManager.setDisconnectListener(null);
        AppCastManager.getInstance(this).setSecondaryListener(null);
        unregisterReceiver(homeWatchReceiver);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(powerSavingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        boolean isMultiScreenMirrorEnabled = Utils.isMultiScreenMirrorEnabled();
        if (isMultiScreenMirrorEnabled) {
            ActivityManagerEx.unregisterHwActivityNotifier(activityNotifier);
        }
        notificationCapsuleManager.stop();
        // Read into a local variable, so the null check and the call use the same reference.
        AudioDeviceChangeManager panelHelperTmp = panelHelper;
        if (panelHelperTmp != null) {
            panelHelperTmp.unregisterCallback();
        }
        DfxUtils.getInstance().resetMode();
        if (workThread != null) {
            PcUtils.logInfo(TAG, "handle thread quit return: " + workThread.quitSafely());
        }
    }

    /**
     * Launches the app mode guide as a new task with the same windowing mode option as the control
     * panel.
     */
    private void showAppModeGuide() {
        PcUtils.logInfo(TAG, "showAppModeGuide in");
        Intent intent = new Intent(this, AppModeGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptions options = ActivityOptions.makeBasic();
        ActivityManagerEx.setLaunchWindowingMode(options,
                1, context);
        CommonUtils.startActivitySafely(context, intent,
                options.toBundle());
    }

    /**
     * Ignored while the keyguard is locked. The freeform window is sent back and the privacy
     * dialog hidden first, so that the panel opens on top with nothing else in front of it.
     */
    private void showControlPanel() {
        if (notificationCapsuleManager.isKeyguardLocked()) {
            PcUtils.logWarning(TAG, "showControlPanel: unavailable, the screen is locked");
            return;
        }
        ReportUtils.reportEvent(context, 88, "");
        AppCastManager.getInstance(context).moveFreeFormToBack();
        setPanelVisible(false);
        Intent intent = new Intent(this, ControlPanelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityOptions options = ActivityOptions.makeBasic();
        ActivityManagerEx.setLaunchWindowingMode(options,
                1, context);
        CommonUtils.startActivitySafely(context, intent,
                options.toBundle());
    }

    /**
     * Ignored while the keyguard is locked or when the capsule has no top task. If app mode is
     * already active, the app is switched only when AppModeUtils allows a switch between the top
     * and the projected package. Otherwise app mode is started from that task as a warm start,
     * which never shows the guide.
     */
    private void switchAppFromNotification() {
        if (notificationCapsuleManager.isKeyguardLocked()) {
            PcUtils.logWarning(TAG, "switchAppFromNotification: unavailable, the screen is locked");
            return;
        }
        ActivityManager.RunningTaskInfo taskInfo =
                notificationCapsuleManager.getTopAppTaskInfo();
        if (taskInfo == null) {
            PcUtils.logWarning(TAG, "switch app from notification: taskInfo is null");
            return;
        }
        DfxUtils.getInstance().onProjectionAction("switchToAppWithCapsule");
        if (ControlPanelUtil.getInstance().isCastMode()) {
            AppModeUtils appUtil = AppModeUtils.getInstance();
            appUtil.setTopTaskInfo(Optional.of(taskInfo));
            if (appUtil.isSwitchAvailable(appModeConfig.getTopBasePackageName(),
                    appModeConfig.getProjectedPackageName())) {
                appUtil.switchAppToAnotherApp();
            }
        } else {
            startAppMode(false, Optional.of(taskInfo));
        }
    }

    /**
     * Returns early when the device lacks multi-screen mirroring or when app mode or PC cast mode
     * is already active. Otherwise it records the task as the top task and starts app mode only if
     * the base package qualifies. If the package does not qualify, only the start mode is recorded
     * for statistics, with the text "null" as the second value.
     */
    private void startAppMode(boolean fromColdStart, Optional<ActivityManager.RunningTaskInfo> taskInfo) {
        PcUtils.logInfo(TAG, "startAppMode: in currentTimer = " + System.currentTimeMillis());
        if (!Utils.isMultiScreenMirrorEnabled()) {
            PcUtils.logWarning(TAG, "startAppMode: this device not support app mode");
            return;
        }

        if (ControlPanelUtil.getInstance().isCastMode() || HwPCUtilsEx.isPcCastMode()) {
            PcUtils.logWarning(TAG, "startAppMode: is app mode or pc cast mode");
            return;
        }
        AppModeUtils appUtil = AppModeUtils.getInstance();
        appUtil.setTopTaskInfo(taskInfo);
        String packageName = appModeConfig.getTopBasePackageName();
        String topPackageName = appModeConfig.getTopPackageName();
        if (appUtil.isPackageNameAvailable(packageName)) {
            // Only the cold start from executeAfterServiceInit sets the guide flag; a warm start
            // leaves any earlier value in place.
            if (fromColdStart) {
                guideShown =
                        Settings.Secure.getInt(
                                FileManagerApplication.getAppContext().getContentResolver(),
                                "is_show_app_mode_guide", 0) == 0;
            }
            appUtil.startAppMode(packageName, topPackageName);
        } else {
            String mode = HwPCUtilsEx.isPcCastMode()
                    ? "pcMode" : "phoneMode";
            String second = "null";
            DfxUtils.getInstance().setStartMode(mode, second);
        }
    }

    /**
     * Ignored while locked. App mode is stopped directly. PC cast mode is left through the system
     * switch-mode broadcast, and the control panel is closed with a local broadcast before the
     * capsule shows mode 0. If neither mode is active, the phone is already mirroring and nothing
     * changes.
     */
    private void changeToMirrorMode() {
        if (notificationCapsuleManager.isKeyguardLocked()) {
            PcUtils.logWarning(TAG, "changeToMirrorMode: unavailable, the screen is locked");
            return;
        }
        DfxUtils.getInstance().onProjectionAction("switchToMirrorWithCapsule");
        if (ControlPanelUtil.getInstance().isCastMode()) {
            AppCastManager.getInstance(context).stopAppMode();
        } else if (HwPCUtilsEx.isPcCastMode()) {
            Intent modeIntent = new Intent("com.android.server.pc.action.SWITCH_MODE");
            context.sendBroadcast(modeIntent, "com.huawei.permission.SWITCH_MODE");
            Intent intent = new Intent();
            intent.setAction("com.huawei.desktop.explorer.action.ACTION_CLOSE_CONTROL_PANEL");
            LocalBroadcastManager.getInstance(FileManagerApplication.getAppContext()).sendBroadcast(intent);
            notificationCapsuleManager.updateProjectionMode(0, null);
        } else {
            PcUtils.logWarning(TAG, "click to mirror but current is mirror mode");
        }
    }

    /**
     * Ignored while locked or already in PC cast mode. Active app mode is stopped first, so that
     * the system switch starts from mirror mode. The switch_to_pc setting and the capsule are
     * updated before the switch broadcast is sent, and privacy protection is cleared last.
     */
    private void changeToPcMode() {
        if (notificationCapsuleManager.isKeyguardLocked()) {
            PcUtils.logWarning(TAG, "changeToPcMode: unavailable, the screen is locked");
            return;
        }
        if (HwPCUtilsEx.isPcCastMode()) {
            PcUtils.logWarning(TAG, "changeToPcMode: current is pc mode");
            return;
        }
        if (ControlPanelUtil.getInstance().isCastMode()) {
            AppCastManager.getInstance(context).stopAppMode();
        }
        DfxUtils.getInstance().onProjectionAction("switchToPCWithCapsule");
        DfxUtils.getInstance().onFreeformModeChange(0);
        Settings.Secure.putInt(context.getContentResolver(), "switch_to_pc", 1);
        NotificationCapsuleManager.getInstance().updateProjectionMode(1, null);
        Intent modeIntent = new Intent("com.android.server.pc.action.SWITCH_MODE");
        context.sendBroadcast(modeIntent, "com.huawei.permission.SWITCH_MODE");
        PrivacyProtectionManager.getInstance().handlePrivacyForClear(getApplicationContext());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PcUtils.logInfo(TAG, "onUnbind in");
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Utils.isFoldableDevice()) {
            int newDisplayMode = HwFoldScreenManagerEx.getDisplayMode();
            PcUtils.logInfo(TAG, String.format(Locale.ROOT,
                    "adaptFolderScreen curDisplayMode: %d , displayMode: %d",
                    displayMode, newDisplayMode));
            if (displayMode != newDisplayMode) {
                displayMode = newDisplayMode;
            }
        }
    }

    /**
     * The static LOCK guards the write, so a listener set from another thread is published under
     * one lock.
     */
    public void setDialogListener(DialogListener listener) {
        synchronized (LOCK) {
            dialogListener = listener;
        }
    }

    /**
     * Marker interface with no methods; setPanelVisible casts its implementation to reach the
     * dialog.
     */
    public interface DialogListener {}
}

/*
 * Shows the projection control panel as a bottom sheet and turns the user's choice into a
 * projection mode change. onCreate builds the list of PanelItem options from the current state (PC
 * cast mode, app cast mode or plain mirroring), sets the title from the projection display or
 * device, and registers receivers, settings observers and a fold listener that collapse the sheet
 * or end the activity. Item clicks mostly just record an operation in operationType and collapse
 * the sheet. onPause then finishes the activity, and onStop carries out the recorded operation.
 * onDestroy unregisters everything onCreate registered and drops the sheet reference.
 */
package com.huawei.filemanager.projectionpanel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.CommonUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.capture.AppCastManager;
import app.capture.AppModeAudioPolicyManager;
import app.capture.CastConfig;
import app.capture.NotificationCapsuleManager;
import app.capture.PrivacyProtectionManager;
import projection.device.ProjectionDeviceData;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.Constants;
import com.huawei.filemanager.desktopinstruction.observer.MessageObserver;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.projectionpanel.views.OptionTypeRecyclerViewAdapter;
import com.huawei.qrb.api.QRBContext;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.huawei.uikit.phone.hwbottomsheet.widget.HwBottomSheet;
import com.huawei.utils.AppModeUtils;
import com.huawei.utils.ControlPanelUtil;
import com.huawei.utils.DfxUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.NorviRiaHelper;
import com.huawei.utils.ReportUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Introduction Display screen projection menu view
 */
public class ControlPanelActivity extends Activity {
    private static final String TAG = "ControlPanelActivity";

    /**
     * Option type codes stored as each PanelItem's state; onMediaModeClick compares its position
     * argument against these same codes to tell the media-mode items apart.
     */
    private static final int OPTION_TYPE_PRIVACY = 1;

    private static final int OPTION_TYPE_MOBILE_TO_PC = 2;

    private static final int OPTION_TYPE_MOUSE_MODE = 3;

    private static final int OPTION_TYPE_SWITCH_AUDIO = 4;

    private static final int OPTION_TYPE_MIRROR_TO_APP = 5;

    private static final int OPTION_TYPE_APP_TO_APP = 6;

    private static final int OPTION_TYPE_APP_TO_ANOTHER_APP = 7;

    private static final int OPTION_TYPE_PC_TO_MIRROR = 8;

    /**
     * Local receiver registered in onCreate for the close-panel action; a null intent or any other
     * action leaves the sheet unchanged.
     */
    private BroadcastReceiver closePanelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                PcUtils.logWarning(TAG, "mCloseControlPanelReceiver: intent is null, return");
                return;
            }
            String action = intent.getAction();
            if ("com.huawei.desktop.explorer.action.ACTION_CLOSE_CONTROL_PANEL".equals(action)) {
                PcUtils.logInfo(TAG, "close control panel");
                collapseBottomSheet();
            }
        }
    };

    /**
     * Component started on display 0 from onPause, but only after the touchpad item was clicked in
     * PC cast mode.
     */
    private final ComponentName imitateComponent = new ComponentName("com.huawei.desktop.systemui",
            "com.huawei.systemui.mk.activity.ImitateActivity");

    private HwBottomSheet bottomSheet;

    private ScrollView scrollView;

    private AppCastManager castManager;

    private CastConfig appCastStatus;

    /**
     * Option list handed to the adapter in onCreate; it is cleared and then filled there before
     * the adapter is created.
     */
    private List<PanelItem> items = new ArrayList<>(3);

    /**
     * Application context rather than the activity; used for settings, system services, broadcasts
     * and reports.
     */
    private Context context;

    /**
     * Handler created with the looper of the thread constructing the activity; both settings
     * observers receive it.
     */
    private Handler handler = new Handler();

    private MessageObserver projectionObserver;

    private MessageObserver singleHandObserver;

    /**
     * Set only by the touchpad click in PC cast mode, and read in onPause to decide whether to
     * launch the imitate component.
     */
    private boolean touchpadRequested = false;

    /**
     * Guards onEnterAnimationComplete so the sheet is expanded at most once per activity instance.
     */
    private boolean sheetExpandedOnce;

    /**
     * Operation chosen in the panel and acted on in onStop; if the panel closes without a choice
     * it keeps the default value, which falls into onStop's empty default case.
     */
    private Constants.ProjectionOperatorType operationType = Constants.ProjectionOperatorType.OPERATION_TYPE_DEFAULT;

    private WirelessProjectionUtils displayStatus;

    /**
     * Device read once in onCreate; when null, the audio item is left out and some display names
     * resolve to an empty title.
     */
    private ProjectionDeviceData connectedDevice = null;

    private AppModeUtils topTaskManager;

    private OptionTypeRecyclerViewAdapter adapter;

    /**
     * The system sends ACTION_CLOSE_SYSTEM_DIALOGS when the user asks for system dialogs to go
     * away, for example with the home key, and the panel collapses in response.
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
                PcUtils.logInfo(TAG, "mHomeWatchReceiver: dialogs close");
                collapseBottomSheet();
            }
        }
    };

    /**
     * Unlike the other receivers, this one removes the whole task at once instead of collapsing
     * the sheet, on screen off or when the user unlocks.
     */
    private BroadcastReceiver keyguardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                PcUtils.logWarning(TAG, "mKeyguardReceiver in ControlPanelActivity intent is null");
                return;
            }

            String action = intent.getAction();
            if ("android.intent.action.SCREEN_OFF".equals(action) ||
                    "android.intent.action.USER_PRESENT".equals(action)) {
                PcUtils.logInfo(TAG, "mKeyguardReceiver screen off or unlock");
                finishAndRemoveTask();
            }
        }
    };

    /**
     * Listener bound to this activity; registered in onCreate and unregistered in onDestroy.
     */
    private HwFoldScreenManagerEx.FoldableStateListener foldableStateListener = new FoldStateListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PcUtils.logInfo(TAG, "onCreate in");
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is picked once here; a later font scale change does not swap it, although
        // updateScrollBarAndFlags checks the scale again for the scroll bar.
        if (Utils.isHugeFontScale(context)) {
            setContentView(R.layout.activity_control_panel_big_font);
        } else {
            setContentView(R.layout.activity_control_panel);
        }
        Utils.hideSoftInput(getCurrentFocus());

        // One observer watches two global settings, and its listener tells them apart by comparing
        // the changed URI with each setting's URI.
        projectionObserver = new MessageObserver(context, handler);
        ContentResolver resolver = getContentResolver();
        PcUtils.registerGlobalObserver(resolver, "is_display_device_connected", true, projectionObserver);
        PcUtils.registerGlobalObserver(resolver, "selected_audio", true, projectionObserver);
        projectionObserver.setOnReceivedMessageListener((c, h, uri)-> {
            if (uri == null) {
                return;
            }
            // If a setting URI can't be built, orElse(null) makes the equals check false, so that
            // branch is skipped rather than failing.
            Uri projectionDeviceStatusUri = PcUtils.getGlobalUri("is_display_device_connected").orElse(null);
            if (uri.equals(projectionDeviceStatusUri)) {
                PcUtils.logInfo(TAG, "ProjectionObserver : Connection status changed");
                collapseBottomSheet();
            } else if (uri.equals(PcUtils.getGlobalUri("selected_audio").orElse(null))) {
                PcUtils.logInfo(TAG, "ProjectionObserver : Audio selection changed");
                // An audio selection change only redraws the list; the sheet stays open.
                adapter.notifyDataSetChanged();
            }
        });

        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatchReceiver, homeFilter);

        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(keyguardReceiver, screenOffFilter);

        IntentFilter closeIntentFilter = new IntentFilter();
        closeIntentFilter.addAction("com.huawei.desktop.explorer.action.ACTION_CLOSE_CONTROL_PANEL");
        // Registered with LocalBroadcastManager, so only broadcasts sent through this app's local
        // manager reach it, not system-wide ones.
        LocalBroadcastManager.getInstance(this).registerReceiver(closePanelReceiver, closeIntentFilter);

        int flag = 1;
        HwFoldScreenManagerEx.registerFoldableState(foldableStateListener, flag);

        castManager = AppCastManager.getInstance(context);
        appCastStatus = CastConfig.getInstance();
        topTaskManager = AppModeUtils.getInstance();
        // With multi-screen mirroring enabled, the current top task is looked up and stored in
        // topTaskManager before the options below are built from the cast state.
        if (Utils.isMultiScreenMirrorEnabled()) {
            Optional<ActivityManager.RunningTaskInfo> info = topTaskManager.findTopTaskInfo();
            topTaskManager.setTopTaskInfo(info);
        }
        displayStatus = WirelessProjectionUtils.getInstance();
        // Each client is initialized only if it isn't already, so opening the panel again does not
        // initialize it twice.
        if (!displayStatus.isPcAssistantInitialized()) {
            displayStatus.initPcAssistantClient();
        }
        if (!displayStatus.isPlayerInitialized()) {
            displayStatus.initPlayerClient();
        }
        scrollView = (ScrollView) findViewById(R.id.scrollview_control_panel);

        bottomSheet = (HwBottomSheet) findViewById(R.id.bottom_sheet_controlpanel);
        bottomSheet.setIndicateSafeInsetsEnabled(true);
        // The sheet starts collapsed; onEnterAnimationComplete expands it once the window's enter
        // animation ends.
        bottomSheet.setSheetState(HwBottomSheet.SheetState.COLLAPSED);

        View connectInfoView = findViewById(R.id.cardView_connect_info);
        // For a wired projection, the connection card is hidden and no disconnect handler is
        // attached.
        if (CommonUtils.isWiredProjection(context)) {
            PcUtils.logDebug(TAG, "isHdmiDisplay set connectInfoView GONE");
            connectInfoView.setVisibility(View.GONE);
        } else {
            View disconnectView = findViewById(R.id.disconnect_projection);
            disconnectView.setOnClickListener(v -> {
                operationType = Constants.ProjectionOperatorType.OPERATION_TYPE_DISCONNECT;
                collapseBottomSheet();
            });
        }
        // The slide listener is added after the disconnect handler, in both the wired and the
        // wireless case.
        bottomSheet.addSheetSlideListener(new BottomSheetStateListener(this));
        connectedDevice = WirelessProjectionUtils.getInstance().getCurrentDevice();

        ImageView connectTypeView = findViewById(R.id.iv_connect_type);
        // Only car devices replace the connect-type image; for any other device, or a null one,
        // the layout's image stays.
        if (ProjectionDeviceData.isCar(connectedDevice)) {
            connectTypeView.setImageResource(R.drawable.img_connected_pad);
        }

        // Three cases fill the list. PC cast mode adds the PC-to-mirror item and maybe the
        // touchpad. App cast mode adds app items plus the desktop item. Otherwise the list gets an
        // optional single-app item, then privacy, optional audio and desktop items. Example:
        // wireless mirroring to a connected device on a phone with a valid top package gives four
        // items.
        items.clear();
        if (HwPCUtilsEx.isPcCastMode()) {
            // Uses the same icon id as the desktop-mode item in addDesktopModeItem.
            ControlPanelUtil.addIntOption(R.string.projection_mode_pc_applying,
                    33752092, OPTION_TYPE_PC_TO_MIRROR, items);
            // The touchpad item is left out when the reflective productive-PC check returns true.
            if (!isProductivePcModeEnabled()) {
                ControlPanelUtil.addIntOption(R.string.multiscreen_collaboration_touchpad,
                        R.drawable.ic_mouse, OPTION_TYPE_MOUSE_MODE, items);
            }
        } else {
            boolean isAppCastMode = false;
            if (Utils.isMultiScreenMirrorEnabled()) {
                if (ControlPanelUtil.getInstance().isCastMode()) {
                    // In app cast mode only the app items and the desktop mode item are shown
                    isAppCastMode = true;
                    String castName = appCastStatus.getTopBasePackageName();
                    String projectionPkgName = appCastStatus.getProjectedPackageName();
                    boolean showAppChangeItem = true;
                    // When no switch is available, another running task is searched for as the
                    // switch target; if none qualifies, a single projecting item of type
                    // APP_TO_APP replaces the two-label switch item.
                    if (!topTaskManager.isSwitchAvailable(castName, projectionPkgName)) {
                        boolean isSwitchTargetFound = false;
                        if (TextUtils.isEmpty(projectionPkgName)) {
                            PcUtils.logWarning(TAG, "isPackageNameAvailable, projectionPkgName is empty");
                        } else if (HwFoldScreenManagerEx.getFoldableState() != 3) {
                            // Up to 10 tasks are checked in the order getTasks returns them, and
                            // the first one that passes every filter becomes the new top task.
                            List<ActivityManager.RunningTaskInfo> runningTaskInfos = ActivityManagerEx.getTasks(10);
                            for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
                                if (runningTaskInfo.baseActivity == null) {
                                    continue;
                                }
                                String topPkgName = runningTaskInfo.topActivity.getPackageName();
                                String basePkgName = runningTaskInfo.baseActivity.getPackageName();
                                // The app that is already projected can't be chosen as its own
                                // switch target.
                                if (projectionPkgName.equals(basePkgName)) {
                                    continue;
                                }
                                if (topTaskManager.isLauncherPackage(basePkgName)
                                        || topTaskManager.isLauncherPackage(topPkgName)) {
                                    continue;
                                }
                                // Tasks that already belong to a projection or cast are passed
                                // over.
                                if (topTaskManager.isProjectionTask(runningTaskInfo)
                                        || topTaskManager.isCastTask(runningTaskInfo)) {
                                    continue;
                                }
                                ApplicationInfo appInfo = Utils.getApplicationInfo(context, basePkgName);
                                if (topTaskManager.isOhContainerApp(appInfo)) {
                                    PcUtils.logInfo(TAG, "Oh app, not show app switch item");
                                    continue;
                                }
                                // Only packages that support freeform windows can become the
                                // switch target.
                                if (!castManager.isSupportsHwFreeForm(basePkgName)) {
                                    continue;
                                }
                                // The top package must run as a foreground process
                                boolean isForeground = false;
                                // The instanceof test guards the cast below; a null service fails
                                // it and leaves isForeground false.
                                if (!TextUtils.isEmpty(topPkgName)
                                        && context.getSystemService(Context.ACTIVITY_SERVICE) instanceof ActivityManager) {
                                    ActivityManager activityManager =
                                            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                                    for (ActivityManager.RunningAppProcessInfo processInfo
                                            : activityManager.getRunningAppProcesses()) {
                                        // A process counts only when its name equals the top
                                        // package name exactly and it has importance 100 with
                                        // reason code 0.
                                        if (processInfo.importance == 100 && processInfo.importanceReasonCode == 0
                                                && topPkgName.equals(processInfo.processName)) {
                                            isForeground = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isForeground) {
                                    continue;
                                }
                                // The found task is written into CastConfig here, and the switch
                                // item built below reads these values back.
                                appCastStatus.setTopTaskId(runningTaskInfo.id);
                                appCastStatus.setTopPackageName(topPkgName);
                                appCastStatus.setTopBasePackageName(basePkgName);
                                isSwitchTargetFound = true;
                                break;
                            }
                        }

                        // Example: app A is projected and no other foreground freeform-capable
                        // task exists, so one item titled with the projecting string for A is
                        // added and showAppChangeItem turns false.
                        if (!isSwitchTargetFound) {
                            String appLabel = Utils.getAppName(this, appCastStatus.getProjectedPackageName());
                            ControlPanelUtil.addNamedOption(
                                    String.format(Locale.ROOT, getResources().getString(R.string.projecting), appLabel),
                                    R.drawable.ic_app_switchover, OPTION_TYPE_APP_TO_APP, items);
                            showAppChangeItem = false;
                        }
                    }
                    if (showAppChangeItem) {
                        // Re-read here because the loop above may just have replaced the top
                        // base package.
                        String topBasePkgName = appCastStatus.getTopBasePackageName();
                        String projectedPkgName = appCastStatus.getProjectedPackageName();
                        String projectionAppLabel = Utils.getAppName(this, projectedPkgName);
                        String primaryAppLabel = Utils.getAppName(this, topBasePkgName);
                        // If either label is empty, no switch item is added, but the desktop item
                        // below is still offered.
                        if (!TextUtils.isEmpty(projectionAppLabel) && !TextUtils.isEmpty(primaryAppLabel)) {
                            String projectionString = String.format(Locale.ROOT,
                                    getResources().getString(R.string.projecting), projectionAppLabel);
                            String mirrorString = String.format(Locale.ROOT,
                                    getResources().getString(R.string.cast_mode_separately_cast_to_the_big_screen),
                                    primaryAppLabel);
                            // The mirror string is the item's main text and the projecting string
                            // its title; onMediaModeClick later uses the clicked view to choose
                            // between the two actions.
                            PanelItem mirrorItem = new PanelItem(mirrorString, R.drawable.ic_app_switchover);
                            mirrorItem.setState(OPTION_TYPE_APP_TO_ANOTHER_APP);
                            mirrorItem.setTitle(projectionString);
                            items.add(mirrorItem);
                        } else {
                            PcUtils.logWarning(TAG, "addAppChangeItem, projectionAppName or topAppName is empty");
                        }
                    }
                    // App cast mode adds the desktop item here; the mirroring branch below is
                    // skipped, so the item appears at most once.
                    addDesktopModeItem();
                } else {
                    // Outside cast mode, the top base package is offered for single-app casting
                    // only when topTaskManager accepts the package name.
                    String castName = appCastStatus.getTopBasePackageName();
                    String appName2 = Utils.getAppName(this, castName);
                    boolean isValidPackageName = topTaskManager.isPackageNameAvailable(castName);
                    if (isValidPackageName) {
                        ControlPanelUtil.addNamedOption(String.format(Locale.ROOT,
                                getResources().getString(R.string.cast_mode_separately_cast_to_the_big_screen),
                                appName2), R.drawable.ic_app_switchover, OPTION_TYPE_MIRROR_TO_APP, items);
                    }
                }
            }
            // Privacy, audio and desktop items appear only outside app cast mode. Audio also needs
            // a connected device and a projection that is not wired.
            if (!isAppCastMode) {
                ControlPanelUtil.addIntOption(R.string.privacy_mask, R.drawable.ic_privacy,
                        OPTION_TYPE_PRIVACY, items);
                if (!CommonUtils.isWiredProjection(context) && connectedDevice != null) {
                    PanelItem audioItem = new PanelItem(R.string.switch_media_mode, R.drawable.ic_switch_audio);
                    audioItem.setState(OPTION_TYPE_SWITCH_AUDIO);
                    // The audio item's subtitle is the connected device's name; connectedDevice
                    // was null-checked just above.
                    audioItem.setSubtitle(connectedDevice.getDevName());
                    items.add(audioItem);
                }
                addDesktopModeItem();
            }
        }

        HwRecyclerView recyclerView = (HwRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new NoScrollLinearLayoutManager(this, this));
        adapter = new OptionTypeRecyclerViewAdapter(items, this);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new PanelActionAdapter(this));
        adapter.setMediaModeClickListener(new InstructionCallbackAdapter(this));
        adapter.setOnClickListener(new PanelEventAdapter(this));

        // With a null context the title keeps the text from the layout.
        if (context == null) {
            PcUtils.logWarning(TAG, "showControlPanel: Request params are null!");
        } else {
            TextView controlPanelTitle = (TextView) findViewById(R.id.ctl_panel_title);
            // Wired projection always shows the fixed connection string, whatever the display is
            // named.
            if (CommonUtils.isWiredProjection(context)) {
                controlPanelTitle.setText(R.string.wd_list_item_connection);
            } else {
                // The name starts as the found display's own name, or empty when no projection
                // display is found.
                Optional<Display> display = getProjectionDisplay(context);
                String deviceName = display.map(value -> value.getName()).orElse("");
                Display targetDisplay = display.orElse(null);
                int type = CommonUtils.getDisplayType(targetDisplay);
                // Only display type 5 swaps the name for one resolved below; for any other type
                // the display's own name is kept.
                if (type == 5) {
                    String wirelessDeviceName = "";
                    // For these three display names the device name comes from connectedDevice,
                    // and stays empty if no device is connected.
                    if ("CastPlusDisplay".equals(deviceName) || "ProductivityDesktop".equals(deviceName)
                            || "CastLightDisplay".equals(deviceName)) {
                        if (connectedDevice != null) {
                            wirelessDeviceName = connectedDevice.getDevName();
                        }
                    } else {
                        // Other type-5 displays are named by their owner package, which is read by
                        // reflection through Display.getOwnerPackageName; any of the four
                        // reflection failures is logged and leaves the package empty.
                        String packageName = "";
                        targetDisplay = display.orElse(null);
                        if (targetDisplay != null) {
                            try {
                                Class<?> clazz = Class.forName("android.view.Display");
                                Method getOwnerPackageNameMethod = clazz.getMethod("getOwnerPackageName");
                                getOwnerPackageNameMethod.setAccessible(true);
                                Object getOwnerPackageNameObject = getOwnerPackageNameMethod.invoke(targetDisplay);
                                // A non-String result, null included, is treated as an empty
                                // package name.
                                packageName = (getOwnerPackageNameObject instanceof String) ?
                                        (String) getOwnerPackageNameObject : "";
                            } catch (ClassNotFoundException e) {
                                Log.e("CommonUtils", "getDisplayOwnerPackageName ClassNotFoundException");
                            } catch (NoSuchMethodException e) {
                                Log.e("CommonUtils", "getDisplayOwnerPackageName NoSuchMethodException");
                            } catch (IllegalAccessException e) {
                                Log.e("CommonUtils", "getDisplayOwnerPackageName IllegalAccessException");
                            } catch (InvocationTargetException e) {
                                Log.e("CommonUtils", "getDisplayOwnerPackageName InvocationTargetException");
                            }
                        }
                        // Only this one owner package maps to a fixed device name; every other
                        // owner leaves the name empty.
                        if ("com.huawei.works".equals(packageName)) {
                            wirelessDeviceName = context.getString(R.string.welink_device_name);
                        } else {
                            PcUtils.logDebug(TAG, "wireless device is null");
                        }
                    }
                    // Example: a type-5 display named CastPlusDisplay with no connected device
                    // ends with an empty name, so the title shows the projection string with an
                    // empty argument.
                    deviceName = wirelessDeviceName;
                }
                controlPanelTitle.setText(getString(R.string.projection_to_device, deviceName));
                // The device name is masked before it is logged.
                PcUtils.logWarning(TAG,
                        String.format(Locale.ROOT,"showControlPanel deviceName: %s", Utils.maskString(deviceName)));
            }
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        int displaySideMode = 1;
        layoutParamsEx.setDisplaySideMode(displaySideMode);
        // Flag bits are built by shifting: 1 << 16 is 65536 and 1 << 27 is 134217728, and each
        // addHwFlags call adds one of them to the wrapper around the window's current attributes.
        int bit16 = 1 << 16;
        layoutParamsEx.addHwFlags(bit16);
        int bit27 = 1 << 27;
        layoutParamsEx.addHwFlags(bit27);
        // Unlike projectionObserver, this observer is built with the activity as its context;
        // onDestroy unregisters it and sets it to null.
        singleHandObserver = new MessageObserver(this, handler);
        PcUtils.registerGlobalObserver(getContentResolver(), "single_hand_mode", true, singleHandObserver);
        singleHandObserver.setOnReceivedMessageListener((c, h, uri)-> {
            // The listener ignores the URI and reads the setting again; only "left" or "right"
            // collapses the panel, while any other value, null included, keeps it open.
            String singleHandState = Settings.Global.getString(getContentResolver(), "single_hand_mode");
            if ("left".equals(singleHandState) || "right".equals(singleHandState)) {
                collapseBottomSheet();
            }
        });
    }

    /**
     * Calls a static isProductivePCModeEnable method by reflection; it returns true only for a
     * Boolean true result, and false for null, a non-Boolean result or any of the four caught
     * reflection failures.
     */
    private static boolean isProductivePcModeEnabled() {
        try {
            Object result = Class.forName("com.huawei.android.app.HwActivityTaskManager")
                    .getMethod("isProductivePCModeEnable").invoke(null);
            return result instanceof Boolean && (Boolean) result;
        } catch (ClassNotFoundException e) {
            PcUtils.logError("CommonUtils", "isProductivePCModeEnable ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            PcUtils.logError("CommonUtils", "isProductivePCModeEnable NoSuchMethodException");
        } catch (IllegalAccessException e) {
            PcUtils.logError("CommonUtils", "isProductivePCModeEnable IllegalAccessException");
        } catch (InvocationTargetException e) {
            PcUtils.logError("CommonUtils", "isProductivePCModeEnable InvocationTargetException");
        }
        return false;
    }

    /**
     * Returns the first external display of type 3 or 5, looking at the second display and,
     * on tablets, also at the third one.
     */
    private static Optional<Display> getProjectionDisplay(Context context) {
        if (context == null) {
            PcUtils.logError("CommonUtils", "isHdmiDisplay: context is null.");
            return Optional.empty();
        }
        // The first display in the array is never checked; external candidates start at index 1.
        Display[] displays = context.getSystemService(DisplayManager.class).getDisplays();
        if (displays == null) {
            PcUtils.logWarning("CommonUtils", "isHdmiDisplay: displays is null.");
            return Optional.empty();
        }
        // With one display or none there is nothing external to check, so the result is empty.
        if (displays.length > 1) {
            try {
                // Index 1 is tested before index 2, so when both qualify the display at index 1
                // wins.
                Display firstDisplay = displays[1];
                // Index 2 is looked at only on a tablet with at least three displays; otherwise
                // secondDisplay is null.
                Display secondDisplay = (Utils.isTablet() && displays.length > 2) ? displays[2] : null;
                int firstType = CommonUtils.getDisplayType(firstDisplay);
                int secondType = CommonUtils.getDisplayType(secondDisplay);
                if (firstType == 3 || firstType == 5) {
                    return Optional.ofNullable(firstDisplay);
                }
                if (secondType == 3 || secondType == 5) {
                    return Optional.ofNullable(secondDisplay);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                PcUtils.logError("CommonUtils", "getDisplay: array index out of bounds exception!");
            }
        }
        return Optional.empty();
    }

    /**
     * Adds the desktop-mode item unless PC cast mode is on or the device is a tablet. Both callers
     * in onCreate are mutually exclusive, so the item is added at most once per build.
     */
    private void addDesktopModeItem() {
        if (!HwPCUtilsEx.isPcCastMode() && !Utils.isTablet()) {
            ControlPanelUtil.addIntOption(R.string.multiscreen_switch_desktop_mode,
                    33752092, OPTION_TYPE_MOBILE_TO_PC, items);
        }
    }

    /**
     * onStop passes true for MIRROR_TO_APP, which starts app mode, and false for APP_TO_MIRROR and
     * APP_TO_PC, which stop it.
     */
    private void setAppCastEnabled(boolean enabled) {
        if (enabled) {
            castManager.startAppMode();
        } else {
            castManager.stopAppMode();
        }
    }

    /**
     * Unregisters both system receivers, the fold listener, the local receiver and both observers
     * that onCreate registered, then nulls bottomSheet so any later collapse request does nothing.
     */
    @Override
    protected void onDestroy() {
        PcUtils.logInfo(TAG, "onDestroy in");
        unregisterReceiver(homeWatchReceiver);
        unregisterReceiver(keyguardReceiver);

        HwFoldScreenManagerEx.unregisterFoldableState(foldableStateListener);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(closePanelReceiver);
        if (singleHandObserver != null) {
            getContentResolver().unregisterContentObserver(singleHandObserver);
            singleHandObserver = null;
        }
        if (projectionObserver != null) {
            getContentResolver().unregisterContentObserver(projectionObserver);
        }
        bottomSheet = null;
        super.onDestroy();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // Expands the sheet only after the first enter animation, so later enter animations of
        // this instance do not reopen it.
        if (bottomSheet != null && !sheetExpandedOnce) {
            sheetExpandedOnce = true;
            bottomSheet.setSheetState(HwBottomSheet.SheetState.EXPANDED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home only collapse the sheet; the method returns false for every key, so no key
        // event is reported as handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            collapseBottomSheet();
        }
        return false;
    }

    /**
     * Leaving the foreground ends the panel. A touchpad request launches the imitate component, an
     * expanded sheet is collapsed, and the activity finishes whenever the sheet still exists.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PcUtils.logInfo(TAG, "onPause in");
        NorviRiaHelper.getInstance().clearQrbObject();
        if (touchpadRequested) {
            Intent imitateIntent = new Intent();
            imitateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            imitateIntent.setComponent(imitateComponent);
            ActivityOptions options = ActivityOptions.makeBasic();
            // Display 0 is the default display, so the imitate component opens there rather than
            // on the projection display.
            options.setLaunchDisplayId(0);
            CommonUtils.startActivitySafely(context, imitateIntent, options.toBundle());
        }

        if (bottomSheet != null) {
            PcUtils.logInfo(TAG, "onPause getSheetState() = " + bottomSheet.getSheetState());
            if (bottomSheet.getSheetState() == HwBottomSheet.SheetState.EXPANDED) {
                PcUtils.logInfo(TAG, "onPause close bottomSheet");
                collapseBottomSheet();
            }
            // finish runs even when the sheet was already collapsed, and the operation recorded
            // earlier is then carried out in onStop.
            finish();
        }
        // A ColorDrawable of 0 is fully transparent in ARGB, so the window shows no background as
        // it closes.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation-based flags are applied again on every resume, then the scroll view is
        // passed to the helper together with the value 3.
        updateScrollBarAndFlags();
        NorviRiaHelper.getInstance().updateView(new QRBContext(this.scrollView), 3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PcUtils.logInfo(TAG, "onStop in");
        PcUtils.logInfo(TAG, "projection operation type is " + operationType);
        // Each case carries out the operation recorded by a click handler, and its steps run in
        // the order written; the default value and any unlisted type do nothing.
        switch (operationType) {
            case MIRROR_TO_APP:
                DfxUtils.getInstance().onProjectionAction("switchToApp");
                PcUtils.logInfo(TAG, "Start single-app screen projection");
                if (context != null && appCastStatus != null) {
                    // The projected package is set to the top base package before app mode is
                    // started and the audio policy is sent.
                    appCastStatus.setProjectedPackageName(appCastStatus.getTopBasePackageName());
                    setAppCastEnabled(true);
                    DfxUtils.getInstance().reportProjectionPackage(context, appCastStatus.getTopBasePackageName());
                    AppModeAudioPolicyManager.getInstance().sendAppPolicy(appCastStatus.getTopBasePackageName(),
                            appCastStatus.getTopPackageName());
                } else {
                    PcUtils.logError(TAG, "mContext or mAppCastStatusManager is null");
                }
                break;
            case APP_TO_MIRROR:
                DfxUtils.getInstance().onProjectionAction("switchToMirror");
                DfxUtils.getInstance().onFreeformModeChange(0);
                // Returning to mirroring reports the action first and then stops app mode.
                setAppCastEnabled(false);
                break;
            // No switch broadcast is sent here, because onProjectionItemClick already sent it when
            // the item was clicked.
            case MIRROR_TO_PC:
                PrivacyProtectionManager.getInstance().handlePrivacyForClear(getApplicationContext());
                NotificationCapsuleManager.getInstance().updateProjectionMode(1, null);
                break;
            case PC_TO_MIRROR:
                // Unlike the switch to PC, the PC-to-mirror broadcast is sent only now, when the
                // activity stops.
                sendSwitchPcModeBroadcast();
                NotificationCapsuleManager.getInstance().updateProjectionMode(0, null);
                break;
            case APP_TO_PC:
                // Same as MIRROR_TO_PC, except that app mode is stopped first.
                setAppCastEnabled(false);
                PrivacyProtectionManager.getInstance().handlePrivacyForClear(getApplicationContext());
                NotificationCapsuleManager.getInstance().updateProjectionMode(1, null);
                break;
            case APP_TO_ANOTHER_APP:
                topTaskManager.switchAppToAnotherApp();
                break;
            // Disconnect is requested through a local broadcast, then reported, and the sheet is
            // collapsed again.
            case OPERATION_TYPE_DISCONNECT:
                DfxUtils.getInstance().onProjectionAction("disconnect");
                Intent cancelProjectionIntent =
                        new Intent("com.huawei.desktop.explorer.action.DISCONNECT_FROM_SERVICE");
                LocalBroadcastManager.getInstance(this).sendBroadcast(cancelProjectionIntent);
                ReportUtils.reportDisconnected(this);
                collapseBottomSheet();
                break;
            default:
                break;
        }
    }

    /**
     * Landscape always goes fullscreen with a scroll bar. In portrait fullscreen is cleared, and
     * the scroll bar shows only with a huge font scale. Example: portrait at normal scale clears
     * fullscreen and hides the bar.
     */
    private void updateScrollBarAndFlags() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            scrollView.setVerticalScrollBarEnabled(true);
        } else if (Utils.isHugeFontScale(context)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            scrollView.setVerticalScrollBarEnabled(true);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            scrollView.setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * The platform calls this only for configuration changes the manifest lets the activity handle
     * itself; the same update as in onResume then runs without recreating the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScrollBarAndFlags();
    }

    /**
     * Dispatches on the clicked view's id, not on the position; every path, including unknown ids
     * and a null context, ends by collapsing the sheet.
     */
    public void onProjectionItemClick(View view, int position) {
        switch (view.getId()){
            case R.id.touchpad_item_view:
                // The touchpad only takes effect in PC cast mode, and the launch itself waits for
                // onPause.
                if (HwPCUtilsEx.isPcCastMode()) {
                    touchpadRequested = true;
                }
                break;
            case R.id.touch_separate_projection_item_view:
                PcUtils.logInfo(TAG, "Projection mode Mirror to App");
                DfxUtils.getInstance().onFreeformModeChange(0);
                // Only the operation is recorded here; app mode starts in onStop.
                operationType = Constants.ProjectionOperatorType.MIRROR_TO_APP;
                reportProjectionMode("single_app");
                break;
            case R.id.touch_pc_mode_item_view:
                if (context == null) {
                    PcUtils.logWarning(TAG, "switchToPc: mContext is null");
                    break;
                }
                PcUtils.logInfo(TAG, "Projection mode to PC");
                DfxUtils.getInstance().onFreeformModeChange(0);
                // The operation type depends on whether app cast is active, so onStop knows to
                // stop app mode before switching.
                operationType = ControlPanelUtil.getInstance().isCastMode()
                        ? Constants.ProjectionOperatorType.APP_TO_PC
                        : Constants.ProjectionOperatorType.MIRROR_TO_PC;
                // Unlike the other choices, the PC switch writes the secure setting and sends its
                // broadcast right away, before the panel closes.
                Settings.Secure.putInt(context.getContentResolver(), "switch_to_pc", 1);
                sendSwitchPcModeBroadcast();
                DfxUtils.getInstance().onProjectionAction("switchToPC");
                reportProjectionMode("desktop_mode");
                break;
            default:
                break;
        }
        collapseBottomSheet();
    }

    /**
     * Dispatches on position, compared with the OPTION_TYPE codes; every path ends by collapsing
     * the sheet.
     */
    public void onMediaModeClick(View view, int position) {
        switch (position) {
            case OPTION_TYPE_PC_TO_MIRROR:
                PcUtils.logInfo(TAG, "Projection mode PC to Mirror");
                operationType = Constants.ProjectionOperatorType.PC_TO_MIRROR;
                DfxUtils.getInstance().onFreeformModeChange(0);
                DfxUtils.getInstance().onProjectionAction("switchToMirror");
                reportProjectionMode("phone_mode");
                break;
            case OPTION_TYPE_APP_TO_APP:
                PcUtils.logInfo(TAG, "Projection mode App to Mirror");
                operationType = Constants.ProjectionOperatorType.APP_TO_MIRROR;
                break;
            case OPTION_TYPE_APP_TO_ANOTHER_APP:
                // Only the switch_application view selects APP_TO_ANOTHER_APP; any other view in
                // that item falls back to returning to mirroring.
                if (view.getId() == R.id.switch_application) {
                    PcUtils.logInfo(TAG, "Projection mode App to another App");
                    operationType = Constants.ProjectionOperatorType.APP_TO_ANOTHER_APP;
                } else {
                    PcUtils.logInfo(TAG, "Projection mode App to Mirror");
                    operationType = Constants.ProjectionOperatorType.APP_TO_MIRROR;
                }
                break;
            default:
                break;
        }
        collapseBottomSheet();
    }

    /**
     * Sent with a receiver permission, so only receivers that hold it get the intent; it is called
     * at click time for the PC switch and from onStop for PC-to-mirror.
     */
    private void sendSwitchPcModeBroadcast() {
        PcUtils.logInfo(TAG, "SwitchPcMode send broadcast");
        Intent intent = new Intent();
        intent.setAction("com.android.server.pc.action.SWITCH_MODE");
        context.sendBroadcast(intent, "com.huawei.permission.SWITCH_MODE");
    }

    /**
     * Public entry point for collapsing the sheet; it behaves the same as the private method it
     * calls.
     */
    public void collapsePanel() {
        collapseBottomSheet();
    }

    private void reportProjectionMode(String mode) {
        // Example: mode single_app gives the extra {projection_mode:single_app}, which is reported
        // under event 74.
        String extra = String.format(Locale.ROOT, "{projection_mode:%s}", mode);
        ReportUtils.reportEvent(context, 74, extra);
    }

    /**
     * Changes only the sheet state and does not finish the activity; after onDestroy has nulled
     * bottomSheet it does nothing.
     */
    private void collapseBottomSheet() {
        if (bottomSheet != null) {
            bottomSheet.setSheetState(HwBottomSheet.SheetState.COLLAPSED);
        }
    }

    /**
     * The scroll is posted to the view's message queue, so it runs after the work already queued
     * instead of at once.
     */
    public void scrollToBottom() {
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }
}

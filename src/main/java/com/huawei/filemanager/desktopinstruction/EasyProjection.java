/*
 * Runs a settings screen for wireless projection: one switch turns projection on or off, a search
 * button scans for display devices, a list shows them, and tapping a row connects to or
 * disconnects from a device. The switch, the projectionEnabled field and the Settings.Global key
 * "wireless_projection_state" are kept in step: handleProjectionToggle writes the key, and a
 * content observer on that key calls syncSwitchState, which sets the switch again. Scanning and
 * connecting go through the ProjectionController built in onCreate, which shares the device
 * adapter and the activity's Handler. A chosen device is held in desiredDevice and connected later
 * by connectRunnable, which cancel paths remove from that Handler. Five broadcast receivers for
 * Wi-Fi, network, Bluetooth and screen state are registered in onCreate and unregistered in
 * onDestroy, and onResume and onStop hand the projection callback to and from
 * WirelessProjectionUtils.
 */
package com.huawei.filemanager.desktopinstruction;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.CommonUtils;

import com.huawei.android.airsharing.api.AuthRequestEvent;
import com.huawei.android.airsharing.api.ConnectionStatusEvent;
import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.adapters.WirelessDeviceListAdapter;
import com.huawei.filemanager.desktopinstruction.base.PCSettingsBaseActivity;
import com.huawei.filemanager.desktopinstruction.controller.ProjectionController;
import com.huawei.filemanager.desktopinstruction.observer.MessageObserver;
import com.huawei.filemanager.desktopinstruction.views.ActivityContentDialog;
import com.huawei.filemanager.desktopinstruction.views.NetworkErrorView;
import com.huawei.filemanager.desktopinstruction.views.PcVideoBaseView;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.qrb.api.QRBContext;
import com.huawei.utils.CurvedScreenUtils;
import com.huawei.utils.ImageAnimationUtils;
import com.huawei.utils.PcHelpUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.NorviRiaHelper;
import com.huawei.utils.ReportUtils;
import com.huawei.utils.WirelessProjectionUtils;

import app.continuity.ControlCenterClient;
import projection.device.ProjectionDeviceData;
import disclaimer.util.DisclaimerUtils;

import java.util.List;
import java.util.Locale;

/**
 * Most methods use the views, controller and adapter without null checks, so they rely on onCreate
 * having run past its WifiManager check; if that check fails, onCreate returns with all of them
 * still null.
 */
public class EasyProjection extends PCSettingsBaseActivity {
    public static final int DEFAULT_ZERO = 0;

    /**
     * Its listener runs handleProjectionToggle on every change of the checked state, including the
     * many setChecked calls in this class. Android fires the listener only when the state actually
     * changes, so setChecked(true) on a switch that is already checked does nothing;
     * refreshDeviceScan and the retry handlers call handleProjectionToggle(true) directly for that
     * case.
     */
    private Switch projectionSwitch;

    /**
     * Both search buttons share searchClickListener and are always given the same text and enabled
     * state, so whichever one the current orientation shows behaves the same.
     */
    private Button searchButtonLandscape; // search button for landscape

    private Button searchButtonPortrait; // searchButton for Portrait

    /**
     * Shown by updateEmptyViewVisibility only when the adapter is empty and no display device is
     * connected; every switch-off and every new search hides it again.
     */
    private View searchFailedView; // view to show failed UI when search completed

    /**
     * Its visibility decides the list's top margin in updateListMargin: zero while the header
     * shows, so the searching row sits right on the list, and the card margin otherwise.
     */
    private View deviceListHeader;

    private ProgressBar headerProgress;

    private View globalContainer;

    private LinearLayout projectionLayout; // layout for wireless projection

    private TextView privacyText; // This item display privacy statement for wireless projection

    private NetworkErrorView networkErrorView; // layout for network error

    private PcVideoBaseView videoView; // layout of video

    /**
     * Mirrors the switch; set by handleProjectionToggle and syncSwitchState. It enables or
     * disables both search buttons, lets showConnectFailDialog show its dialog, and makes onResume
     * show the device list and start a search.
     */
    private boolean projectionEnabled = false;

    private WirelessDeviceListAdapter deviceAdapter; // wireless device list adapter

    private ListView deviceListView; // wireless device list

    private RelativeLayout searchingLayout;

    private Context activityContext;

    private WifiManager wifiManager;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Created in onCreate after the adapter, and given this activity, the adapter and the shared
     * handler.
     */
    private ProjectionController controller;

    /**
     * Registered on the "wireless_projection_state" key in onCreate and unregistered in onDestroy;
     * its listener calls syncSwitchState.
     */
    private MessageObserver projectionObserver; // observer to get projection status from setting provider

    private WirelessProjectionUtils wirelessUtils;

    private AlertDialog disconnectDialog;

    private AlertDialog wifiBluetoothDialog;

    private AlertDialog connectingDialog;

    private AlertDialog connectFailDialog;

    /**
     * The connecting, auth-code and failure views for cast plus and Dvkit devices all appear in
     * this one dialog; other devices use connectingDialog instead.
     */
    private ActivityContentDialog contentDialog; // common dialog using in whole process

    // broadcast to receive wifi status change from WifiManager
    private BroadcastReceiver wifiStateReceiver;
    // broadcast to receive network status change from ConnectivityManager
    private BroadcastReceiver networkReceiver;
    // broadcast to receive wifi status change
    private BroadcastReceiver wifiConnectReceiver;
    // broadcast to receive bluetooth status change
    private BroadcastReceiver bluetoothReceiver;
    // broadcast to receive screen on and off
    private BroadcastReceiver screenReceiver;

    // layout orientation value
    private int lastOrientation;

    /**
     * Zero until updateContentPadding runs; then base padding plus any curved-edge width.
     * openHelpPage passes both values to the help page as extras.
     */
    private int paddingStart = 0; // content start padding

    private int paddingEnd = 0; // content end padding

    /**
     * Read once in onCreate from a theme attribute; updateContentPadding adds notch or curved-edge
     * offsets on top of it and never changes it.
     */
    private int basePaddingStart; // no matter what orientation, padding start is unchanged

    private int basePaddingEnd; // no matter what orientation, padding end is unchanged

    // current search view mode, set by updateSearchView
    private int currentMode = 1;

    // authorization code type
    private int authType = -1;

    // projection error reason
    private int errorType = -1;

    // stored projection switch state from setting provider
    private int projectionState = 1;

    // value showing clickDialog is showing
    private boolean clickDialogShowing = false;

    // flag for connecting device need to scan again after disconnect
    private boolean needScanDevice = false;

    // last activity resume state
    private boolean activityResumed = true;

    // device name, to be shown in auth dialog
    private String deviceName = null;

    // cast plus device type name, for report
    private String castPlusDeviceTypeName = "";

    /**
     * Set by onItemClick and read when connectRunnable runs after its delay. Every cancel path
     * clears it and removes the runnable, so a late run finds null and only logs.
     */
    private ProjectionDeviceData desiredDevice; // device waiting to be connected

    /**
     * 1 means the next search-button click starts a scan, 2 means it stops one. Set by
     * updateSearchButtons and resetSearchView; read by searchClickListener.
     */
    private int searchMode = 1; // switch value between Search and StopSearch

    /**
     * The last auth request; the retry (know_this_msg) positive button shows the auth view again
     * from it, and onSaveInstanceState takes its auth type.
     */
    private AuthRequestEvent pendingAuthEvent = null;

    /**
     * Set by showFailDialogForCastPlus; when present, onSaveInstanceState saves its reason and
     * device name in place of errorType and deviceName.
     */
    private ConnectionStatusEvent lastConnectionEvent = null;

    /**
     * onItemClick ignores a connect click less than 1000 ms after the previous one, and updates
     * this time even for an ignored click. Clicks at 0, 800 and 1700 ms: 800 is rejected (800 <
     * 1000), and 1700 is rejected too, since it is only 900 ms after 800.
     */
    private long lastClickTime; // the time for latest click, using for check if device can connect

    /**
     * Set by onResume when projection is on but Bluetooth is off and no display device is
     * connected; onWindowFocusChanged then shows the Wi-Fi/Bluetooth dialog.
     * showWifiBluetoothDialog clears it only once it really builds the dialog.
     */
    private boolean showWifiDialogOnFocus = false;

    /**
     * Set after handleProjectionToggle shows the Wi-Fi/Bluetooth dialog. The next onResume that
     * would ask again clears it and skips the prompt, and clears showWifiDialogOnFocus too, so
     * that dialog is not raised a second time.
     */
    private boolean wifiDialogShown = false;

    /**
     * Stamped by resetDeviceConnection when a connection is abandoned and reset to zero by the
     * next connect in onItemClick; a nonzero value makes that connect wait (see onItemClick).
     */
    private long lastConnectAttemptTime = 0L; // the time of latest connection cancel

    /**
     * Created with the constructing thread's Looper, so both runnables run on the UI thread. The
     * same handler goes to the controller and the settings observer.
     */
    private Handler handler = new Handler();

    /**
     * Posted when the screen goes off. It stops scanning and abandons a connection that is still
     * in progress, turning the switch off and closing the connecting dialog. A projection that is
     * already connected stays connected.
     */
    private Runnable screenOffRunnable = new Runnable() {
        @Override
        public void run() {
            controller.stopScanning();
            if (controller.isConnecting() && !controller.isProjectionConnected()) {
                controller.disconnectDevice();
                projectionSwitch.setChecked(false);
                dismissConnectingDialog();
            }
        }
    };

    /**
     * Posted by onItemClick with a delay. If the controller refuses to start the connection, it
     * closes whichever dialog showConnectingView opened for that device kind: the content dialog
     * for cast plus and Dvkit, the AlertDialog for the rest.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (desiredDevice != null && controller != null) {
                if (controller.connectDevice(desiredDevice)) {
                    PcUtils.logInfo("EasyProjection", "start connect success");
                    reportEaseConnect(desiredDevice);
                } else {
                    PcUtils.logInfo("EasyProjection", "start connect fail");
                    if (ProjectionDeviceData.isCastPlus(desiredDevice) || ProjectionDeviceData.isDvkit(desiredDevice)) {
                        dismissContentDialog();
                    } else {
                        dismissConnectingDialog();
                    }
                }
            } else {
                PcUtils.logInfo("EasyProjection", "connectRunnable mDesiredDevice or mController is null");
            }
        }
    };

    private View.OnClickListener searchClickListener = view -> {
        // The log shows currentMode, but the branch below is chosen by searchMode.
        PcUtils.logInfo("EasyProjection", String.format(Locale.ROOT, "SearchButton click: mCurrentMode is %d", currentMode));
        switch (searchMode) {
            case 1:
                controller.startSearching(false);
                ReportUtils.reportEvent(this, 54, "");
                break;
            case 2:
                controller.stopScanning();
                ReportUtils.reportEvent(this, 55, "");
                break;
            default:
                break;
        }
    };

    /**
     * onOptionsItemSelected passes every selected item to this listener.
     */
    private MenuItem.OnMenuItemClickListener menuItemClickListener = new EasyProjectionMenuListener(this);

    /**
     * Attached in onCreate only when the device is not both in PC cast mode and a tablet;
     * otherwise list rows cannot be tapped.
     */
    private AdapterView.OnItemClickListener itemClickListener = this::onItemClick;

    private CompoundButton.OnCheckedChangeListener switchCheckedListener = (buttonView, isChecked) -> {
        PcUtils.logInfo("EasyProjection", String.format(Locale.ROOT, "onCheckedChanged,isChecked: %b", isChecked));
        handleProjectionToggle(isChecked);
    };

    /**
     * Shaped as a dialog listener. Unchecking the switch runs handleProjectionToggle(false)
     * through the switch listener when it was checked.
     */
    private void resetProjectionSwitch(DialogInterface dialogInterface) {
        projectionSwitch.setChecked(false);
    }

    /**
     * Passes the current content padding so the help page can use the same margins;
     * startActivitySafely launches it.
     */
    private void openHelpPage() {
        Intent intent = new Intent(EasyProjection.this, PCHelpInformationActivity.class);
        intent.putExtra("PaddingStart", paddingStart);
        intent.putExtra("PaddingEnd", paddingEnd);
        CommonUtils.startActivitySafely(activityContext, intent);
    }

    /**
     * Enabled state always follows projectionEnabled. Mode 1 shows "search" and sets searchMode 1,
     * mode 2 shows "stop search" and sets searchMode 2; any other mode changes only the enabled
     * state.
     */
    private void updateSearchButtons(int mode) {
        searchButtonLandscape.setEnabled(projectionEnabled);
        searchButtonPortrait.setEnabled(projectionEnabled);
        switch (mode) {
            case 1:
                searchButtonLandscape.setText(R.string.easy_projection_menu_search);
                searchButtonPortrait.setText(R.string.easy_projection_menu_search);
                searchMode = 1;
                break;
            case 2:
                searchButtonLandscape.setText(R.string.stop_search);
                searchButtonPortrait.setText(R.string.stop_search);
                searchMode = 2;
                break;
            default:
                break;
        }
    }

    /**
     * registerQrbObject
     *
     * @param view corresponding target view object
     * @param savedState type of the target view object
     */
    private void registerQrbObject(View view, int savedState) {
        // Registers the view with NorviRiaHelper only while the activity is resumed (onPause
        // clears it) and only while the controller is scanning.
        if (!activityResumed) {
            PcUtils.logInfo("EasyProjection", "activity is onPause, no need to registerQrbObject.");
            return;
        }
        if (controller != null && controller.isScanning()) {
            NorviRiaHelper.getInstance().updateView(new QRBContext(view), savedState);
        }
    }

    /**
     * Clears needScanDevice first, so a rescan request is used once. With the switch on it makes
     * sure no connection is half open, then runs the switch-on path again by hand, because
     * setChecked(true) would not fire. With the switch off, turning it on does the same work
     * through the listener.
     */
    private void refreshDeviceScan() {
        PcUtils.logInfo("EasyProjection", "refreshScanDevice");
        needScanDevice = false;
        if (projectionSwitch == null) {
            return;
        }
        if (projectionSwitch.isChecked()) {
            // While Utils.isWeLinkConnected() is true, that app is launched rather than dropping a
            // connection; the search below still runs.
            if (Utils.isWeLinkConnected()) {
                /* do not search device, start WeLink directly. */
                Utils.launchWeLink(this);
                projectionState = 1;
            } else {
                // make sure state is clean
                if (controller.isConnecting()) {
                    controller.disconnectDevice();
                }
            }
            // refresh scan device
            handleProjectionToggle(true);
        } else {
            projectionSwitch.setChecked(true);
        }
    }

    /**
     * set key listener for dialog (auth code dialog, connecting dialog, success dialog)
     * when click back key, dialog will dismiss, and go back to device list
     */
    private void setContentDialogKeyListener() {
        // Called again after every change of dialog view, because the key handler reads the
        // dialog's state only when the key arrives.
        if (contentDialog == null) {
            PcUtils.logWarning("EasyProjection", "setContentDialogKeyListener: dialog is null");
            return;
        }
        contentDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // In the auth-code view, back cancels the PIN view, resets the connection and
                    // reports a cancel; this branch returns false, so the dialog's own back
                    // handling still runs.
                    if (contentDialog.isAuthCodeInputReady()) {
                        PcUtils.logInfo("EasyProjection", "onKeyListener, mAuthCodeInputLayout cancel");
                        WirelessProjectionUtils.getInstance().cancelPinView();
                        resetDeviceConnection();
                        ReportUtils.reportAuthCodeResult(activityContext, wirelessUtils.getCurrentDevice(),
                            "cancel", 77);
                    } else {
                        if (controller == null) {
                            PcUtils.logWarning("EasyProjection", "onKeyListener, mController is null, return false");
                            return false;
                        }
                        // In the other views, back either just closes the dialog when projection
                        // is connected, or abandons the connection in progress and searches again;
                        // both consume the key.
                        boolean isConnected = controller.isProjectionConnected();
                        if (isConnected) {
                            PcUtils.logInfo("EasyProjection", "onKeyListener and connected, dismiss dialog");
                            dismissContentDialog();
                        } else {
                            PcUtils.logInfo("EasyProjection", "onKeyListener and connecting, dismiss connecting dialog and retry search");
                            resetDeviceConnection();
                        }
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private void adjustDialogWidth() {
        // Sets the width of disconnectDialog only. Portrait uses the full display width, landscape
        // 80 percent: on a 2400-px-wide display that is (int)(2400 × 0.8) = 1920 px. Callers run
        // it after show().
        Window window = disconnectDialog.getWindow();
        Display screenDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            windowParams.width = screenDisplay.getWidth();
        } else {
            windowParams.width = (int) (screenDisplay.getWidth() * 0.8f);
        }
        window.setAttributes(windowParams);
    }

    // we want no margin between searching view and device list view
    private void updateListMargin() {
        if (deviceListHeader.getVisibility() == View.VISIBLE) {
            setDeviceListTopMargin(0);
        } else {
            setDeviceListTopMargin(getResources().getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.emui_dimens_card_middle));
        }
    }

    private void setDeviceListTopMargin(int margin) {
        // Margins are changed only when the list sits in a LinearLayout; with any other parent
        // this does nothing.
        if (deviceListView != null && deviceListView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceListView.getLayoutParams();
            params.setMargins(0, margin, 0, 0);
            deviceListView.setLayoutParams(params);
        }
    }

    /**
     * Control the cancellation button click event.
     */
    private void setNegativeButtonClickEvent() {
        // One negative button serves several dialog views, so the handler tells them apart by the
        // button's current label. Cancel in the auth view also cancels the PIN view and reports
        // it, cancel elsewhere resets and rescans, the know_this_msg label retries the search, and
        // any other label disconnects.
        if (contentDialog == null) {
            PcUtils.logWarning("EasyProjection", "setNegativeButtonClickEvent: dialog is null");
            return;
        }
        contentDialog.setButtonClickListener(DialogInterface.BUTTON_NEGATIVE, btnView -> {
            String btnText = Utils.getButtonText(btnView);

            dismissContentDialog();
            if (contentDialog.isAuthCodeInputReady()
                && getResources().getString(android.R.string.cancel).equals(btnText)) {
                PcUtils.logInfo("EasyProjection", "ContentDialog: click cancel in auth code input view");
                WirelessProjectionUtils.getInstance().cancelPinView();
                resetDeviceConnection();
                ReportUtils.reportAuthCodeResult(activityContext, wirelessUtils.getCurrentDevice(),
                    "cancel", 77);
            } else if (getResources().getString(android.R.string.cancel).equals(btnText)) {
                PcUtils.logInfo("EasyProjection", "ContentDialog: click cancel");
                resetDeviceConnection();
            } else if (getResources().getString(R.string.know_this_msg).equals(btnText)) {
                PcUtils.logInfo("EasyProjection", "ContentDialog: click retry");
                // Retry with the switch off turns it on, and the listener starts the search; with
                // it on, the search is restarted directly.
                if (projectionSwitch != null && !projectionSwitch.isChecked()) {
                    projectionSwitch.setChecked(true);
                } else {
                    refreshDeviceScan();
                }
            } else {
                PcUtils.logInfo("EasyProjection", "ActivityContentDialog: click negative button default");
                controller.disconnectDevice();
            }
        });
    }

    /**
     * Control the OK button click event.
     */
    private void setPositiveButtonClickEvent() {
        // Also dispatches on the button label: "OK" submits the typed code for desiredDevice and
        // restores the landscape PIN layout, know_this_msg shows the auth view again from
        // pendingAuthEvent, and "view help" closes the dialog and opens help.
        if (contentDialog == null) {
            PcUtils.logWarning("EasyProjection", "setPositiveButtonClickEvent: dialog is null");
            return;
        }
        contentDialog.setButtonClickListener(DialogInterface.BUTTON_POSITIVE, btnView -> {
            String btnText = Utils.getButtonText(btnView);
            if (getResources().getString(android.R.string.ok).equals(btnText)) {
                contentDialog.commitAuthCode(desiredDevice);
                // Installed again after the commit so the back key is handled for the view the
                // dialog shows next.
                setContentDialogKeyListener();
                contentDialog.clearPinDialogLandscape();
            } else if (getResources().getString(R.string.know_this_msg).equals(btnText)) {
                PcUtils.logInfo("EasyProjection", "ContentDialog: click retry");
                showAuthRequestDialog(pendingAuthEvent);
            } else if (getResources().getString(R.string.view_help).equals(btnText)) {
                PcUtils.logInfo("EasyProjection", "ContentDialog: click help");
                dismissContentDialog();
                openHelpPage();
            } else {
                PcUtils.logInfo("EasyProjection", "ContentDialog: click positive button default");
            }
        });
    }

    /**
     * Exactly one of the portrait and landscape column layouts is visible at a time; onCreate and
     * onConfigurationChanged call this when the orientation changes.
     */
    private void updateLayoutOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.HwColumnLinearLayoutP).setVisibility(View.VISIBLE);
            findViewById(R.id.HwColumnLinearLayoutL).setVisibility(View.GONE);
            // show footer view only in portrait
            findViewById(R.id.footer_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.HwColumnLinearLayoutP).setVisibility(View.GONE);
            findViewById(R.id.HwColumnLinearLayoutL).setVisibility(View.VISIBLE);
            // always hide footer view when landscape
            findViewById(R.id.footer_view).setVisibility(View.GONE);
        }
    }

    private void syncSwitchState() {
        // A missing key reads as 0 (off). If the stored state differs from the switch, setChecked
        // runs handleProjectionToggle, which writes the key back; the controller is then told the
        // final state.
        projectionState = Settings.Global.getInt(getContentResolver(), "wireless_projection_state", 0);
        projectionEnabled = (projectionState == 1);
        projectionSwitch.setChecked(projectionEnabled);
        controller.switchWirelessProjection(projectionEnabled);
    }

    private void showFailedDialog(String deviceName, int errorType) {
        if (contentDialog == null) {
            PcUtils.logWarning("EasyProjection", "showFailedDialog: dialog is null");
            return;
        }
        PcUtils.logInfo("EasyProjection", "showFailedDialog in: errorType is " + errorType);
        // Both button handlers are installed before the failure view appears, so its buttons reach
        // the label-based handlers.
        setPositiveButtonClickEvent();
        setNegativeButtonClickEvent();
        contentDialog.showFailedDialog(deviceName, errorType);
    }

    /**
     * Show the wifi bluetooth dialog.
     */
    private void showWifiBluetoothDialog() {
        // Shows the dialog only when this activity is the top of the top task, per
        // getRunningTasks(1). Otherwise it only moves the search view from mode 1 to the searching
        // mode 2, and leaves showWifiDialogOnFocus set so the next focus gain tries again.
        String className = getClass().getName();
        // check explorer is front or not, if front, dialog show, or only change UI.
        boolean isExplorerFront = false;
        if (!TextUtils.isEmpty(className)) {
            ActivityManager activityManager = getSystemService(ActivityManager.class);
            if (activityManager != null) {
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                if (runningTasks != null && runningTasks.size() > 0) {
                    String topActivityName = runningTasks.get(0).topActivity.getClassName();
                    if (className.equals(topActivityName)) {
                        isExplorerFront = true;
                    }
                }
            }
        }

        if (!isExplorerFront) {
            if (currentMode == 1) {
                updateSearchView(2);
            }
            return;
        }

        // A dialog that is already showing is left as it is rather than stacked.
        if (wifiBluetoothDialog != null && wifiBluetoothDialog.isShowing()) {
            return;
        }
        String notice_content = activityContext.getResources().getString(R.string.notice_content_permission);
        String wifi_content = activityContext.getResources().getString(R.string.wifi);
        // The Wi-Fi label and the notice text fill the two placeholders of both the title and the
        // message templates; Locale.ROOT keeps the formatting itself locale-neutral.
        String title_content = String.format(Locale.ROOT,
        activityContext.getResources().getString(R.string.enable_wifi_bluetooth_dialog_title), wifi_content, notice_content);
        String message_content = String.format(Locale.ROOT,
        activityContext.getResources().getString(R.string.enable_wifi_bluetooth_dialog_content), wifi_content, notice_content);
        View view = LayoutInflater.from(this).inflate(R.layout.wlan_bluetooth_dialog_title, null);
        TextView titleView = view.findViewById(R.id.wlan_bluetooth_title);
        titleView.setText(title_content);
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setCustomTitle(view);
        builder.setMessage(message_content);
        // Cancel turns the switch off, which runs the switch-off path, and also hides the header,
        // the list and the failed view.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            projectionSwitch.setChecked(false);
            deviceListHeader.setVisibility(View.GONE);
            deviceListView.setVisibility(View.GONE);
            searchFailedView.setVisibility(View.GONE);
        });

        builder.setPositiveButton(R.string.open_wifi, this::onOpenWifiClick);
        // Back turns the switch off as well; a touch outside is ignored, so the dialog always ends
        // through one of these choices.
        builder.setOnCancelListener(dialog -> projectionSwitch.setChecked(false));
        wifiBluetoothDialog = builder.create();
        wifiBluetoothDialog.setCanceledOnTouchOutside(false);

        showWifiDialogOnFocus = false;

        wifiBluetoothDialog.show();
    }

    /**
     * Installs both button handlers right after the auth view starts, then hides the searching row
     * and header progress so they do not show behind the PIN entry.
     */
    private void showAuthView(int authType) {
        if (contentDialog == null) {
            PcUtils.logWarning("EasyProjection", "startAuthView: dialog is null");
            return;
        }
        // Start the authorization view.
        contentDialog.startAuthView(authType, deviceName);
        setPositiveButtonClickEvent();
        setNegativeButtonClickEvent();
        // Hide searching UI.
        searchingLayout.setVisibility(View.GONE);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * start projection search
     */
    private void startProjectionSearch() {
        // When a display device is already connected, no scan is run: the current device is marked
        // with event id 3003, the same marker onItemClick checks, and added to the controller's
        // list. The row is then shown as connected and the view is set to the idle mode 1.
        if (wirelessUtils.isDisplayDeviceConnected(activityContext)) {
            PcUtils.logInfo("EasyProjection", "connected, not start search");
            controller.setConnectingDevice(null);
            ProjectionDeviceData connectedDevice = wirelessUtils.getCurrentDevice();
            if (connectedDevice != null) {
                connectedDevice.setEventId(3003);
            }
            controller.onDeviceAdded(connectedDevice);
            setConnectionStateToItem(true, ProjectionDeviceData.isDlna(connectedDevice));
            updateSearchView(1);
        } else {
            PcUtils.logInfo("EasyProjection", "not connect, start search");
            controller.startSearching(false);
        }
    }

    private void handleProjectionToggle(boolean isChecked) {
        // Runs for every change of the switch, whether from the user, setChecked calls, the
        // settings observer or a retry button. On turns projection on and searches, off stops
        // scanning and disconnects; either way the result is written to the settings key at the
        // end.
        PcUtils.logInfo("EasyProjection", "isChecked " + isChecked + " mIsNeedScanDevice " + needScanDevice);
        if (isChecked) {
            // need to check current user info, if is not in user 0, show a toast and roll back status
            boolean needRollback = false;
            // Projection is allowed only for user 0. Writing 0 to the key makes the settings
            // observer call syncSwitchState, which turns the switch back off; this method returns
            // without changing projectionEnabled.
            if (ActivityManagerEx.getCurrentUser() != 0) {
                // show a toast
                Toast.makeText(EasyProjection.this, R.string.alert_toast_multi_users, Toast.LENGTH_LONG).show();
                // roll back status, then return
                Settings.Global.putInt(getContentResolver(), "wireless_projection_state", 0);
                needRollback = true;
            }
            if (needRollback) {
                return;
            }
        }

        // If disclaimer has not been agreed, mark it agreed.
        if (isChecked && !DisclaimerUtils.isAgreeDisclaimer(activityContext)) {
            // Turning projection on counts as agreeing to the disclaimer.
            DisclaimerUtils.setAgreeDisclaimer(activityContext);
        }

        // Record current projection state.
        projectionEnabled = isChecked;
        // projectionEnabled must be set before the branches below, because
        // showWifiBluetoothDialog, updateSearchView and showConnectFailDialog read it.
        wirelessUtils.setBindingForDlna(false);
        if (isChecked) {
            needScanDevice = false;
            // Wi-Fi is always needed; Bluetooth is needed only when no display device is already
            // connected. In the return below, the settings key is not written; onOpenWifiClick
            // writes 1 if the user enables the radios.
            controller.switchWirelessProjection(projectionEnabled);
            // Show wifi/bluetooth dialog when wifi or bluetooth is disabled.
            if (!Utils.isWifiEnabled(wifiManager)
                || (!wirelessUtils.isDisplayDeviceConnected(activityContext) && !Utils.isBluetoothEnabled(bluetoothAdapter))) {
                PcUtils.logInfo("EasyProjection", "onCheckedChanged: showWifiBluetoothDialog");
                showWifiBluetoothDialog();
                wifiDialogShown = true;
                return;
            }
        } else {
            // A connect still waiting out its delay must not run once projection is off.
            desiredDevice = null;
            // A connect still waiting in the handler is removed so it cannot run after projection
            // is off.
            handler.removeCallbacks(connectRunnable);
            // DLNA disconnecting
            if (WirelessProjectionUtils.getInstance().isDlnaDisconnecting()) {
                // While a DLNA disconnect is in progress, the rest of the switch-off work is
                // skipped, including the settings write.
                return;
            }
        }
        if (isChecked) {
            WirelessProjectionUtils.getInstance().markConnectTime();
            projectionState = 1;
            controller.clearAllDevices();
            // This check needs both radios, unlike the one above. With Wi-Fi on, Bluetooth off and
            // a display device connected, the dialog is skipped and so is the search; the list was
            // just cleared and stays empty.
            if (Utils.isBluetoothEnabled(bluetoothAdapter) && Utils.isWifiEnabled(wifiManager)) {
                startProjectionSearch();
            }
            // Reports the switch-on event (code 49) even when no search was started.
            ReportUtils.reportEvent(this, 49,
                String.format(Locale.ROOT, "{switch:%s}", "wireless_projection_switch_on"));
        } else {
            projectionState = 0;
            controller.stopScanning();
            // While Utils.isWeLinkConnected() is true, that app is launched in place of a
            // disconnect and the stored state stays 1, so the key still reads on.
            if (Utils.isWeLinkConnected()) {
                /* do not search device, start WeLink directly. */
                Utils.launchWeLink(this);
                projectionState = 1;
            } else {
                controller.disconnectDevice();
            }
            // Hidden here because the switch listener is the only path that empties the device UI
            // when projection goes off.
            deviceListHeader.setVisibility(View.GONE);
            deviceListView.setVisibility(View.GONE);
            searchFailedView.setVisibility(View.GONE);
            /* Reset the list view, otherwise ListView may be filled in repetitive. */
            handleDisconnect();
            /* do not show wifi dialog when wireless is off. */
            dismissWifiDialog();
            // Only the connecting layout counts here (see isContentDialogShowing); a failure or
            // other view in the content dialog is left open.
            if (isContentDialogShowing()) {
                dismissContentDialog();
            }

            ReportUtils.reportEvent(this, 49,
                String.format(Locale.ROOT, "{switch:%s}", "wireless_projection_switch_off"));
        }
        // Store the wireless projection state into settings provider.
        Settings.Global.putInt(getContentResolver(), "wireless_projection_state", projectionState);
        // privacy statement.
        privacyText.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    private void resetDeviceConnection() {
        // Marks that a new search is wanted and cancels any connect still waiting. A Dvkit device
        // being connected is remembered as pre-disconnected, so onItemClick makes a new click on
        // it wait up to 5000 ms.
        needScanDevice = true;
        desiredDevice = null;
        handler.removeCallbacks(connectRunnable);

        if (controller != null && ProjectionDeviceData.isDvkit(controller.getConnectingDevice())) {
            controller.setPreDisconnectDvDevice(controller.getConnectingDevice());
        }
        // Disconnects only while the connecting layout is showing, and reports that with code 67
        // and the cast plus type name saved by showConnectingView.
        if (controller != null && isContentDialogShowing()) {
            controller.disconnectDevice();
            ReportUtils.reportDeviceEvent(activityContext, castPlusDeviceTypeName, 67);
        }
        // The time stamp must be set before the rescan; onItemClick measures from it to decide how
        // long a new connect waits.
        lastConnectAttemptTime = System.currentTimeMillis();
        dismissContentDialog();
        refreshDeviceScan();
    }

    /**
     * Used by the AlertDialog connecting flow for devices that are neither cast plus nor Dvkit.
     * Setting needScanDevice makes the next handleDisconnect start a new search, and the adapter
     * refresh redraws the rows' state.
     */
    private void cancelConnecting() {
        desiredDevice = null;
        handler.removeCallbacks(connectRunnable);
        controller.disconnectDevice();
        needScanDevice = true;
        dismissConnectingDialog();
        deviceAdapter.notifyDataSetChanged();
    }

    // construct a dialog for disconnect
    private AlertDialog buildDisconnectDialog(ProjectionDeviceData device) {
        // The icon is chosen by device kind: Miracast and WeLink-type share one, cast plus and
        // Dvkit another, and every other kind uses the DLNA one.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.wd_list_dialog_button_disconnect));
        // get device info
        View rootView = View.inflate(this, R.layout.wireless_item_dialog, null);
        TextView deviceNameView = rootView.findViewById(R.id.wireless_dialog_device_name);
        ImageView deviceIconView = rootView.findViewById(R.id.wireless_dialog_device_icon);
        deviceNameView.setText(device.getDevName());
        if (deviceIconView == null) {
            PcUtils.logWarning("EasyProjection", "getDialogView: devIcon is null");
        } else if (ProjectionDeviceData.isMiracast(device) || ProjectionDeviceData.isWelink(device)) {
            deviceIconView.setImageResource(R.drawable.ic_tv_miracast);
        } else if (ProjectionDeviceData.isCastPlus(device) || ProjectionDeviceData.isDvkit(device)) {
            deviceIconView.setImageResource(R.drawable.ic_tv_cast_plus);
        } else {
            deviceIconView.setImageResource(R.drawable.ic_tv_dlna);
        }
        builder.setView(rootView);
        // Both cancel and dismiss clear clickDialogShowing, the flag that makes onItemClick ignore
        // clicks while this dialog is up.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> clickDialogShowing = false);
        builder.setOnDismissListener(dialog -> clickDialogShowing = false);
        // if same device, show view. else show different message.
        if (!PcUtils.isSameValue(controller.getDeviceName(), device.getDevAdr())) {
            PcUtils.logInfo("EasyProjection", "getTargetDevAddress:" + controller.getDeviceName()
            + "getDeviceAddress:" + device.getDevAdr());
            builder.setMessage(R.string.wd_list_dialog_disconnect_current);
            builder.setView(null);
        }
        // for clicking disconnect button.
        builder.setPositiveButton(R.string.wd_list_dialog_button_disconnect, (dialogInterface, which) -> {
            // Devices with capability 64 launch that app instead of being disconnected here; other
            // devices are disconnected and reported with code 53.
            if (device.getCapability() == 64) {
                // start WeLink instead of disconnecting directly.
                Utils.launchWeLink(this);
            } else {
                controller.disconnectDevice();
                ReportUtils.reportEvent(this, 53,
                    String.format(Locale.ROOT, "{TV_DEV:%s}", device.getTypeName()));
            }
        });
        return builder.create();
    }

    private void dismissConnectingDialog() {
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
    }

    /**
     * Reports a started connection with code 52 and the device type name.
     */
    private void reportEaseConnect(ProjectionDeviceData deviceData) {
        ReportUtils.reportEvent(this, 52,
            String.format(Locale.ROOT, "{TV_DEV:%s}", deviceData.getTypeName()));
    }

    private void dismissWifiDialog() {
        if (wifiBluetoothDialog != null && wifiBluetoothDialog.isShowing()) {
            wifiBluetoothDialog.dismiss();
        }
    }

    /**
     * True only while the content dialog shows its connecting layout, not whenever the dialog is
     * visible; the switch-off and reset paths use this narrower meaning.
     */
    private boolean isContentDialogShowing() {
        return contentDialog != null && contentDialog.isConnectingLayoutShown();
    }

    /**
     * Dialog-listener shaped; clears the flag that blocks list clicks.
     */
    private void onDisconnectDialogDismissed(DialogInterface dialog) {
        clickDialogShowing = false;
    }

    private void showCastOrDvConnectingDialog(ProjectionDeviceData deviceData) {
        // Opens the content dialog if needed, hides header progress, installs the button and key
        // handlers, and shows the connecting note with the device.
        if (deviceData == null || contentDialog == null) {
            PcUtils.logWarning("EasyProjection",
            "showConnectingDialog: deviceData or mActivityContentDialog is null => deviceData: " + deviceData);
            return;
        }
        if (!contentDialog.isShowing()) {
            contentDialog.show();
        }
        headerProgress.setVisibility(View.GONE);
        setPositiveButtonClickEvent();
        setNegativeButtonClickEvent();
        contentDialog.showConnectionCastDialogById(R.string.hisight_connecting_note_new, deviceData);
        setContentDialogKeyListener();
    }

    // show a connecting dialog before connect
    private void showConnectingView(ProjectionDeviceData deviceData) {
        // Cast plus and Dvkit devices use the content dialog, and their type name is kept for
        // later cancel reports. Every other device gets a fullscreen AlertDialog whose cancel
        // button and back key both call cancelConnecting; outside touches are ignored.
        if (deviceData == null) {
            PcUtils.logWarning("EasyProjection", "showConnectingView: deviceData is null");
            return;
        }
        if (ProjectionDeviceData.isCastPlus(deviceData) || ProjectionDeviceData.isDvkit(deviceData)) {
            showCastOrDvConnectingDialog(deviceData);
            castPlusDeviceTypeName = ReportUtils.getDeviceType(deviceData);
            return;
        }
        // construct a connecting dialog
        View rootView = View.inflate(this, R.layout.dialog_connecting, null);
        ImageView illustration = rootView.findViewById(R.id.illustration);
        ImageAnimationUtils.setImageByDeviceType(illustration, R.drawable.img_pc_connecting_zdp, R.drawable.img_hisight_connecting, R.drawable.img_hisight_connecting_pad);
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setView(rootView);
        // set cancel button listener
        build.setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> {
            PcUtils.logInfo("EasyProjection", "Miracast click cancel connecting");
            cancelConnecting();
        });
        connectingDialog = build.create();
        connectingDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    PcUtils.logInfo("EasyProjection", "Miracast key back cancel connecting");
                    cancelConnecting();
                    return true;
                }
            }
            return false;
        });
        connectingDialog.setCanceledOnTouchOutside(false);

        connectingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        connectingDialog.show();
        headerProgress.setVisibility(View.GONE);
        // Registers the connecting illustration with NorviRiaHelper under view type 1.
        NorviRiaHelper.getInstance().updateView(new QRBContext(illustration), 1);
    }

    /**
     * Opens help for the help item; always returns false, so the item is never marked as consumed
     * here.
     */
    public boolean onMenuItemClick(MenuItem item) {
        if (item == null) {
            PcUtils.logError("EasyProjection", "onMenuItemClick MenuItem is null");
            return false;
        }
        if (item.getItemId() == R.id.easy_projection_menu_help) {
            openHelpPage();
        }
        return false;
    }

    /**
     * Invoked when a device in the list is clicked.
     * <p>Shows the disconnect dialog for a connected device, otherwise starts connecting to the clicked device.</p>
     *
     * @param parent This parameter is not used.
     * @param view This parameter is not used.
     * @param position Position of the item.
     * @param id This parameter is not used.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignored while a disconnect dialog is open. Rows with capability 64 either show the
        // disconnect dialog (event id 3003) or launch that app. For other rows, a connected
        // non-DLNA projection shows the disconnect dialog; otherwise a debounced connect is
        // scheduled.
        if (clickDialogShowing) {
            PcUtils.logWarning("EasyProjection", "onItemClick: clickDialog is Showing");
            return;
        }
        if (!(deviceAdapter.getItem(position) instanceof ProjectionDeviceData)) {
            return;
        }
        ProjectionDeviceData deviceData = (ProjectionDeviceData) deviceAdapter.getItem(position);
        long clickTime = System.currentTimeMillis();
        if (deviceData == null) {
            PcUtils.logWarning("EasyProjection", "onItemClick: deviceData is null, position is " + position);
            return;
        }
        // deviceItem is the item been clicked
        if (deviceData.getCapability() == 64) {
            /* do disconnect directly */
            if (deviceData.getEventId() == 3003) {
                disconnectDialog = buildDisconnectDialog(deviceData);
                disconnectDialog.setCanceledOnTouchOutside(false);
                Configuration configuration = getResources().getConfiguration();
                disconnectDialog.show();
                // When font scale is huge, adjust the dialog width.
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && Utils.isHugeFontScale(this)) {
                    adjustDialogWidth();
                }
                clickDialogShowing = true;
                ReportUtils.reportWeLinkClick(activityContext, deviceData, clickTime, true);
            } else {
                // Start WeLink directly.
                Utils.launchWeLink(this);
                ReportUtils.reportWeLinkClick(activityContext, deviceData, clickTime, false);
                ReportUtils.reportEvent(this, 52,
                    String.format(Locale.ROOT, "{TV_DEV:%s}", deviceData.getTypeName()));
            }
        } else {
            wirelessUtils.setPendingReconnect(false);
            if (controller.isProjectionConnected() && !controller.isDlnaDeviceConnected()) {
                disconnectDialog = buildDisconnectDialog(deviceData);
                disconnectDialog.setCanceledOnTouchOutside(false);
                // set layout params
                if (disconnectDialog == null) {
                    PcUtils.logWarning("EasyProjection", "initLayoutParams alertDialog is null");
                } else {
                    Window window = disconnectDialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    // Display side mode and extra window flags are set on a wrapper around the
                    // dialog's window attributes before the dialog is shown.
                    WindowManagerEx.LayoutParamsEx paramsEx = new WindowManagerEx.LayoutParamsEx(params);
                    paramsEx.setDisplaySideMode(1);
                    paramsEx.addHwFlags(65536);
                    paramsEx.addHwFlags(134217728);
                }
                disconnectDialog.show();
                // With a huge font in landscape the dialog is narrowed to 80 percent of the
                // display width after showing.
                if (getApplicationContext().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE && Utils.isHugeFontScale(getApplicationContext())) {
                    adjustDialogWidth();
                }
                clickDialogShowing = true;
            } else {
                long now = System.currentTimeMillis();
                long intervalTime = now - lastClickTime;
                // Clicks less than 1000 ms apart are dropped; lastClickTime is updated either way.
                boolean isCanConnect = (intervalTime < 1000) ? false : true;
                lastClickTime = now;
                if (isCanConnect) {
                    PcUtils.logInfo("EasyProjection", "connect device in");
                    if (controller == null) {
                        PcUtils.logInfo("EasyProjection", "connectDevice or mController is null");
                        return;
                    }
                    long setLastRequestTime = 0L;
                    // After a recent cancel, the connect is posted with a delay equal to the time
                    // since that cancel, if that time is below the limit: 1500 ms, or 5000 ms when
                    // the clicked device has the address of the pre-disconnected Dvkit device.
                    // Cancel at 10000 and click at 10600: 600 < 1500, so the delay is 600 ms. At
                    // 12000, 2000 ≥ 1500, so there is no delay.
                    if (lastConnectAttemptTime > 0L) {
                        long preConnectTime = 1500L;
                        if (controller.getPreDisconnectDevice() != null && PcUtils.isSameValue(controller.getPreDisconnectDevice().getDevAdr(), deviceData.getDevAdr())) {
                            preConnectTime = 5000L;
                        }
                        setLastRequestTime = clickTime - lastConnectAttemptTime;
                        if (setLastRequestTime < preConnectTime) {
                            PcUtils.logInfo("EasyProjection", "cancel and connect again, await time: " + setLastRequestTime);
                        } else {
                            setLastRequestTime = 0L;
                        }
                    }
                    // Cleared so only the first connect after a cancel is delayed.
                    lastConnectAttemptTime = 0L;
                    desiredDevice = deviceData;
                    // The clicked device is marked with event id 10000 and set as the controller's
                    // connecting device before the adapter redraws, so its row shows the
                    // connecting state while the runnable waits.
                    deviceData.setEventId(10000);
                    controller.setConnectingDevice(deviceData);
                    controller.setPreDisconnectDvDevice(null);
                    showConnectingView(deviceData);
                    deviceAdapter.notifyDataSetChanged();
                    handler.postDelayed(connectRunnable, setLastRequestTime);
                } else {
                    PcUtils.logInfo("EasyProjection", "can not connect again in shot time duration");
                }
            }
        }
    }

    /**
     * On back-key release it clears the pending device and turns the switch off, which runs the
     * switch-off path; it returns false, so the dialog still handles the key.
     */
    public boolean onBackKeyCancel(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                desiredDevice = null;
                projectionSwitch.setChecked(false);
            }
        }
        return false;
    }

    /**
     * Enables Wi-Fi and Bluetooth when the user confirms the wifi bluetooth dialog.
     *
     * @param dialog This parameter is not used.
     * @param which This parameter is not used.
     */
    public void onOpenWifiClick(DialogInterface dialog, int which) {
        // When using buttons to open Bluetooth, try to enable Bluetooth.
        if (bluetoothAdapter != null && !Utils.isBluetoothEnabled(bluetoothAdapter)) {
            // Only radios that are off are enabled. Scanning itself starts later, when the Wi-Fi
            // or Bluetooth receiver sees both radios on with the switch checked.
            bluetoothAdapter.enable();
            PcUtils.logDebug("EasyProjection", "start enable bluetooth");
        }
        if (wifiManager != null && !Utils.isWifiEnabled(wifiManager)) {
            wifiManager.setWifiEnabled(true);
        }
        wifiBluetoothDialog.dismiss();
        // Shows the searching state at once while the radios turn on.
        deviceListHeader.setVisibility(View.VISIBLE);
        setDeviceListTopMargin(0);
        headerProgress.setVisibility(View.VISIBLE);
        updateSearchView(2);
        // Writes 1 because handleProjectionToggle returned before writing the key when it showed
        // this dialog.
        Settings.Global.putInt(getContentResolver(), "wireless_projection_state", 1);
        ReportUtils.reportEvent(this, 49,
            String.format(Locale.ROOT, "{switch:%s}", "wireless_projection_switch_on"));
    }

    /**
     * On notch screens, except a foldable whose fold display mode is 1, the padding depends on
     * rotation. Otherwise it falls back to the base padding and theme-attribute values for the
     * error view.
     */
    @Override
    public void updateContentPadding() {
        Display display = getWindowManager().getDefaultDisplay();
        if (PcUtils.isNotchScreen(this, display)
            && !(Utils.isFoldableDevice() && Utils.getFoldDisplayMode() == 1)) {
            int defaultNotch = PcUtils.getNotchHeight();
            Rect outRect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            int topPadding = PcHelpUtils.getDimensionFromAttr(this, 33620168);
            paddingSwitch: switch (display.getRotation()) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    // Upright or upside down, the curved-edge widths are added to the base padding
                    // on each side, and paddingStart/paddingEnd keep these sums for the help page.
                    int curveLeftPadding = CurvedScreenUtils.getLeftSideWidth();
                    int curveRightPadding = CurvedScreenUtils.getRightSideWidth();
                    projectionLayout.setPadding(basePaddingStart + curveLeftPadding, 0, basePaddingEnd + curveRightPadding, 0);
                    paddingStart = basePaddingStart + curveLeftPadding;
                    paddingEnd = basePaddingEnd + curveRightPadding;
                    networkErrorView.setContentPadding(topPadding + curveLeftPadding, topPadding + curveRightPadding);
                    videoView.setLayoutPadding(basePaddingStart + curveLeftPadding, basePaddingEnd + curveRightPadding,
                        getResources().getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.padding_l));
                    break;
                case Surface.ROTATION_90:
                    // At 90° the notch height is added to the start padding unless the visible
                    // frame already starts at or beyond it. With notch 80: frame left 0 gives base
                    // + 80, frame left 100 gives base.
                    int offsetStart = basePaddingStart + (outRect.left >= defaultNotch ? 0 : defaultNotch);
                    projectionLayout.setPadding(offsetStart, 0, basePaddingEnd, 0);
                    videoView.setLayoutPadding((outRect.left == 0 && isInMultiWindowMode()) ? defaultNotch : 0, 0,
                        getResources().getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.padding_m));
                    int topOffset = topPadding + (outRect.left >= defaultNotch ? 0 : defaultNotch);
                    networkErrorView.setContentPadding(topOffset, topPadding);
                    break;
                case Surface.ROTATION_270:
                    // At 270° the notch lands at the end side, and its height is added there only
                    // when the navigation bar is hidden and the window is either not in
                    // multi-window or not at frame left 0.
                    int offsetEnd = !PcHelpUtils.isNavigationBarShown(this) && (outRect.left != 0 || !isInMultiWindowMode())
                            ? basePaddingEnd + defaultNotch
                            : basePaddingEnd;
                    projectionLayout.setPadding(basePaddingStart, 0, offsetEnd, 0);
                    videoView.setLayoutPadding(0,
                        !PcHelpUtils.isNavigationBarShown(this) && (outRect.left > defaultNotch) && isInMultiWindowMode()
                            ? defaultNotch
                            : 0,
                        getResources().getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.padding_m));
                    int topRightOffset = !PcHelpUtils.isNavigationBarShown(this) && (outRect.left != 0 || !isInMultiWindowMode())
                            ? topPadding + defaultNotch
                            : topPadding;
                    networkErrorView.setContentPadding(topPadding, topRightOffset);
                    break;
                default:
                    break paddingSwitch;
            }
            // The video view's multi-window padding is set only in the Chinese locale, where
            // onCreate can make that view visible.
            if (Utils.isChineseLocale()) {
                videoView.setPaddingLayout(isInMultiWindowMode());
            }
        } else {
            // Without a notch, the padding returns to the base values, so a rotation back from a
            // notch layout leaves no offset.
            globalContainer.setPadding(0, 0, 0, 0);
            projectionLayout.setPadding(basePaddingStart, 0, basePaddingEnd, 0);
            paddingStart = basePaddingStart;
            paddingEnd = basePaddingEnd;
            int locationStart = PcHelpUtils.getDimensionFromAttr(this, 33620168);
            int locationEnd = PcHelpUtils.getDimensionFromAttr(this, 33620170);
            networkErrorView.setContentPadding(locationStart, locationEnd);
            if (Utils.isChineseLocale()) {
                videoView.setPaddingLayout(isInMultiWindowMode());
            }
        }
    }

    /**
     * Uses exception reason -1 for a null event. Reasons 0 and 11 show the connecting note, reason
     * 1 the waiting-for-confirmation note, and any other value only logs.
     */
    public void changeShowingMessage(ConnectionStatusEvent event) {
        if (contentDialog == null) {
            PcUtils.logWarning("EasyProjection", "changeShowingMessage: dialog is null");
            return;
        }
        int reason = (event != null) ? event.getExceptionReason() : -1;
        if (reason == 0 || reason == 11) {
            contentDialog.changeShowingMessage(R.string.hisight_connecting_note_new);
        } else if (reason == 1 || reason == 11) {
            contentDialog.changeShowingMessage(R.string.hisight_waiting_confirm);
        } else {
            PcUtils.logWarning("EasyProjection", "wrong connecting message");
        }
    }

    /**
     * Does nothing while the activity is finishing or destroyed or the dialog is already up. Retry
     * turns the switch on through the listener, or reruns the switch-on path if it is already on.
     */
    public void showConnectFailDialog() {
        if (isDestroyed() || isFinishing()) {
            PcUtils.logInfo("EasyProjection", "Activity is finishing or destroyed");
            return;
        }
        if (connectFailDialog != null && connectFailDialog.isShowing()) {
            PcUtils.logInfo("EasyProjection", "Connect failed dialog is showing");
            return;
        }
        PcUtils.logInfo("EasyProjection", "Show connection fail dialog.");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.connect_failed_title));
        builder.setMessage(getResources().getString(R.string.connect_failed_information_overseas));
        builder.setNegativeButton(getResources().getString(R.string.connect_failed_retry),
            (dialogInterface, which) -> {
                if (!projectionSwitch.isChecked()) {
                    projectionSwitch.setChecked(true);
                } else {
                    handleProjectionToggle(true);
                }
            });
        builder.setPositiveButton(getResources().getString(R.string.view_help),
            (dialogInterface, which) -> controller.goToHelperActivity(EasyProjection.this));
        connectFailDialog = builder.create();
        connectFailDialog.setCanceledOnTouchOutside(false);
        connectFailDialog.setOnKeyListener(new EasyProjectionKeyListener(this));
        // The dialog is built either way but shown only while projection is enabled; when shown,
        // its decor view is reported to NorviRiaHelper.
        if (projectionEnabled) {
            connectFailDialog.show();
            // Report the QRBContext of connect failed dialog view.
            NorviRiaHelper.getInstance()
                .reportBug(new QRBContext(connectFailDialog.getWindow().getDecorView()), 2);
        } else {
            PcUtils.logDebug("EasyProjection", "Wireless projection has been disabled. Please enable wireless projection.");
        }
    }

    /**
     * Acts only while the content dialog is open, so auth requests with no connecting flow on
     * screen are dropped. A null event, as from a retry with no pending event, reuses the stored
     * authType and deviceName.
     */
    public void showAuthRequestDialog(AuthRequestEvent event) {
        if (contentDialog != null && contentDialog.isShowing()) {
            contentDialog.setCurrentDialogType(DialogCase.AUTHCODE_PIN);
            if (event != null) {
                authType = event.getAuthType();
                deviceName = event.getDevice().getDeviceName();
                pendingAuthEvent = event;
            }
            showAuthView(authType);
        } else {
            PcUtils.logInfo("EasyProjection", "not start by pc explorer, do not show auth dialog");
        }
    }

    /**
     * Uses the same radio check as handleProjectionToggle. If a needed radio is off, the header is
     * hidden and the prompt shown while the switch is on; otherwise the searching state is shown
     * and the list margin updated.
     */
    public void updateProjectionView() {
        boolean isDisplayDeviceConnected = wirelessUtils.isDisplayDeviceConnected(activityContext);
        if (!Utils.isWifiEnabled(wifiManager) || (!isDisplayDeviceConnected && !Utils.isBluetoothEnabled(bluetoothAdapter))) {
            deviceListHeader.setVisibility(View.GONE);
            headerProgress.setVisibility(View.GONE);
            if (projectionSwitch != null && projectionSwitch.isChecked()) {
                // Show wifi/bluetooth dialog when wifi or bluetooth is disabled.
                PcUtils.logInfo("EasyProjection", "startSearchUpdateProjectionView: showWifiBluetoothDialog");
                showWifiBluetoothDialog();
            }
        } else {
            deviceListHeader.setVisibility(View.VISIBLE);
            headerProgress.setVisibility(View.VISIBLE);
            if (currentMode == 1) {
                updateSearchView(2);
            }
            updateListMargin();
        }
    }

    /**
     * Empties the adapter and closes the connecting and disconnect dialogs. With the switch off
     * the list stays hidden. If needScanDevice was set by a cancel or reset, a new search starts.
     */
    public void handleDisconnect() {
        PcUtils.logInfo("EasyProjection", "Handle disconnect device.");
        deviceAdapter.clearDevices();
        dismissConnectingDialog();
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
            clickDialogShowing = false;
        }
        if (!projectionSwitch.isChecked()) {
            // hide device list header and list view when wireless projection disabled.
            deviceListHeader.setVisibility(View.GONE);
            deviceListView.setVisibility(View.GONE);
        }
        if (needScanDevice) {
            refreshDeviceScan();
        }
    }

    /**
     * Reloads the adapter from the controller's list and reveals the list once it has entries.
     * When connected, the header is hidden and the card margin restored, since the searching row
     * is gone.
     */
    public void setConnectionStateToItem(boolean isConnected, boolean isDLNA) {
        PcUtils.logInfo("EasyProjection",
        String.format(Locale.ROOT, "Set connection state to device item. isDLNA: %b", isDLNA));
        // set connection info into adapter.
        if (deviceAdapter != null && controller != null) {
            deviceAdapter.setDevices(controller.getDeviceList());

            if (controller.getDeviceList() != null && controller.getDeviceList().size() > 0
                && deviceListView.getVisibility() == View.GONE) {
                deviceListView.setVisibility(View.VISIBLE);
            }
        }
        // if connected, hide device list header.
        if (isConnected) {
            deviceListHeader.setVisibility(View.GONE);
            // refresh ListView margin
            setDeviceListTopMargin(getResources().getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.emui_dimens_card_middle));
        }
        dismissConnectingDialog();
    }

    /**
     * The empty state is shown only when the list is empty and no display device is connected,
     * because a connected device counts as content even with no scan results.
     */
    public void updateEmptyViewVisibility() {
        if (deviceAdapter.isDeviceListEmpty() && !wirelessUtils.isDisplayDeviceConnected(activityContext)) {
            // only show searching failed view when no device found in list view and dlna not connect.
            deviceListView.setVisibility(View.GONE);
            searchFailedView.setVisibility(View.VISIBLE);
        } else {
            deviceListView.setVisibility(View.VISIBLE);
            searchFailedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null) {
            PcUtils.logWarning("EasyProjection", "onConfigurationChanged: newConfig is null");
            return;
        }
        super.onConfigurationChanged(newConfig);
        // The layout switch runs only on a real orientation change; other configuration changes
        // keep the current columns.
        if (lastOrientation != newConfig.orientation) {
            updateLayoutOrientation();
            lastOrientation = newConfig.orientation;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (contentDialog != null) {
                contentDialog.setPinDialogLandscape();
            }
            // With a huge font, a visible disconnect dialog is dismissed and shown again so its
            // window is laid out anew before its width is set. In landscape this is skipped while
            // the connecting layout is on screen.
            if (Utils.isHugeFontScale(this) && !isContentDialogShowing()) {
                if (disconnectDialog != null && disconnectDialog.isShowing()) {
                    disconnectDialog.dismiss();
                    disconnectDialog.show();
                    adjustDialogWidth();
                }
            }
        } else {
            if (Utils.isHugeFontScale(this)) {
                if (disconnectDialog != null && disconnectDialog.isShowing()) {
                    disconnectDialog.dismiss();
                    disconnectDialog.show();
                    adjustDialogWidth();
                }
            }
            if (contentDialog != null) {
                contentDialog.clearPinDialogLandscape();
            }
        }
    }

    /**
     * Everything the other methods use is built here, so the early return below leaves the
     * activity without views, controller or receivers.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        PcUtils.logInfo("EasyProjection", "EasyProjection onCreate");
        super.onCreate(bundle);
        // Assigned before the early return, so wirelessUtils is set even when the rest is skipped.
        wirelessUtils = WirelessProjectionUtils.getInstance();

        if (!(getApplicationContext().getSystemService(Context.WIFI_SERVICE) instanceof WifiManager)) {
            return;
        }

        activityContext = this;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        setContentView(R.layout.easy_projection);
        if (Utils.isTablet()) {
            setTitle(R.string.tablet_projection);
        }
        // default empty view
        projectionLayout = findViewById(R.id.easy_projection_layout);

        deviceListHeader = findViewById(R.id.device_list_header);
        headerProgress = findViewById(R.id.device_list_header_pb);

        // wireless projection switch
        projectionSwitch = findViewById(R.id.wireless_projection_switch);
        projectionSwitch.setOnCheckedChangeListener(switchCheckedListener);

        videoView = findViewById(R.id.video_view);
        videoView.setVisibility((Utils.isChineseLocale() && !Utils.isTablet()) ? View.VISIBLE : View.GONE);

        videoView.setVideoItemName("tv_video");

        networkErrorView = findViewById(R.id.network_error_view);
        // For global margin, we use a container here.
        globalContainer = findViewById(R.id.global_projection_container);
        searchButtonLandscape = findViewById(R.id.searchL);
        searchButtonPortrait = findViewById(R.id.searchP);
        // Add click listener.
        searchButtonLandscape.setOnClickListener(searchClickListener);
        searchButtonPortrait.setOnClickListener(searchClickListener);

        // In PC cast mode on a tablet the switch and search buttons are disabled, and the list
        // click listener is not attached below.
        if (HwPCUtilsEx.isPcCastMode() && Utils.isTablet()) {
            projectionSwitch.setEnabled(false);
            projectionSwitch.setClickable(false);
            searchButtonLandscape.setEnabled(false);
            searchButtonPortrait.setEnabled(false);
            searchButtonLandscape.setClickable(false);
            searchButtonPortrait.setClickable(false);
        }

        basePaddingStart = PcHelpUtils.getDimensionFromAttr(this, 33620174);
        basePaddingEnd = PcHelpUtils.getDimensionFromAttr(this, 33620175);
        paddingStart = 0;
        paddingEnd = 0;
        // The network error banner is used only in the Chinese locale, matching
        // NetworkChangedReceiver.
        if (!Utils.isNetworkConnected(this) && Utils.isChineseLocale()) {
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            networkErrorView.setVisibility(View.GONE);
        }
        // privacy statement
        privacyText = findViewById(R.id.privacy_content);
        privacyText.setText(Utils.buildPrivacyStatement(activityContext, false));
        // update privacy statement format when large font.
        if (Utils.isLargeFontScale(activityContext)) {
            // With a large font scale, the privacy text is fixed at 10 sp.
            privacyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        }

        contentDialog = new ActivityContentDialog(this);

        updateLayoutOrientation();

        deviceAdapter = new WirelessDeviceListAdapter(activityContext, false, false);
        deviceListView = findViewById(R.id.wireless_device_list);
        deviceListView.setAdapter(deviceAdapter);

        if (!HwPCUtilsEx.isPcCastMode() || !Utils.isTablet()) {
            deviceListView.setOnItemClickListener(itemClickListener);
        }
        // Built after the adapter and handler exist, since it takes both.
        controller = new ProjectionController(this, deviceAdapter, handler);
        searchingLayout = findViewById(R.id.wd_searching);

        searchFailedView = findViewById(R.id.wd_search_failed);

        // wireless projection status observer
        projectionObserver = new MessageObserver(activityContext, handler);

        if (getWindowManager().getDefaultDisplay().getDisplayId() == Display.DEFAULT_DISPLAY) {
            PcUtils.setLayoutForNotchScreen(this);
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(getResources().getColor(com.huawei.uikit.hwbutton.R.color.emui_color_subbg, null));
        ((ScrollView) findViewById(R.id.scroll_container)).setOnTouchListener((view, event) -> {
            // A press that lands inside the switch's on-screen bounds toggles the switch and is
            // consumed, so the scroll container does not swallow taps near it. For a switch at
            // (900, 300) measuring 120 × 60, a press at (950, 330) is inside and clicks it.
            if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                int eventX = (int) event.getRawX();
                int eventY = (int) event.getRawY();
                int[] location = new int[2];
                projectionSwitch.getLocationOnScreen(location);
                int startX = location[0];
                int startY = location[1];
                int endX = startX + projectionSwitch.getMeasuredWidth();
                int endY = startY + projectionSwitch.getMeasuredHeight();
                if (eventY >= startY
                && eventY <= endY
                && eventX >= startX
                && eventX <= endX) {
                    projectionSwitch.performClick();
                    return true;
                }
            }
            return false;
        });
        // Stored so onConfigurationChanged can tell a real orientation change from other changes.
        lastOrientation = getResources().getConfiguration().orientation;
        /*
         * Register projection staus observer to setting provider.
         * When projection status from setting provider has been changed projectionObserver will accept the message and set the state
         * for projection button.
         */
        PcUtils.registerGlobalObserver(getContentResolver(),
            "wireless_projection_state", true, projectionObserver);
        projectionObserver.setOnReceivedMessageListener((context, handler, uri) -> {
            if (uri != null) {
                if (!uri.equals(PcUtils.getGlobalUri("wireless_projection_state").orElse(null))) { // uri not match
                    PcUtils.logWarning("EasyProjection", "ProjectionObserver : invalid uri");
                } else {
                    PcUtils.logInfo("EasyProjection", "ProjectionObserver : wireless projection state isChange");
                    // While a DLNA disconnect is running, one change of the key only clears that
                    // flag and leaves the switch alone.
                    if (WirelessProjectionUtils.getInstance().isDlnaDisconnecting()) {
                        WirelessProjectionUtils.getInstance().setDlnaDisconnecting(false);
                    } else {
                        int projectionState = Settings.Global.getInt(getContentResolver(), "wireless_projection_state", 0);
                        // When a rescan is pending, a stored 0 is rewritten as 1 before syncing,
                        // so the switch stays on for that search.
                        if (needScanDevice && projectionState == 0) {
                            Settings.Global.putInt(getContentResolver(), "wireless_projection_state", 1);
                        }
                        syncSwitchState();
                    }
                }
            }
        });

        // register wifi change receiver
        if (wifiStateReceiver != null) {
            PcUtils.logWarning("EasyProjection", "registerWifiStateReceiver: Receiver has been register");
        } else {
            wifiStateReceiver = new WifiStateReceiver();
            IntentFilter wifiIntent = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            registerReceiver(wifiStateReceiver, wifiIntent);
        }
        // register network changed receiver
        if (networkReceiver != null) {
            PcUtils.logWarning("EasyProjection", "registerNetworkChangeReceiver: Receiver has been register");
        } else {
            networkReceiver = new NetworkChangedReceiver();
            IntentFilter networkIntent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, networkIntent);
        }
        // register wifi_state change receiver
        if (wifiConnectReceiver != null) {
            PcUtils.logWarning("EasyProjection", "registerWifiConnectChangeReceiver: Receiver has been register");
        } else {
            wifiConnectReceiver = new WifiConnectChangedReceiver();
            IntentFilter wifiConnectIntent = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(wifiConnectReceiver, wifiConnectIntent);
        }
        // register bluetooth change receiver
        if (bluetoothReceiver != null) {
            PcUtils.logWarning("EasyProjection", "registerBluetoothStateReceiver: Receiver has been register");
        } else {
            bluetoothReceiver = new BluetoothStateReceiver();
            IntentFilter bluetoothIntent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Only senders holding the Bluetooth permission can deliver this broadcast.
            registerReceiver(bluetoothReceiver, bluetoothIntent, Manifest.permission.BLUETOOTH, null);
        }
        // register screen on/off receiver
        if (screenReceiver != null) {
            PcUtils.logWarning("EasyProjection", "registerScreenBroadcastReceiver: Receiver has been register");
        } else {
            screenReceiver = new ScreenBroadcastReceiver();
            IntentFilter screenIntent = new IntentFilter();
            screenIntent.addAction(Intent.ACTION_SCREEN_OFF);
            screenIntent.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenReceiver, screenIntent);
        }
        // Paired with setBackgroundInUse(false) in onDestroy.
        ControlCenterClient.getInstance().setBackgroundInUse(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.easy_projection_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        PcUtils.logInfo("EasyProjection", "EasyProjection onDestroy");
        // Stops the display service before the observer and receivers are removed.
        controller.stopDisplayService();

        ContentResolver resolver = getContentResolver();
        if (projectionObserver != null) {
            resolver.unregisterContentObserver(projectionObserver);
        }

        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (wifiConnectReceiver != null) {
            unregisterReceiver(wifiConnectReceiver);
            wifiConnectReceiver = null;
        }
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
            bluetoothReceiver = null;
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        ControlCenterClient.getInstance().setBackgroundInUse(false);
        // Both runnables are removed so neither runs against a destroyed activity.
        handler.removeCallbacks(screenOffRunnable);
        handler.removeCallbacks(connectRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        menuItemClickListener.onMenuItemClick(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        PcUtils.logInfo("EasyProjection", "onPause");
        super.onPause();
        // Stops registerQrbObject until onResume sets the flag again, and closes the
        // Wi-Fi/Bluetooth dialog while paused.
        activityResumed = false;
        NorviRiaHelper.getInstance().clearQrbObject();
        dismissWifiDialog();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // Missing int keys read as 0 and missing strings as null; a null cast plus type name keeps
        // the current value.
        errorType = savedInstanceState.getInt("ERROR_TYPE_SAVED");
        deviceName = savedInstanceState.getString("DEVICE_NAME_SAVED");
        authType = savedInstanceState.getInt("AUTH_TYPE_SAVED");
        String cacheDeviceTypeName = savedInstanceState.getString("CAST_PLUS_DEVICE_TYPE_NAME");
        if (cacheDeviceTypeName != null) {
            castPlusDeviceTypeName = cacheDeviceTypeName;
        }
        if (!savedInstanceState.getBoolean("IS_DIALOG_SHOW")) {
            return;
        }
        if (contentDialog != null) {
            contentDialog.show();
            setPositiveButtonClickEvent();
            setNegativeButtonClickEvent();
            DialogCase type = DialogCase.fromType(savedInstanceState.getInt("DIALOG_TYPE_SAVED"));
            contentDialog.setCurrentDialogType(type);
            // Branches on the enum's ordinal: 0 shows the saved connecting text, 1 and 2 restore
            // the auth view with the saved code, and 3 to 9 show the failure view for the saved
            // device and error.
            switch (type.ordinal()) {
                case 0:
                    contentDialog.show();
                    String connectText = savedInstanceState.getString("CURRENT_TIP_SAVED");
                    if (!TextUtils.isEmpty(connectText)) {
                        contentDialog.showConnectionCastDialog(connectText, desiredDevice);
                    }
                    setContentDialogKeyListener();
                    break;
                case 1:
                case 2:
                    showAuthView(authType);
                    String authCode = savedInstanceState.getString("AUTH_CODE_SAVED");
                    contentDialog.setAuthCode(authCode);
                    if(authCode != null){
                        // The OK button is enabled again only for a saved six-character code while
                        // the dialog is showing.
                        boolean showDialog = authCode.length() == 6 && contentDialog.isShowing();
                        if (showDialog) {
                            contentDialog.setButtonEnabled(DialogInterface.BUTTON_POSITIVE, true);
                        }
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    if (deviceName != null) {
                        showFailedDialog(deviceName, errorType);
                    }
                    break;
                default:
                    break;
            }
        } else {
            PcUtils.logWarning("EasyProjection", "restoreDialog: mContentDialog or outState is null");
        }
    }

    @Override
    public void onResume() {
        PcUtils.logInfo("EasyProjection", "EasyProjection onResume");
        activityResumed = true;
        // Registers the controller for projection callbacks only while resumed; onStop sets it
        // back to null and turns DMSDP mode back on.
        WirelessProjectionUtils.getInstance().setProjectionCallback(controller);
        WirelessProjectionUtils.getInstance().setDmsdpMode(false);

        // keep the switch on while WeLink is connected.
        if (Utils.isWeLinkConnected()) {
            Settings.Global.putInt(getContentResolver(), "wireless_projection_state", 1);
        }
        // hide searching and search failed views.
        searchingLayout.setVisibility(View.GONE);
        searchFailedView.setVisibility(View.GONE);

        // Uses the projectionEnabled value from before syncSwitchState, then the sync below
        // corrects the switch.
        if (projectionEnabled) {
            PcUtils.logInfo("EasyProjection", "Switch open. The device list is displayed.");
            deviceListHeader.setVisibility(View.VISIBLE);
            deviceListView.setVisibility(View.VISIBLE);
        } else {
            PcUtils.logInfo("EasyProjection", "Switch close. Do not display the device list.");
            deviceListHeader.setVisibility(View.GONE);
            deviceListView.setVisibility(View.GONE);
        }
        // Sync the switch state every resume.
        syncSwitchState();
        // Start search if wireless is enabled.
        if (projectionEnabled) {
            // Each resume starts from an empty list and resets the controller's scanning flag
            // before searching.
            controller.clearAllDevices();
            controller.setScanning(false);
            // Unlike handleProjectionToggle, this checks Bluetooth or a connected device and does
            // not check Wi-Fi. Otherwise the prompt waits for window focus, unless
            // handleProjectionToggle has just shown it.
            if (wirelessUtils.isDisplayDeviceConnected(activityContext) || Utils.isBluetoothEnabled(bluetoothAdapter)) {
                startProjectionSearch();
            } else {
                if (wifiDialogShown) {
                    showWifiDialogOnFocus = false;
                    wifiDialogShown = false;
                } else {
                    showWifiDialogOnFocus = true;
                }
            }
        }
        if (contentDialog != null) {
            contentDialog.showSoftInputDelayed();
        }
        updateListMargin();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            PcUtils.logWarning("EasyProjection", "onSaveInstanceState: outState is null!");
            return;
        }
        super.onSaveInstanceState(outState);
        if (contentDialog != null) {
            DialogCase type = contentDialog.getCurrentDialogType();
            // Saves the dialog view type, visibility, typed auth code and connecting message,
            // which onRestoreInstanceState uses to rebuild the same view.
            outState.putInt("DIALOG_TYPE_SAVED", type.getType());
            outState.putBoolean("IS_DIALOG_SHOW", contentDialog.isShowing());
            if (type == DialogCase.AUTHCODE_PIN || type == DialogCase.AUTHCODE_PWD) {
                outState.putString("AUTH_CODE_SAVED", contentDialog.getAuthCode());
            }
            if (!TextUtils.isEmpty(contentDialog.getConnectingMessage())) {
                outState.putString("CURRENT_TIP_SAVED", contentDialog.getConnectingMessage());
            }
        }
        outState.putString("CAST_PLUS_DEVICE_TYPE_NAME", castPlusDeviceTypeName);
        // save error type and error device name
        if (lastConnectionEvent != null) {
            outState.putInt("ERROR_TYPE_SAVED", lastConnectionEvent.getExceptionReason());
            outState.putString("DEVICE_NAME_SAVED", lastConnectionEvent.getDevice().getDeviceName());
        } else {
            outState.putInt("ERROR_TYPE_SAVED", errorType);
            outState.putString("DEVICE_NAME_SAVED", deviceName);
        }
        // save auth type
        if (pendingAuthEvent != null) {
            // A pending auth event replaces the stored authType before saving.
            authType = pendingAuthEvent.getAuthType();
        }
        outState.putInt("AUTH_TYPE_SAVED", authType);
    }

    @Override
    public void onStop() {
        PcUtils.logInfo("EasyProjection", "onStop");
        if (Utils.isChineseLocale()) {
            videoView.resetVideo();
        }
        // Reverses onResume. Scanning stops, and a connection still waiting for an auth code is
        // dropped, so a stopped screen leaves no half-open connection.
        WirelessProjectionUtils.getInstance().setProjectionCallback(null);
        WirelessProjectionUtils.getInstance().setDmsdpMode(true);
        // dismiss connecting dialog.
        dismissConnectingDialog();
        // Stop searching.
        controller.stopScanning();
        // disconnect when auth code input is showing and not connected
        if (controller != null) {
            boolean isAuthCodeInputShowing = contentDialog != null && contentDialog.isAuthCodeInputReady();
            if (isAuthCodeInputShowing && !controller.isProjectionConnected() && !controller.isDlnaDeviceConnected()) {
                controller.disconnectDevice();
            }
        }
        // dismiss all content dialog
        dismissContentDialog();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        // Shows the deferred prompt set by onResume when the window gains focus;
        // showWifiBluetoothDialog clears the flag once the dialog is built.
        if (isFocus) {
            if (showWifiDialogOnFocus) {
                PcUtils.logDebug("EasyProjection", "onResume: showWifiBluetoothDialog");
                showWifiBluetoothDialog();
            }
        }
        super.onWindowFocusChanged(isFocus);
    }

    /**
     * Unlike updateSearchView(1), this also hides the header and restores the card margin, and it
     * changes neither the buttons' enabled state nor currentMode.
     */
    public void resetSearchView() {
        headerProgress.setVisibility(View.GONE);
        deviceListHeader.setVisibility(View.GONE);
        searchMode = 1;
        searchButtonLandscape.setText(R.string.easy_projection_menu_search);
        searchButtonPortrait.setText(R.string.easy_projection_menu_search);
        setDeviceListTopMargin(getResources().getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.emui_dimens_card_middle));
    }

    /**
     * Reloads the adapter from the controller first. Mode 1 is idle, mode 2 searching with the
     * searching row and "stop search", mode 3 shows results unless projection is off or the Wi-Fi
     * dialog is up, and mode 4 shows the searching row while projection is on and the list is
     * empty. Other values only reload the adapter.
     */
    public void updateSearchView(int mode) {
        if (deviceAdapter != null && controller != null) {
            deviceAdapter.setDevices(controller.getDeviceList());
        }
        PcUtils.logInfo("EasyProjection", "updateSearchView, mode:" + mode);
        switch (mode) {
            case 1:
                searchingLayout.setVisibility(View.GONE);
                searchFailedView.setVisibility(View.GONE);
                headerProgress.setVisibility(View.GONE);
                currentMode = mode;
                updateSearchButtons(1);
                NorviRiaHelper.getInstance().clearQrbObject();
                break;
            case 2:
                // The privacy text is hidden as soon as a search starts.
                if (privacyText != null && privacyText.getVisibility() != View.GONE) {
                    privacyText.setVisibility(View.GONE);
                }
                // The searching row replaces the list only when no display device is connected, so
                // a connected device stays in view during a search.
                if (!wirelessUtils.isDisplayDeviceConnected(activityContext)) {
                    searchingLayout.setVisibility(View.VISIBLE);
                    deviceListView.setVisibility(View.GONE);
                    registerQrbObject(searchingLayout, 4);
                }
                deviceListHeader.setVisibility(View.VISIBLE);
                searchFailedView.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                currentMode = mode;
                updateSearchButtons(2);
                dismissConnectingDialog();
                break;
            case 3:
                searchingLayout.setVisibility(View.GONE);
                searchFailedView.setVisibility(View.GONE);
                currentMode = mode;
                if (!projectionEnabled || (wifiBluetoothDialog != null && wifiBluetoothDialog.isShowing())) {
                    deviceListView.setVisibility(View.GONE);
                } else {
                    deviceListView.setVisibility(View.VISIBLE);
                    registerQrbObject(deviceListView, 0);
                }
                break;
            case 4:
                if (projectionEnabled && deviceListView.getCount() <= 0) {
                    searchingLayout.setVisibility(View.VISIBLE);
                    deviceListView.setVisibility(View.GONE);
                    registerQrbObject(searchingLayout, 4);
                }
                currentMode = mode;
                break;
            default:
                break;
        }
    }

    public void dismissContentDialog() {
        if (contentDialog != null) {
            contentDialog.dismiss();
        }
    }

    // show connect failed dialog for cast plus
    public void showFailDialogForCastPlus(ConnectionStatusEvent event) {
        // Ignored unless the content dialog is showing and an event is given. Reasons 2 and 3 are
        // reported as failures, and the event is kept for onSaveInstanceState.
        if (contentDialog == null || !contentDialog.isShowing() || event == null) {
            PcUtils.logWarning("EasyProjection", "showFailDialogForCastPlus: dialog not showing or event is null");
            return;
        }
        lastConnectionEvent = event;
        if (event.getExceptionReason() == 3 || event.getExceptionReason() == 2) {
            ReportUtils.reportConnectEvent(activityContext, "tv_castplus", "fail", 77);
        }
        showFailedDialog(event.getDevice().getDeviceName(), event.getExceptionReason());
    }

    // show connect failed dialog for dv device
    public void showFailDialogForDmsdp(ProjectionDeviceData device) {
        // Always shows failure type 3 for the device's name and reports a failure.
        if (contentDialog == null || !contentDialog.isShowing() || device == null) {
            PcUtils.logWarning("EasyProjection", "showFailDialogForDmsdp: dialog not showing or event is null");
            return;
        }
        ReportUtils.reportConnectEvent(activityContext, "tv_dv", "fail", 77);
        showFailedDialog(device.getDevName(), 3);
    }

    /**
     * Show the authentication view for the given device.
     */
    public void startAuthView(ProjectionDeviceData device) {
        // Like showAuthRequestDialog, but with the fixed auth type 2 and the device's own name.
        if (contentDialog != null && contentDialog.isShowing()) {
            contentDialog.setCurrentDialogType(DialogCase.AUTHCODE_PIN);
            if (device != null) {
                deviceName = device.getDevName();
            }
            showAuthView(2);
        } else {
            PcUtils.logInfo("EasyProjection", "not start by pc explorer, do not show auth dialog");
        }
    }

    /**
     * Goes through the switch listener, so when the switch was on, the full switch-off path runs.
     */
    public void turnOffSwitch() {
        projectionSwitch.setChecked(false);
    }

    public boolean isProjectionEnabled() {
        return projectionEnabled;
    }

    // wifi state change receiver
    private class WifiStateReceiver extends BroadcastReceiver {
        /**
         * Hands the network info and BSSID to NetworkStateConsumer; an intent without network info
         * is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                PcUtils.logWarning("EasyProjection", "onReceive received one null intent");
                return;
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                CommonUtils.getParcelableExtra(intent, WifiManager.EXTRA_NETWORK_INFO)
                    .ifPresent(new  NetworkStateConsumer(UtilMethod.getStringExtra(intent, WifiManager.EXTRA_BSSID), context));
            }
        }
    }

    // network change receiver
    private class NetworkChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null) {
                PcUtils.logWarning("EasyProjection", "NetworkChangedReceiver context is null");
                return;
            }
            if (intent == null || intent.getAction() == null) {
                PcUtils.logWarning("EasyProjection", "NetworkChangedReceiver intent or intent.getAction is null");
                return;
            }
            // Acts only in the Chinese locale, where the network banner and video are used. On
            // Wi-Fi the video's network dialog is closed, on mobile data a prompt is shown if a
            // video is playing, and with no connection the banner appears.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) &&
                Utils.isChineseLocale()) {
                ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
                NetworkInfo netInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    //network connected
                    networkErrorView.setVisibility(View.GONE);
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        videoView.dismissNetworkDialog();
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        videoView.showNetworkPromptIfPlaying();
                    } else {
                        PcUtils.logWarning("EasyProjection", "NetworkChangedReceiver type is not wifi or mobile");
                    }
                } else {
                    //network not connected
                    networkErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * A receiver to receive wifi status change from Android system.
     *
     */
    private class WifiConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                PcUtils.logWarning("EasyProjection", "WifiConnectChangedReceiver intent or intent.getAction is null");
                return;
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = UtilMethod.getIntExtra(intent, WifiManager.EXTRA_WIFI_STATE, -1);
                // Starts a search only when Wi-Fi reaches enabled, the switch is on and Bluetooth
                // is already on; the dialog is closed first.
                if (wifiState == WifiManager.WIFI_STATE_ENABLED && projectionSwitch.isChecked() && Utils.isBluetoothEnabled(bluetoothAdapter)) {
                    dismissWifiDialog();
                    PcUtils.logDebug("EasyProjection", "WifiConnectChangedReceiver onReceive enable");
                    wirelessUtils.notifyUiStatusChanged(true, activityContext);
                    startProjectionSearch();
                }
            }
        }
    }

    /**
     * A receiver to receive bluetooth status change from Android system.
     *
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                PcUtils.logWarning("EasyProjection", "BluetoothStateReceiver intent or intent.getAction is null");
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int bluetoothState = UtilMethod.getIntExtra(intent, BluetoothAdapter.EXTRA_STATE, 0);
                /* handle ACTION_STATE_CHANGED */
                if (bluetoothState == BluetoothAdapter.STATE_ON && projectionSwitch.isChecked() && Utils.isWifiEnabled(wifiManager)) {
                    dismissWifiDialog();
                    PcUtils.logDebug("EasyProjection", "BluetoothStateReceiver onReceive enable");
                    wirelessUtils.notifyUiStatusChanged(true, activityContext);
                    controller.startSearching(wirelessUtils.isDisplayDeviceConnected(activityContext));
                }
            }
        }
    }

    /**
     * A receiver to receive the screen on or off events from Android system.
     *
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                PcUtils.logWarning("EasyProjection", "ScreenBroadcastReceiver onReceive error");
                return;
            }
            /* handle Screen off/on */
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && controller != null) {
                PcUtils.logDebug("EasyProjection", "ScreenBroadcastReceiver onReceive ACTION_SCREEN_OFF");
                // Posted instead of run inline so it runs after the current handler work.
                handler.post(screenOffRunnable);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && controller != null) {
                PcUtils.logDebug("EasyProjection", "ScreenBroadcastReceiver onReceive ACTION_SCREEN_ON");
                // At screen on, nothing is done with the switch off or a display device connected.
                // Otherwise the view is refreshed, which can raise the radio prompt, and a search
                // starts only when both radios are on.
                if (!projectionSwitch.isChecked() || wirelessUtils.isDisplayDeviceConnected(activityContext)) {
                    PcUtils.logWarning("EasyProjection", "ScreenBroadcastReceiver onReceive mWirelessSwitch is not checked");
                    return;
                }
                updateProjectionView();
                if (Utils.isBluetoothEnabled(bluetoothAdapter) && Utils.isWifiEnabled(wifiManager)) {
                    controller.startSearching(wirelessUtils.isDisplayDeviceConnected(activityContext));
                }
            } else {
                PcUtils.logDebug("EasyProjection", "ScreenBroadcastReceiver useless branch");
            }
        }
    }
}

/*
 * Shows a dialog that lists nearby projection devices, runs search and connection through a
 * DeviceListBussness object, and redraws that dialog from messages posted to a single Handler.
 * DeviceListBussness receives messageHandler in its constructor. MessageHandler handles the
 * progress-bar, refresh-loop, Wi-Fi/Bluetooth prompt and no-device-note messages itself and passes
 * every other code to handleContentDialogMsg, which ignores all of them while contentDialog is not
 * showing. A set of flags (isConnecting, isConnectionFailed, isCastPlusConnectFailed,
 * isWaitingConfirm, isContinueVerify) records which screen the dialog shows, and
 * onPositiveButtonClick and onNegativeButtonClick read those flags to decide what the two reused
 * buttons do. The order of calls matters: onCreate builds contentDialog and the business object,
 * onResume registers the receivers and either shows the prompt or calls initializeScan, and
 * onPause and onStop undo that work.
 */
package com.huawei.projection.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.CommonUtils;

import com.huawei.android.airsharing.api.AuthenticationInfo;
import com.huawei.android.airsharing.api.DialogInfo;
import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.StatusBarManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.android.util.HwPCUtilsEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.FileManagerApplication;
import com.huawei.filemanager.desktopinstruction.PCHelpHowToConnectWirelessActivity;
import com.huawei.filemanager.desktopinstruction.adapters.WirelessDeviceListAdapter;
import com.huawei.filemanager.desktopinstruction.views.ProjectionTipsPopup;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.views.AuthCodeInputLayout;
import com.huawei.projection.netwrokmgr.NetworkMgr;
import com.huawei.qrb.api.QRBContext;
import com.huawei.utils.ImageAnimationUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.NorviRiaHelper;
import com.huawei.utils.ReportUtils;
import com.huawei.utils.WirelessProjectionUtils;

import app.continuity.ControlCenterClient;
import projection.device.ProjectionDeviceData;
import disclaimer.util.DisclaimerUtils;
import task.executor.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * One AlertDialog (contentDialog) built in onCreate is reused for every screen: searching, list,
 * connecting, auth code entry, waiting for confirmation and the failure screens. Each screen is
 * drawn by toggling view visibility and relabelling the two buttons. Most dialog views are paired
 * as a normal and a big-font variant, and CommonUtils.setFontScaleVisibility and
 * CommonUtils.setTexts are always called on both views of a pair. This keeps the pair consistent
 * whatever the current font scale is.
 */
public class DeviceListActivity extends Activity {
    /**
     * Used both as the zero start value of connectStartTime and as the zero top and bottom margins
     * in createRuleLayoutParams and the hichain failure layout.
     */
    public static final int INITIAL_VALUE = 0;

    private static final String TAG = "DeviceListActivity";

    /**
     * Codes 1 to 21 and 105 are handled in handleContentDialogMsg. Codes 100 to 104 are handled
     * directly in MessageHandler.handleMessage, except that MSG_SHOW_HELP_TIPS_DIALOG (105) also
     * falls through to handleContentDialogMsg.
     */
    private static final int MSG_CONNECT_START = 1;

    private static final int MSG_CONNECT_FAILED = 2;

    private static final int MSG_CONNECT_SUCCESS = 3;

    private static final int MSG_DEVICE_UPDATE = 4;

    private static final int MSG_FIRST_NEW_DEVICE_CONNECTING = 6;

    private static final int MSG_CHANGE_IS_ALREADY_FLUSHED = 9;

    /**
     * Posted from onResume and handleDeviceUpdate. MessageHandler first dismisses contentDialog
     * and stops scanning, then shows or builds wifiBluetoothDialog.
     */
    private static final int MSG_SHOW_WIFI_BLUETOOTH_DIALOG = 10;

    private static final int MSG_DISMISS_WIFI_BLUETOOTH_DIALOG = 11;

    /**
     * Posted to reset the dialog to the searching screen through handleMsgReflesh. It is also
     * cancelled whenever handleDeviceUpdate finds a non-empty device list.
     */
    private static final int MSG_REFRESH = 12;

    private static final int MSG_CODE_INPUT = 13;

    private static final int MSG_WAITING_CONFIRM = 14;

    private static final int MSG_DEVICE_LIST_CUSTOMIZED_ADD = 15;

    private static final int MSG_SHOW_AUTH_CODE_INPUT_LAYOUT = 16;

    private static final int MSG_SHOW_DLNA_DEVICE_CONNECTED = 17;

    private static final int MSG_SHOW_DLNA_DEVICE_SEARCHING = 18;

    private static final int MSG_DISMISS_CONTENT_DIALOG = 19;

    /**
     * Queued by the Wi-Fi/Bluetooth prompt's positive button. Any pending copy is removed each
     * time the prompt is rebuilt.
     */
    private static final int MSG_SHOW_CONTENT_DIALOG = 20;

    private static final int MSG_WAITING_CONFIRM_TEXT = 21;

    /**
     * Shown immediately by continueRefresh. It is removed, together with MSG_HIDE_PROGRESS_BAR and
     * MSG_CONTINUE_REFRESH, by stopScanDevice and onDestroy.
     */
    private static final int MSG_SHOW_PROGRESS_BAR = 100;

    private static final int MSG_HIDE_PROGRESS_BAR = 101;

    /**
     * Delayed by MAX_TIME in continueRefresh, so the refresh loop calls itself again every 120
     * seconds until a failure or stopScanDevice breaks it.
     */
    private static final int MSG_CONTINUE_REFRESH = 102;

    /**
     * Scheduled WAIT_TIME after a scan starts or when the list shrinks to one entry. It only has
     * an effect while staP2pCoexSupported is set.
     */
    private static final int MSG_SHOW_NO_DEVICE_NOTE = 103;

    private static final int MSG_HIDE_NO_DEVICE_NOTE = 104;

    /**
     * Scheduled SHOW_TIPS_WAIT_TIME after the device list first becomes non-empty and visible, and
     * cancelled if the list empties or hides before it fires.
     */
    private static final int MSG_SHOW_HELP_TIPS_DIALOG = 105;

    /**
     * Value of the DEVICE_TYPE bundle entry. The detailed failure switch, the auth code input
     * screen and the kit auth screen only react to bundles carrying this type.
     */
    private static final int DEVICE_TYPE_CAST_PLUS = 7;

    /**
     * Values of the CONNECT_FAIL_REASON bundle entry, which showFailDialogForCastPlus dispatches
     * on. Codes not matched in its first switch go to a nested switch.
     */
    private static final int CONNECT_FAIL_TIMEOUT = 1;

    private static final int CONNECT_FAIL_WRONG_USER_AUTH_CODE = 2;

    private static final int CONNECT_FAIL_WRONG_HICHAIN_AUTH_CODE = 3;

    private static final int CONNECT_FAIL_REMOTE_DEVICE_USING = 4;

    private static final int CONNECT_FAIL_RETRY_PIN_OVER_THREE = 5;

    private static final int CONNECT_FAIL_RETRY_PWD_OVER_THREE = 6;

    private static final int CONNECT_FAIL_OVERSEAS = 10;

    /**
     * These two codes arrive both as the INPUT_KIT_AUTH value of MSG_SHOW_AUTH_CODE_INPUT_LAYOUT
     * and as CONNECT_FAIL_REASON values in MSG_CONNECT_FAILED, and both paths build a deny screen
     * or a continue/cancel screen.
     */
    private static final int KIT_AUTH_ALTER = 11;

    private static final int KIT_AUTH_DENY = 12;

    /**
     * Failure reasons from this code through RESTART_TWO_DEVICES_AND_CLOSER are matched only in
     * the nested default switch of showFailDialogForCastPlus. Each of them maps to one advisory
     * string passed to showConnectFailedMessage.
     */
    private static final int RESTART_LOCAL_BLUETOOTH = 10015;

    private static final int RESTART_PEER_BLUETOOTH = 10016;

    private static final int RESTART_BOTH_BLUETOOTH = 10017;

    private static final int RESTART_LOCAL_BLUETOOTH_AND_CLOSER = 10018;

    private static final int RESTART_LOCAL_WLAN = 10019;

    private static final int RESTART_PEER_DEVICE = 10020;

    private static final int P2P_CONNECT_FAILED = 10021;

    private static final int RESTART_TWO_DEVICES_AND_CLOSER = 10022;

    /**
     * 120000 ms period of the continueRefresh loop.
     */
    private static final int MAX_TIME = 120 * 1000;

    /**
     * 15000 ms wait before the no-device note is shown.
     */
    private static final int WAIT_TIME = 15 * 1000;

    /**
     * 10000 ms wait before the help tips popup is shown over a populated device list.
     */
    private static final long SHOW_TIPS_WAIT_TIME = 10 * 1000;

    /**
     * Font-scale threshold in adjustTitleLayout. When a failure is shown with a scale above 2, the
     * title gets the fixed TITLE_HEIGHT_FAILED_BIG_FONT height instead of wrap_content.
     */
    private static final int SCALE_LEVEL_2 = 2;

    /**
     * In dp. It is converted to pixels as MARGIN * density + 0.5 truncated; for example, density
     * 2.75 gives 66.5, which becomes 66 px. The result serves as the side margins of the message
     * text and as the collapsed title bar height in shrinkTitleLayout.
     */
    private static final int MARGIN = 24;

    /**
     * In dp. At density 3.0 it becomes 146 * 3 + 0.5 = 438.5, truncated to 438 px.
     */
    private static final int TITLE_HEIGHT_FAILED_BIG_FONT = 146;

    /**
     * In dp. At density 3.0 it becomes 56 * 3 + 0.5 = 168.5, truncated to 168 px.
     */
    private static final int TITLE_HEIGHT_DEFAULT = 56;

    /**
     * Bundle keys below are read from the Message data posted to messageHandler. DEVICE_NAME,
     * DEVICE_TYPE and HISIGHT_CONNECTING_TYPE are also written by onPositiveButtonClick when it
     * posts its own MSG_CONNECT_START.
     */
    private static final String DEVICE_NAME = "device_name";

    private static final String DEVICE_TYPE = "device_type";

    private static final String INPUT_AUTH_CODE = "input_auth_code";

    private static final String INPUT_KIT_AUTH = "input_kit_auth";

    private static final String VERIFICATION_CODE = "verificationCode";

    private static final String CONNECT_FAIL_REASON = "connect_fail_reason";

    private static final String HISIGHT_CONNECTING_TYPE = "hisight_connecting_type";

    /**
     * Intent extra that defaults to true when absent. When false, the activity disconnects and
     * closes instead of showing the list (see initializeScan, onDestroy and onNewIntent).
     */
    private static final String IS_OPEN_WIRELESS_PROJECTION = "isOpenWirelessProjection";

    private static final String EXTRA_RECONNECTION_DEVICE = "com.huawei.airsharing.extra.EXTRA_RECONNECTION_DEVICE";

    private static final String SCAN_DEVICE_TYPE = "com.huawei.airsharing.extra.SCAN_DEVICE_TYPE";

    private static final String EXTRA_CALLING_PID = "com.huawei.airsharing.extra.EXTRA_CALLING_PID";

    /**
     * Intent extra naming the calling package. When it is empty, the referrer's authority is used,
     * and the value is forwarded to DisclaimerActivity under the same key.
     */
    private static final String DEVICE_SELECTOR_CALLER = "com.huawei.android.airsharing.DEVICE_SELECTOR_CALLER";

    /**
     * Only its presence matters: when set, onCreate records connectStartTime for the elapsed-time
     * logs.
     */
    private static final String MULTISCREEN_IE_EXTRA = "extra.MULTISCREEN_IE_EXTRA";

    /**
     * Resolved with getIdentifier each time a dialog builder is created.
     */
    private static final String APP_STYLE = "androidhwext:style/Theme.Emui.Dialog.Alert";

    /**
     * Listened for by PcDisconnectReceiver, which is registered with HW_PERMISSION. Only senders
     * holding that permission can deliver this broadcast, and receiving it dismisses
     * contentDialog.
     */
    private static final String ACTION_DISCONNECT = "com.android.server.pc.action.DISCONNECT";

    private static final String HW_PERMISSION = "com.huawei.permission.SWITCH_MODE";

    /**
     * Permission the sender of the Bluetooth state broadcast must hold for BluetoothStateReceiver
     * to receive it.
     */
    private static final String BLUETOOTH_PERMISSION = "android.permission.BLUETOOTH";

    /**
     * Settings.Global key. Read with a default of 1, and forced back to 1 when the user dismisses
     * a failure screen while its value is 0.
     */
    private static final String WIRELESS_PROJECTION_STATE = "wireless_projection_state";

    /**
     * Set the first time initDeviceListBusiness builds the business object. onDestroy stops the
     * display service only when this is set.
     */
    private boolean deviceListBusinessCreated = false;

    private Context context = null;

    private WifiManager wifiManager;

    private BluetoothAdapter bluetoothAdapter;

    private BroadcastReceiver screenReceiver = null;

    private BroadcastReceiver closeSystemDialogsReceiver = null;

    /**
     * Enables the no-device note. onCreate sets it true exactly when the system property
     * ro.connectivity.sta_p2p_coex reads the string false.
     */
    private boolean staP2pCoexSupported = false;

    /**
     * Display density in pixels per dp. It is set in initializeVariables and used for every dp to
     * pixel conversion in this class.
     */
    private float density;

    private int leftMargin;

    private int rightMargin;

    /**
     * Calling package, taken from the DEVICE_SELECTOR_CALLER extra or from the referrer. A
     * whitelisted caller switches the dialog into DLNA mode.
     */
    private String callerPackage;

    /**
     * Set by MSG_CHANGE_IS_ALREADY_FLUSHED. When it is set and reconnectionDevice is non-empty,
     * the next device update clears both through resetConnectState.
     */
    private boolean isAlreadyFlushed = false;

    /**
     * Frame animation taken from loadingImage while connecting. It is stopped on success, failure
     * or the waiting-confirm screen, and released in onDestroy.
     */
    private AnimationDrawable connectingAnimation = null;

    /**
     * Package-private and re-read on each new intent. Also checked by the dismiss listener, so
     * dismissing a showing contentDialog finishes the activity whenever this is true.
     */
    boolean isOpenWirelessProjection = true;

    /**
     * Set when MSG_FIRST_NEW_DEVICE_CONNECTING arrives and cleared on connect start, success or
     * failure. In handleDeviceUpdate it takes priority over isWaitingConfirm when choosing the
     * connecting text.
     */
    private boolean isConnecting = false;

    /**
     * Set whenever a failure screen is drawn. While it is set, MSG_CONNECT_START and further
     * MSG_CONNECT_FAILED messages are ignored, continueRefresh stops the loop, and
     * MSG_DISMISS_CONTENT_DIALOG leaves the dialog open. It is cleared by handleMsgReflesh, by
     * handleCodeInput, and by the continue-verify and failure-dismiss button paths.
     */
    private boolean isConnectionFailed = false;

    /**
     * Set by the failure reasons that allow a retry. While it is set, the positive button replays
     * backupAuthBundle and the negative button cancels the PIN view. handleMsgReflesh clears it.
     */
    private boolean isCastPlusConnectFailed = false;

    /**
     * True after MSG_CONNECT_START with HISIGHT_CONNECTING_TYPE 1 and false after a normal start
     * or an auth code request. onStop disconnects while it is true.
     */
    private boolean isWaitingConfirm = false;

    /**
     * Epoch millis of the last connect attempt or tagged launch, used only to log elapsed times.
     */
    private long connectStartTime = INITIAL_VALUE;

    /**
     * Clone of the last valid MSG_CODE_INPUT bundle. The positive button re-posts it after a
     * retryable failure, so the code entry screen is rebuilt without a new request.
     */
    private Bundle backupAuthBundle = null;

    /**
     * Set when the kit auth screen from MSG_SHOW_AUTH_CODE_INPUT_LAYOUT is shown. The next button
     * click consumes and clears it.
     */
    private boolean isContinueVerify = false;

    /**
     * Tracks whether wifiBluetoothDialog is on screen. The Wi-Fi state receiver only restarts the
     * scan while this is true.
     */
    private boolean wifiBluetoothDialogShowing = false;

    /**
     * Package-private and created at most once by initDeviceListBusiness. Several paths below
     * null-check it because lifecycle callbacks can run before it exists.
     */
    DeviceListBussness deviceListBusiness = null;

    private BroadcastReceiver wifiStateReceiver = null;

    private BroadcastReceiver bluetoothStateReceiver = null;

    private BroadcastReceiver pcDisconnectReceiver = null;

    /**
     * Help tips popup. Non-null only while shown, and handleDeviceUpdate and onDestroy reset it to
     * null when they dismiss it.
     */
    private ProjectionTipsPopup helpTipsDialog = null;

    private ListView deviceListView;

    /**
     * Created during field initialisation on the thread that constructs the activity, so messages
     * are handled there. It wraps the activity weakly and is shared with DeviceListBussness.
     */
    private Handler messageHandler = new MessageHandler(this);

    /**
     * Posted 200 ms after the auth code layout appears, through TaskExecutor's main handler. It is
     * removed again in showConnectFailedMessage, in onDestroy and by CommonUtils.hideSoftInput,
     * which receives it, so a late run does not raise the keyboard over a different screen.
     */
    private Runnable showSoftInputRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager topImm = DeviceListActivity.this.getSystemService(InputMethodManager.class);
            if (topImm != null && contentDialog != null) {
                PcUtils.logDebug(TAG, "show soft input");
                authCodeInputLayout.getAuthCodedEditFocus();
                topImm.showSoftInput(contentDialog.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            }
        }
    };

    /**
     * Called first in onCreate, onStart, onResume, onPause and onStop. Any user other than user 0
     * gets a toast and the activity finishes. The return value tells the caller to skip the rest
     * of its work.
     */
    private boolean finishIfNonOwnerUser() {
        int currentUser = ActivityManagerEx.getCurrentUser();
        if (currentUser != 0) {
            Toast.makeText(this, R.string.alert_toast_multi_users, Toast.LENGTH_LONG).show();
            finish();
            return true;
        }
        return false;
    }

    private TextView startShowText;

    private TextView startShowBigFontText;

    private RelativeLayout useOfHintsLayout;

    private RelativeLayout useOfHintsBigFontLayout;

    private TextView useOfHintsText;

    private TextView useOfHintsDlnaBigFontText;

    private RelativeLayout titleBigFontLayout;

    private View noteLayout;

    private TextView noteText;

    private RelativeLayout titleLayout;

    private ProgressBar refreshProgressBar;

    private ProgressBar titleProgressBar;

    private ImageView loadingImage;

    private RelativeLayout connectingLayout;

    private RelativeLayout waitingConfirmLayout;

    private RelativeLayout titleBarLayout;

    private TextView connectingText;

    private TextView confirmCodeText;

    private TextView confirmNameText;

    private AuthCodeInputLayout authCodeInputLayout;

    private AlertDialog contentDialog;

    private AlertDialog wifiBluetoothDialog;

    private View contentView;

    private WirelessProjectionUtils wirelessProjectionUtils;

    private TextView titleText;

    private TextView titleBigFontText;

    private TextView deviceListText;

    private TextView deviceListBigFontText;

    private WirelessDeviceListAdapter deviceListAdapter;

    private String reconnectionDevice;

    /**
     * Dismiss listener of contentDialog. When a connection is still in progress while the code
     * entry is visible, the keyboard is hidden, the device disconnected and the task removed. The
     * projection UI is then reported closed when nothing is connected or a stream is connected;
     * both checks can fire, with no early exit.
     */
    private void handleContentDialogDismiss(DialogInterface diallog) {
        if (deviceListBusiness != null && deviceListBusiness.isConnecting()
                && authCodeInputLayout.getVisibility() == View.VISIBLE) {
            CommonUtils.hideSoftInput(this, showSoftInputRunnable, contentDialog);
            deviceListBusiness.disconnectDevice();
            finishAndRemoveTask();
        }
        if (deviceListBusiness != null && deviceListBusiness.getConnectedDevice() == null) {
            notifyUiStatusChanged(false);
        }
        if (WirelessProjectionUtils.getInstance().isStreamConnected()) {
            notifyUiStatusChanged(false);
        }

        // Because this runs on every dismissal while isOpenWirelessProjection holds, the many
        // contentDialog.dismiss() calls elsewhere also end the activity. Dialog only notifies this
        // listener when the dialog was actually showing.
        if (isOpenWirelessProjection) {
            finish();
        }
    }

    /**
     * Passes the open or closed state of this UI to the shared WirelessProjectionUtils instance,
     * with this activity as context.
     */
    private void notifyUiStatusChanged(boolean uiIsOpen) {
        PcUtils.logDebug(TAG, String.format(Locale.ROOT, "notifyUIStatusChanged, isOpen = %b", uiIsOpen));
        WirelessProjectionUtils.getInstance().notifyUiStatusChanged(uiIsOpen, context);
    }

    /**
     * Clears the pending reconnection target and the flushed flag together, so
     * handleDeviceUpdate's reconnect check cannot fire with stale state. Called at every connect
     * start, success, failure, item click and negative click.
     */
    private void resetConnectState() {
        reconnectionDevice = null;
        isAlreadyFlushed = false;
    }

    /**
     * Handles the messages that update the content dialog while it is showing
     */
    static void handleContentDialogMsg(DeviceListActivity activity, Message msg) {
        // Every code routed here is dropped while the dialog is hidden. Messages arriving after
        // dismissal or before the first show are lost rather than queued.
        if (!activity.contentDialogIsShowing()) {
            PcUtils.logWarning(TAG, "handleContentDialogMsg: Content dialog not showing");
            return;
        }

        switch (msg.what) {
            // Failure screens are drawn only through showFailDialogForCastPlus, which ignores
            // repeats while isConnectionFailed is set.
            case MSG_CONNECT_FAILED: {
                activity.showFailDialogForCastPlus(msg);
                break;
            }
            // NetworkMgr is looked up from the activity context on each update.
            case MSG_DEVICE_UPDATE: {
                activity.handleDeviceUpdate(NetworkMgr.getInstance(activity.context));
                break;
            }
            // Sets isConnecting before drawing, so a device update arriving in between keeps the
            // wait text rather than the default connecting note.
            case MSG_FIRST_NEW_DEVICE_CONNECTING: {
                activity.isConnecting = true;
                String waitText = activity.getResources().getString(R.string.connecting_dialog_wait_text);
                PcUtils.logDebug(TAG, "handleFirstNewDeviceConnecting in");
                activity.showConnectingMessage(waitText);
                break;
            }
            case MSG_CHANGE_IS_ALREADY_FLUSHED: {
                PcUtils.logDebug(TAG, "changeIsAlreadyFulsh in");
                activity.isAlreadyFlushed = true;
                break;
            }
            // Rebuilds the searching screen and clears both failure flags.
            case MSG_REFRESH: {
                activity.handleMsgReflesh();
                break;
            }
            case MSG_WAITING_CONFIRM_TEXT: {
                activity.connectingText.setText(R.string.hisight_waiting_confirm);
                break;
            }
            case MSG_CONNECT_START: {
                activity.handleConnectStart(msg);
                break;
            }
            case MSG_CONNECT_SUCCESS: {
                activity.handleConnectSuccess(msg);
                break;
            }
            // The popup appears only when all of these hold: not in DLNA mode, no mirror
            // connection, the activity is alive, the tips were never shown before, portrait
            // orientation, no popup already exists, and the device list is visible.
            case MSG_SHOW_HELP_TIPS_DIALOG: {
                if (!activity.wirelessProjectionUtils.isDlnaMode()
                        && !activity.wirelessProjectionUtils.isMirrorConnected()) {
                    if (!activity.isDestroyed() && !activity.isFinishing()) {
                        boolean isLandscapeMode =
                                Utils.getOrientation(activity.context) == Configuration.ORIENTATION_LANDSCAPE;
                        PcUtils.logDebug(TAG, "handleShowHelpTips in = " + isLandscapeMode);
                        if (!Utils.isCapsuleTipsShown(activity) && !isLandscapeMode
                                && activity.helpTipsDialog == null
                                && Utils.isVisible(activity.deviceListView)) {
                            // The orientation is locked to portrait before the popup is created
                            // and anchored to contentDialog.
                            activity.setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            activity.helpTipsDialog = new ProjectionTipsPopup(activity);
                            activity.helpTipsDialog.show(activity.contentDialog);
                            PcUtils.logDebug(TAG, "handleShowHelpTips tips showing");
                        }
                    } else {
                        PcUtils.logInfo(TAG, "Activity is finishing or destroyed, do not show Tips.");
                    }
                } else {
                    PcUtils.logDebug(TAG, "The pop-up dialog box is not displayed in special scenarios.");
                }
                break;
            }
            case MSG_CODE_INPUT: {
                activity.handleCodeInput(msg);
                break;
            }
            case MSG_WAITING_CONFIRM: {
                activity.handleWaitConfirm(msg);
                break;
            }
            case MSG_DEVICE_LIST_CUSTOMIZED_ADD: {
                PcUtils.logDebug(TAG, "handle msg_customized_device_add in");
                break;
            }
            // Kit auth screen. It needs DEVICE_NAME, a DEVICE_TYPE equal to DEVICE_TYPE_CAST_PLUS
            // and INPUT_KIT_AUTH. If any is missing, nothing is drawn.
            case MSG_SHOW_AUTH_CODE_INPUT_LAYOUT: {
                PcUtils.logDebug(TAG, "handle MSG_SHOW_AUTH_CODE_INPUT_LAYOUT in");
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    PcUtils.logError(TAG, "ERROR : MSG_SHOW_AUTH_CODE_INPUT_LAYOUT in, but bundle is null");
                    break;
                }
                if (bundle.containsKey(DEVICE_NAME)) {
                    String deviceName = bundle.getString(DEVICE_NAME);
                    if (bundle.containsKey(DEVICE_TYPE)
                            && bundle.getInt(DEVICE_TYPE) == DEVICE_TYPE_CAST_PLUS) {
                        if (bundle.containsKey(INPUT_KIT_AUTH)) {
                            int kitInputAuth = bundle.getInt(INPUT_KIT_AUTH);
                            PcUtils.logError(TAG, "showKitAuthDialog in, reason is " + kitInputAuth);
                            CommonUtils.setTexts(activity.getResources().getString(R.string.verify_failed),
                                    activity.titleText, activity.titleBigFontText);
                            CommonUtils.setFontScaleVisibility(View.VISIBLE, activity.context,
                                    activity.titleText, activity.titleBigFontText);
                            activity.startShowText.setLayoutParams(
                                    activity.createRuleLayoutParams(RelativeLayout.ALIGN_PARENT_START));
                            CommonUtils.setFontScaleVisibility(View.VISIBLE, activity.context,
                                    activity.startShowText, activity.startShowBigFontText);
                            activity.isConnectionFailed = true;
                            activity.adjustTitleLayout(false, false);

                            CommonUtils.setFontScaleVisibility(View.GONE, activity.context,
                                    activity.useOfHintsLayout,
                                    activity.useOfHintsBigFontLayout);

                            activity.waitingConfirmLayout.setVisibility(View.GONE);
                            activity.connectingLayout.setVisibility(View.GONE);
                            // Set before the reason is checked, so an unknown reason still leaves
                            // isContinueVerify and isConnectionFailed set after only part of the
                            // screen is drawn.
                            activity.isContinueVerify = true;
                            // KIT_AUTH_DENY leaves one negative button labelled understood.
                            // KIT_AUTH_ALTER shows continue and cancel, which
                            // onPositiveButtonClick and onNegativeButtonClick route through their
                            // isContinueVerify branches.
                            if (kitInputAuth == KIT_AUTH_DENY) {
                                activity.contentDialog.getButton(
                                        AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                                activity.contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                        .setText(R.string.user_understood);
                                activity.contentDialog.getButton(
                                        AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                                String verifyFailStr = activity.getResources()
                                        .getString(R.string.verify_deny);
                                CommonUtils.setTexts(String.format(Locale.ROOT, verifyFailStr, deviceName),
                                        activity.startShowText, activity.startShowBigFontText);
                            } else if (kitInputAuth == KIT_AUTH_ALTER) {
                                activity.contentDialog.getButton(
                                        AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                                activity.contentDialog.getButton(
                                        AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                                activity.contentDialog.getButton(
                                        AlertDialog.BUTTON_POSITIVE)
                                        .setText(R.string.continue_connect);
                                activity.contentDialog.getButton(
                                        AlertDialog.BUTTON_NEGATIVE)
                                        .setText(R.string.cancel);
                                String confirm2Str = activity.getResources()
                                        .getString(R.string.verify_alter);
                                CommonUtils.setTexts(String.format(Locale.ROOT, confirm2Str, deviceName),
                                        activity.startShowText, activity.startShowBigFontText);
                            } else {
                                PcUtils.logError(TAG,
                                        "ERROR : showKitAuthDialog in, but reason is " + kitInputAuth);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            // DLNA connected screen: the list is shown with a disconnect button and no hints or
            // progress bar.
            case MSG_SHOW_DLNA_DEVICE_CONNECTED: {
                PcUtils.logInfo(TAG, "When Dlna device connected, update view");
                CommonUtils.setFontScaleVisibility(View.GONE, activity.context,
                        activity.refreshProgressBar, activity.titleProgressBar);
                CommonUtils.setFontScaleVisibility(View.GONE, activity.context,
                        activity.useOfHintsText, activity.useOfHintsDlnaBigFontText);
                CommonUtils.setFontScaleVisibility(View.GONE, activity.context,
                        activity.useOfHintsLayout,
                        activity.useOfHintsBigFontLayout);

                activity.deviceListView.setVisibility(View.VISIBLE);
                CommonUtils.showTitle(activity.context,
                        activity.titleBarLayout,
                        activity.titleBigFontLayout);
                CommonUtils.setFontScaleVisibility(View.GONE, activity.context, activity.startShowText, activity.startShowBigFontText);
                activity.contentDialog.getButton(
                        AlertDialog.BUTTON_POSITIVE).setText(R.string.wd_list_dialog_button_disconnect);
                activity.contentDialog.getButton(
                        AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                // show() comes before the listeners are attached because AlertDialog creates its
                // buttons only when the dialog is first shown; before that getButton returns null.
                activity.contentDialog.show();
                activity.contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                        view -> {
                            activity.contentDialog.dismiss();
                        });

                // Disconnecting clears DLNA mode and marks a DLNA disconnect in progress.
                // handleDeviceUpdate reads that mark to keep the list screen while the stream goes
                // away.
                activity.contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        view -> {
                            if (activity.deviceListBusiness == null) {
                                PcUtils.logInfo(TAG,
                                        "disconnected button onclick but mDeviceListBussness is null");
                                return;
                            }
                            activity.wirelessProjectionUtils.setDlnaMode(false);
                            activity.wirelessProjectionUtils.setDlnaDisconnecting(true);
                            activity.deviceListBusiness.disconnectDevice();
                            activity.contentDialog.dismiss();
                        });

                NorviRiaHelper.getInstance().clearQrbObject();
                break;
            }
            case MSG_SHOW_DLNA_DEVICE_SEARCHING: {
                activity.showDlnaSearching();
                break;
            }
            // A failure screen stays up while either failure flag is set, so the user must act on
            // it instead of it closing under them.
            case MSG_DISMISS_CONTENT_DIALOG: {
                if (activity.contentDialogIsShowing()) {
                    final boolean notdismissDialog = activity.isConnectionFailed
                            || activity.isCastPlusConnectFailed;
                    if (!(notdismissDialog)) {
                        activity.contentDialog.dismiss();
                    }
                }
                break;
            }
            default: {
                PcUtils.logInfo(TAG, "unknown msg: " + msg.what);
            }
        }
    }

    /**
     * Called by WifiStateReceiver with the new Wi-Fi state. When Wi-Fi turns on while the prompt
     * is showing and Bluetooth is already on, the prompt closes and a scan starts regardless of
     * whether contentDialog is showing. When Wi-Fi turns off, contentDialog is dismissed, which
     * finishes the activity through the dismiss listener when the projection UI is open.
     */
    static void handleWifiStateChanged(DeviceListActivity activity, int wifiState) {
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            PcUtils.logDebug(TAG, "WifiConnectChangedReceiver WIFI_STATE_ENABLED");
            if (activity.wifiBluetoothDialogShowing
                    && Utils.isBluetoothEnabled(activity.bluetoothAdapter)) {
                activity.dismissWifiBluetoothDialog();
                activity.initializeScan(true);
            }
        } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            if (activity.contentDialogIsShowing()) {
                activity.contentDialog.dismiss();
            }
        }
    }

    /**
     * Collapses the title bar to a MARGIN-high strip and hides both title and list header pairs
     * and the list itself. Connecting and failure screens use this so their message fills the
     * dialog. For example, density 2.0 gives 24 * 2 + 0.5 = 48.5, truncated to 48 px.
     */
    private void shrinkTitleLayout() {
        ViewGroup.LayoutParams titleBarLayoutParams = titleBarLayout.getLayoutParams();
        final int innerWidht = (int) (MARGIN * density + 0.5f);
        if (titleBarLayoutParams != null) {
            titleBarLayoutParams.height = innerWidht;
            CommonUtils.setFontScaleVisibility(View.GONE, context, titleText, titleBigFontText);
            CommonUtils.setFontScaleVisibility(View.GONE, context, deviceListText, deviceListBigFontText);
            titleBarLayout.setLayoutParams(titleBarLayoutParams);
            deviceListView.setVisibility(View.GONE);
            // The dialog height is readjusted for huge font scales after the title shrinks.
            CommonUtils.setHeightBigFont(contentDialog);
        }
    }

    /**
     * Generic failure screen: the negative button reads know this and the positive button reads
     * view help (outside DLNA mode). Both are wired back to the activity's click handlers. If the
     * auth code layout was visible, the pending keyboard runnable is cancelled, the keyboard
     * hidden and the secure flag dropped first.
     */
    private void showConnectFailedMessage(String annouceMessage) {
        if (authCodeInputLayout.getVisibility() == View.VISIBLE) {
            TaskExecutor.getInstance().getMainHandler().removeCallbacks(showSoftInputRunnable);
            // FLAG_SECURE was added by handleCodeInput while a code is on screen, and is cleared
            // here because the code entry is being hidden.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            InputMethodManager topImm = getSystemService(InputMethodManager.class);
            if (topImm != null) {
                View focusView = contentDialog.getCurrentFocus();
                if ((focusView != null) && (focusView.getWindowToken() != null)) {
                    topImm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }
            authCodeInputLayout.setVisibility(View.GONE);
        }

        contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.know_this_msg);
        if (!wirelessProjectionUtils.isDlnaMode()) {
            contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.view_help);
        }
        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        // Listeners are reattached because other failure screens replace them with lambdas or
        // DialogButtonClickListener.instance.
        setPositiveButtonListener();
        setNegativeButtonListener();
        CommonUtils.setTexts(getResources().getString(R.string.connect_failed_title), titleText, titleBigFontText);
        RelativeLayout.LayoutParams startShowTextLayoutParams =
                createRuleLayoutParams(RelativeLayout.ALIGN_PARENT_START);
        // At huge font scales the message goes below the big-font title and only the big-font text
        // receives the new layout params. Otherwise only the normal text does.
        if (Utils.isHugeFontScale(this)) {
            startShowTextLayoutParams.addRule(RelativeLayout.BELOW,
                    R.id.text_view_title_big_font);
            startShowBigFontText.setLayoutParams(startShowTextLayoutParams);
            NorviRiaHelper.getInstance().reportBug(
                    new QRBContext(startShowBigFontText), 2);
        } else {
            startShowText.setLayoutParams(startShowTextLayoutParams);
            NorviRiaHelper.getInstance().reportBug(
                    new QRBContext(startShowText), 2);
        }
        CommonUtils.setFontScaleVisibility(View.VISIBLE, context, startShowText, startShowBigFontText);
        CommonUtils.setFontScaleVisibility(View.GONE, context, refreshProgressBar, titleProgressBar);
        CommonUtils.setTexts(annouceMessage, startShowText, startShowBigFontText);
        adjustTitleLayout(false, false);
        // Set last, after the screen is drawn. From here on, further connect start and failure
        // messages are ignored until a refresh or button click clears it.
        isConnectionFailed = true;
    }

    /**
     * Fallback used for timeouts, for bundles missing keys or of another device type, and for
     * unknown reason codes.
     */
    private void showOverseasConnectFailed() {
        String failInfo = getResources().getString(
                R.string.connect_failed_information_overseas);
        showConnectFailedMessage(failInfo);
    }

    /**
     * Connecting screen: hides the code entry, hints and start text, shows connectingLayout with
     * the given note, and leaves only the cancel button. adjustTitleLayout makes the positive
     * button visible, so it is hidden again further down.
     */
    private void showConnectingMessage(String note) {
        authCodeInputLayout.setVisibility(View.GONE);
        CommonUtils.setFontScaleVisibility(View.GONE, context, refreshProgressBar, titleProgressBar);
        connectingLayout.setVisibility(View.VISIBLE);
        NorviRiaHelper.getInstance().updateView(
                new QRBContext(loadingImage), 1);
        connectingText.setText(note);
        CommonUtils.setFontScaleVisibility(View.GONE, context, startShowText, startShowBigFontText);
        CommonUtils.setFontScaleVisibility(View.GONE, context, useOfHintsLayout, useOfHintsBigFontLayout);
        adjustTitleLayout(false, false);

        // ImageAnimationUtils picks one of three drawables by device form. The animation starts
        // only when the chosen drawable is an AnimationDrawable.
        ImageAnimationUtils.setImageByDeviceType(loadingImage, R.drawable.hisight_connecting_anim_zdp,
                R.drawable.hisight_connecting_animation, R.drawable.hisight_connecting_anim_pad);

        if (loadingImage.getDrawable() instanceof AnimationDrawable) {
            connectingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            connectingAnimation.start();
        }
        waitingConfirmLayout.setVisibility(View.GONE);
        contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel);
        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.view_help);
        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        CommonUtils.setFontScaleVisibility(View.GONE, context, titleText, titleBigFontText);
        CommonUtils.setFontScaleVisibility(View.GONE, context, deviceListText, deviceListBigFontText);
        shrinkTitleLayout();
    }

    /**
     * Self-rescheduling refresh loop. Each pass removes any pending copies, shows the progress bar
     * and posts MSG_CONTINUE_REFRESH again after MAX_TIME, so at most one pass is ever pending.
     * The loop ends, hiding the progress bar, when the dialog or the business object is missing or
     * a failure is showing. stopScanDevice also ends it by removing the pending message.
     */
    private void continueRefresh() {
        if (contentDialog == null || deviceListBusiness == null || isConnectionFailed) {
            PcUtils.logDebug(TAG,
                    String.format(
                            Locale.ROOT,
                            "not need refresh, mIsConnectionFailed = %b", isConnectionFailed));
            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS_BAR);
        } else {
            PcUtils.logDebug(TAG, "continueRefresh in");
            messageHandler.removeMessages(MSG_SHOW_PROGRESS_BAR);
            messageHandler.removeMessages(MSG_CONTINUE_REFRESH);
            messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS_BAR);
            messageHandler.sendEmptyMessageDelayed(MSG_CONTINUE_REFRESH, MAX_TIME);
        }
    }

    /**
     * Null-safe dismissal. Because of the dismiss listener it still finishes the activity when the
     * projection UI is open.
     */
    private void dismissContentDialog() {
        if ((contentDialog != null) && contentDialog.isShowing()) {
            contentDialog.dismiss();
        }
    }

    /**
     * Drops the reference after dismissing, so the next MSG_SHOW_WIFI_BLUETOOTH_DIALOG builds a
     * fresh prompt instead of reshowing this one.
     */
    private void dismissWifiBluetoothDialog() {
        if ((wifiBluetoothDialog != null) && wifiBluetoothDialog.isShowing()) {
            PcUtils.logDebug(TAG, "dismiss wifiBluetoothDialog");
            wifiBluetoothDialog.dismiss();
            wifiBluetoothDialog = null;
            wifiBluetoothDialogShowing = false;
        }
    }

    /**
     * Besides building centered layout params, this relabels the buttons to cancel and know this,
     * makes both visible and collapses the title. The returned params carry no margins, and
     * callers add them when needed.
     */
    private RelativeLayout.LayoutParams createCenterLayoutParams() {
        contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel);
        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.know_this_msg);
        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        shrinkTitleLayout();
        RelativeLayout.LayoutParams startShowTextLayoutParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        startShowTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return startShowTextLayoutParams;
    }

    /**
     * Wrap-content params with a single RelativeLayout rule and MARGIN-derived side margins (for
     * example 72 px at density 3.0). Top and bottom margins are zero.
     */
    private RelativeLayout.LayoutParams createRuleLayoutParams(int rule) {
        RelativeLayout.LayoutParams startShowTextLayoutParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        startShowTextLayoutParams.addRule(rule);
        startShowTextLayoutParams.setMargins(leftMargin, INITIAL_VALUE, rightMargin, INITIAL_VALUE);
        return startShowTextLayoutParams;
    }

    /**
     * Shows or hides both progress bar variants. visible is a View visibility constant.
     */
    static void setProgressBarVisibility(DeviceListActivity activity, int visible) {
        CommonUtils.setFontScaleVisibility(visible, activity.context, activity.refreshProgressBar, activity.titleProgressBar);
    }

    /**
     * Draws the failure screen for MSG_CONNECT_FAILED. It always clears isConnecting and any
     * pending MSG_REFRESH. It then draws nothing further if a failure is already showing, and
     * otherwise picks the screen from the bundle's CONNECT_FAIL_REASON. At the end, the hints,
     * confirmation and connecting layouts are hidden.
     */
    private void showFailDialogForCastPlus(Message msg) {
        Locale mLocale = Locale.ROOT;
        PcUtils.logDebug(TAG, String.format(mLocale,
                "handle msg_connect_failed in, mIsConnectionFailed= %b", isConnectionFailed));
        PcUtils.logDebug(TAG, String.format(mLocale,
                "connectFailedTime = %d", System.currentTimeMillis() - connectStartTime));
        isConnecting = false;
        messageHandler.removeMessages(MSG_REFRESH);
        // The early return keeps the first failure screen when a second failure message arrives.
        // The refresh cancellation above still takes effect.
        if (isConnectionFailed) {
            return;
        }
        resetConnectState();
        if (connectingAnimation != null) {
            connectingAnimation.stop();
        }
        PcUtils.logDebug(TAG, "handle MSG_CONNECT_FAILED in");
        Bundle connectBundle = msg.getData();
        // Without a bundle, only the in-progress layouts are hidden. The title, buttons and
        // failure flags stay as they were.
        if (connectBundle == null) {
            PcUtils.logError(TAG, "Connect fail but info was not received");
            CommonUtils.setFontScaleVisibility(View.GONE, context, useOfHintsLayout, useOfHintsBigFontLayout);
            waitingConfirmLayout.setVisibility(View.GONE);
            connectingLayout.setVisibility(View.GONE);
            return;
        }

        PcUtils.logInfo(TAG, String.format(mLocale,
                "Connect fail DEVICE_TYPE: %d CONNECT_FAIL_REASON: %d DEVICE_NAME %s",
                connectBundle.getInt(DEVICE_TYPE),
                connectBundle.getInt(CONNECT_FAIL_REASON),
                Utils.maskString(connectBundle.getString(DEVICE_NAME))));

        // Any missing key, or a device type other than DEVICE_TYPE_CAST_PLUS, gets the generic
        // message instead of a reason-specific one.
        if ((!(connectBundle.containsKey(DEVICE_TYPE)))
                || (!(connectBundle.containsKey(DEVICE_NAME)))
                || (connectBundle.getInt(DEVICE_TYPE) != DEVICE_TYPE_CAST_PLUS)
                || (!(connectBundle.containsKey(CONNECT_FAIL_REASON)))) {
            showOverseasConnectFailed();
            CommonUtils.setFontScaleVisibility(View.GONE, context, useOfHintsLayout, useOfHintsBigFontLayout);
            waitingConfirmLayout.setVisibility(View.GONE);
            connectingLayout.setVisibility(View.GONE);
            return;
        }
        String deviceName = connectBundle.getString(DEVICE_NAME);
        int errorCode = connectBundle.getInt(CONNECT_FAIL_REASON);
        CommonUtils.setFontScaleVisibility(View.GONE, context, refreshProgressBar, titleProgressBar);
        PcUtils.logInfo(TAG, "showFailDialogForCastPlus failed, reason:" + errorCode);

        // Reasons 1 to 6, 11 and 12 have their own screens. Everything else, including
        // CONNECT_FAIL_OVERSEAS, goes to the nested switch in the default branch.
        switch (errorCode) {
            // Centered message with side margins. Setting isCastPlusConnectFailed makes a positive
            // click replay backupAuthBundle while the positive button is wired to
            // onPositiveButtonClick, which handleCodeInput set up.
            case CONNECT_FAIL_WRONG_HICHAIN_AUTH_CODE: {
                RelativeLayout.LayoutParams startShowTextLayoutParams = createCenterLayoutParams();
                startShowTextLayoutParams.setMargins(leftMargin, INITIAL_VALUE, rightMargin, INITIAL_VALUE);
                startShowText.setLayoutParams(startShowTextLayoutParams);
                startShowBigFontText.setLayoutParams(startShowTextLayoutParams);
                CommonUtils.setFontScaleVisibility(View.VISIBLE, context, startShowText, startShowBigFontText);
                String showString = getResources().getString(R.string.hisight_connect_fail_wrong_hichain_auth_code);
                CommonUtils.setTexts(showString, startShowText, startShowBigFontText);
                isCastPlusConnectFailed = true;
                break;
            }
            // Same centered screen as the hichain case, but the layout params keep no side
            // margins.
            case CONNECT_FAIL_WRONG_USER_AUTH_CODE: {
                RelativeLayout.LayoutParams startShowTextLayoutParams = createCenterLayoutParams();
                startShowText.setLayoutParams(startShowTextLayoutParams);
                startShowBigFontText.setLayoutParams(startShowTextLayoutParams);
                CommonUtils.setFontScaleVisibility(View.VISIBLE, context, startShowText, startShowBigFontText);
                String showString = getResources().getString(R.string.hisight_connect_fail_wrong_user_auth_code);
                CommonUtils.setTexts(showString, startShowText, startShowBigFontText);
                isCastPlusConnectFailed = true;
                break;
            }
            case CONNECT_FAIL_TIMEOUT: {
                PcUtils.logDebug(TAG, "connect failed, reason is timeout");
                showOverseasConnectFailed();
                break;
            }
            // Stops scanning and leaves only a negative button labelled understood.
            // onNegativeButtonClick matches that label and just dismisses, instead of restarting
            // the search. The device name is formatted into the message.
            case CONNECT_FAIL_REMOTE_DEVICE_USING: {
                stopScanDevice();
                contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.user_understood);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setVisibility(View.GONE);
                contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                shrinkTitleLayout();
                startShowText.setLayoutParams(createRuleLayoutParams(RelativeLayout.ALIGN_PARENT_START));
                CommonUtils.setFontScaleVisibility(View.VISIBLE, context, startShowText, startShowBigFontText);
                String overMax = String.format(mLocale, getResources().getString(
                        R.string.hisight_connect_fail_remote_device_using), deviceName);
                CommonUtils.setTexts(overMax, startShowText, startShowBigFontText);
                isCastPlusConnectFailed = true;
                break;
            }
            // Both retry-limit reasons share one screen and differ only in the message text. The
            // positive button is enabled but hidden, so only the understood button remains.
            case CONNECT_FAIL_RETRY_PIN_OVER_THREE:
            case CONNECT_FAIL_RETRY_PWD_OVER_THREE: {
                stopScanDevice();
                contentDialog.getButton(
                        AlertDialog.BUTTON_NEGATIVE).setText(R.string.user_understood);
                startShowText.setLayoutParams(createRuleLayoutParams(RelativeLayout.CENTER_IN_PARENT));
                CommonUtils.setFontScaleVisibility(View.VISIBLE, context, startShowText, startShowBigFontText);
                if (errorCode == CONNECT_FAIL_RETRY_PIN_OVER_THREE) {
                    CommonUtils.setTexts(getResources().getString(
                            R.string.hisight_connect_fail_retry_pin_over_three),
                            startShowText, startShowBigFontText);
                } else {
                    CommonUtils.setTexts(getResources().getString(
                            R.string.hisight_connect_fail_retry_pwd_over_three2),
                            startShowText, startShowBigFontText);
                }

                CommonUtils.setFontScaleVisibility(View.GONE, context, titleText, titleBigFontText);
                shrinkTitleLayout();
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setVisibility(View.GONE);
                isCastPlusConnectFailed = true;
                break;
            }
            // Uses isConnectionFailed instead of isCastPlusConnectFailed, so the negative-button
            // retry path does not apply. The single positive known button dismisses and reports a
            // DialogInfo with dialog type 2 and click event 4 back to WirelessProjectionUtils.
            case KIT_AUTH_DENY: {
                startShowText.setLayoutParams(createRuleLayoutParams(RelativeLayout.ALIGN_PARENT_START));
                CommonUtils.setFontScaleVisibility(View.VISIBLE, context, startShowText, startShowBigFontText);
                String verifyFailed = getResources().getString(R.string.verify_failed);
                CommonUtils.setTexts(verifyFailed, titleText, titleBigFontText);
                CommonUtils.showTitle(context, titleBarLayout, titleBigFontLayout);
                String verifyDeny = String.format(mLocale,
                        getResources().getString(R.string.verify_deny),
                        deviceName);
                CommonUtils.setTexts(verifyDeny, startShowText, startShowBigFontText);
                contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setText(R.string.button_known);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        view -> {
                            dismissContentDialog();
                            DialogInfo dialogInfo = new DialogInfo();
                            dialogInfo.setDialogType(2);
                            dialogInfo.setButtonClickEvent(4);
                            WirelessProjectionUtils.getInstance().chooseDialogResult(dialogInfo);
                        });
                adjustTitleLayout(false, true);
                isConnectionFailed = true;
                break;
            }
            // The positive button continues through DialogButtonClickListener.instance. The
            // negative button dismisses and reports dialog type 2 with click event 2.
            case KIT_AUTH_ALTER: {
                startShowText.setLayoutParams(createRuleLayoutParams(RelativeLayout.ALIGN_PARENT_START));
                CommonUtils.setFontScaleVisibility(View.VISIBLE, context, startShowText, startShowBigFontText);
                String verifyFailed = getResources().getString(R.string.verify_failed);
                CommonUtils.setTexts(verifyFailed, titleText, titleBigFontText);
                CommonUtils.showTitle(context, titleBarLayout, titleBigFontLayout);
                String kitAuthLowLevel = String.format(mLocale,
                        getResources().getString(R.string.verify_alter),
                        deviceName);
                CommonUtils.setTexts(kitAuthLowLevel, startShowText, startShowBigFontText);
                contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setText(R.string.multiscreen_collaboration_protect_cancel);
                contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setText(R.string.continue_connect);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        DialogButtonClickListener.instance);
                contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                        view -> {
                            dismissContentDialog();
                            DialogInfo dialogInfo = new DialogInfo();
                            dialogInfo.setDialogType(2);
                            dialogInfo.setButtonClickEvent(2);
                            WirelessProjectionUtils.getInstance().chooseDialogResult(dialogInfo);
                        });
                adjustTitleLayout(false, true);
                isConnectionFailed = true;
                break;
            }
            // Each reason in this nested switch shows one advisory string through
            // showConnectFailedMessage. CONNECT_FAIL_OVERSEAS and P2P_CONNECT_FAILED share the
            // generic text, and unknown codes fall back to showOverseasConnectFailed.
            default: {
                switch (errorCode) {
                    case RESTART_LOCAL_BLUETOOTH: {
                        showConnectFailedMessage(getResources().getString(
                                R.string.msg_restart_local_bluetooth_try_again));
                        break;
                    }
                    case RESTART_PEER_BLUETOOTH: {
                        showConnectFailedMessage(getResources()
                                .getString(R.string.msg_restart_peer_bluetooth_try_again));
                        break;
                    }
                    case RESTART_BOTH_BLUETOOTH: {
                        showConnectFailedMessage(getResources()
                                .getString(R.string.msg_restart_both_bluetooth_try_again));
                        break;
                    }
                    case RESTART_LOCAL_BLUETOOTH_AND_CLOSER: {
                        showConnectFailedMessage(getResources()
                                .getString(R.string.msg_restart_local_bluetooth_and_both_devices_closer_try_again));
                        break;
                    }
                    case RESTART_LOCAL_WLAN: {
                        showConnectFailedMessage(getResources().getString(
                                R.string.tips_restart_local_wlan_device));
                        break;
                    }
                    case RESTART_PEER_DEVICE: {
                        showConnectFailedMessage(getResources().getString(
                                R.string.tips_restart_peer_device));
                        break;
                    }
                    case RESTART_TWO_DEVICES_AND_CLOSER: {
                        showConnectFailedMessage(getResources().getString(
                                R.string.tips_restart_two_device_and_close_each_other));
                        break;
                    }
                    case CONNECT_FAIL_OVERSEAS:
                    case P2P_CONNECT_FAILED: {
                        showConnectFailedMessage(getResources().getString(
                                R.string.connect_failed_information_overseas));
                        break;
                    }
                    default: {
                        PcUtils.logDebug(TAG, "unknown reason");
                        showOverseasConnectFailed();
                        break;
                    }
                }
                break;
            }
        }
        // Runs after every reason, so no failure screen keeps the hints, confirmation or
        // connecting layouts visible.
        CommonUtils.setFontScaleVisibility(View.GONE, context, useOfHintsLayout, useOfHintsBigFontLayout);
        waitingConfirmLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.GONE);
    }

    /**
     * Runs for each MSG_DEVICE_UPDATE while the dialog shows. It pushes the new list into the
     * adapter and adjusts the start text or the help tips timer. Then it either asks for
     * Wi-Fi/Bluetooth or refreshes the connecting and connected states, updates the no-device
     * note, and clears a finished reconnection.
     */
    private void handleDeviceUpdate(NetworkMgr walkieTalkieNetMgr) {
        if ((deviceListAdapter != null) && (deviceListBusiness != null)) {
            deviceListAdapter.setDevices(deviceListBusiness.getDeviceList());
            if (wirelessProjectionUtils.isDlnaMode()) {
                // In DLNA mode the start text hides once the list is visible or non-empty, unless
                // a failure is showing. Otherwise it stays visible and the title is collapsed.
                if ((Utils.isVisible(deviceListView)
                        || deviceListAdapter.getCount() > 0)
                        && !(isConnectionFailed || isCastPlusConnectFailed)) {
                    CommonUtils.setFontScaleVisibility(View.GONE, context,
                            startShowText, startShowBigFontText);
                    CommonUtils.setFontScaleVisibility(View.GONE, context,
                            useOfHintsText, useOfHintsDlnaBigFontText);
                } else {
                    CommonUtils.setFontScaleVisibility(View.VISIBLE, context,
                            startShowText, startShowBigFontText);
                    adjustTitleLayout(false, false);
                }
            } else if (!Utils.isCapsuleTipsShown(this) || (helpTipsDialog != null)) {
                if ((helpTipsDialog == null) && deviceListAdapter.getCount() > 0
                        && Utils.isVisible(deviceListView)) {
                    // The hasMessages check keeps later updates from restarting the timer, so the
                    // popup appears 10 s after the list first becomes populated and visible.
                    if (!messageHandler.hasMessages(MSG_SHOW_HELP_TIPS_DIALOG)) {
                        PcUtils.logDebug(TAG, "start wait for 10 seconds.");
                        messageHandler.sendEmptyMessageDelayed(MSG_SHOW_HELP_TIPS_DIALOG,
                                SHOW_TIPS_WAIT_TIME);
                    }
                } else {
                    // If the list empties or hides, the pending popup is cancelled and an open one
                    // closed. It is dismissed with false and the reference dropped so it can be
                    // recreated later.
                    Utils.removeMessageIfPresent(messageHandler, MSG_SHOW_HELP_TIPS_DIALOG);
                    if (helpTipsDialog != null) {
                        PcUtils.logDebug(TAG, "device list count is empty");
                        helpTipsDialog.dismiss(false);
                        helpTipsDialog = null;
                    }
                }
            }
        }
        // When NetworkMgr reports engine 2 disabled while the projection UI is open, the
        // Wi-Fi/Bluetooth prompt is requested instead of any state refresh.
        if ((!(walkieTalkieNetMgr.isEngineEnable(2))) && isOpenWirelessProjection) {
            messageHandler.sendEmptyMessage(MSG_SHOW_WIFI_BLUETOOTH_DIALOG);
        } else {
            // Refreshes the connecting screen only while it is actually showing: no failure,
            // connectingLayout visible and the code entry hidden.
            if (((deviceListBusiness != null) && !isConnectionFailed
                    && connectingLayout.getVisibility() == View.VISIBLE)
                    && authCodeInputLayout.getVisibility() == View.GONE) {
                PcUtils.logInfo(TAG, "showState in");
                ProjectionDeviceData connectingDevice = deviceListBusiness.getConnectedDevice();
                if (connectingDevice != null) {
                    // Text precedence is isConnecting, then isWaitingConfirm, then the default
                    // connecting note.
                    if (isConnecting) {
                        connectingText.setText(getResources().getString(R.string.connecting_dialog_wait_text));
                    } else if (isWaitingConfirm) {
                        connectingText.setText(getResources().getString(R.string.hisight_waiting_confirm));
                    } else {
                        connectingText.setText(getResources().getString(R.string.hisight_connecting_note_new));
                    }
                    contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel);
                    if (!wirelessProjectionUtils.isDlnaMode()) {
                        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.view_help);
                    }

                    contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                    CommonUtils.setFontScaleVisibility(View.GONE, context, titleText, titleBigFontText);
                    CommonUtils.setFontScaleVisibility(View.GONE, context, deviceListText, deviceListBigFontText);

                    // Car devices get the car connecting images, and other devices get the
                    // standard connecting animation set.
                    if (ProjectionDeviceData.isCar(connectingDevice)) {
                        ImageAnimationUtils.setImageByDeviceType(loadingImage,
                                R.drawable.img_car_connecting_fold,
                                R.drawable.img_car_connecting_phone,
                                R.drawable.img_car_connecting_pad);
                    } else {
                        ImageAnimationUtils.setImageByDeviceType(loadingImage, R.drawable.hisight_connecting_anim_zdp,
                                R.drawable.hisight_connecting_animation, R.drawable.hisight_connecting_anim_pad);
                    }
                    shrinkTitleLayout();

                    if (loadingImage.getDrawable() instanceof AnimationDrawable) {
                        connectingAnimation = (AnimationDrawable) loadingImage.getDrawable();
                        connectingAnimation.start();
                    }
                } else {
                    connectingLayout.setVisibility(View.GONE);
                    adjustTitleLayout(true, false);
                    contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel);
                    if (!wirelessProjectionUtils.isDlnaMode()) {
                        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.view_help);
                    }
                }
            }

            // isFailed holds when neither failure flag is set, so this block runs only in the
            // normal list state with no connecting or code entry layout visible.
            boolean isNotConnecting =
                    (connectingLayout.getVisibility() == View.GONE)
                            && (authCodeInputLayout.getVisibility()
                            == View.GONE);
            boolean isFailed = (!(isConnectionFailed)) && (!(isCastPlusConnectFailed));
            if ((!(deviceListBusiness == null)) && isFailed && isNotConnecting) {
                PcUtils.logDebug(TAG, "showConnectState in");
                ProjectionDeviceData connectedDevice = deviceListBusiness.getConnectedDevice();
                boolean disconnecting = WirelessProjectionUtils.getInstance().isDlnaDisconnecting();
                // Because && binds tighter than ||, this reads (connected device and no stream) or
                // a DLNA disconnect in progress.
                if (connectedDevice != null && !deviceListBusiness.hasStreamDeviceConnected() || disconnecting) {
                    // A completed connection shows the list with disconnect and cancel. A pending
                    // one outside DLNA mode shows the connecting screen. In DLNA mode only the
                    // title is restored.
                    if (deviceListBusiness.hasDeviceConnected()) {
                        CommonUtils.setFontScaleVisibility(View.GONE, context, startShowText, startShowBigFontText);
                        CommonUtils.setFontScaleVisibility(View.GONE, context, useOfHintsLayout, useOfHintsBigFontLayout);
                        waitingConfirmLayout.setVisibility(View.GONE);
                        adjustTitleLayout(true, false);
                        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setText(R.string.disconnect);
                        contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                .setText(R.string.cancel);
                    } else if (!wirelessProjectionUtils.isDlnaMode()) {
                        PcUtils.logDebug(TAG, "MiracastDevice or HiSightDevice is connecting");
                        showConnectingMessage(
                                getResources().getString(R.string.hisight_connecting_note_new));
                    } else {
                        PcUtils.logInfo(TAG, "search dlna device when not dlna device connected");
                        adjustTitleLayout(true, false);
                    }
                } else {
                    // A non-empty list shows the list screen and cancels any pending refresh. An
                    // empty one posts MSG_REFRESH, at most once while it is pending.
                    List<ProjectionDeviceData> tempDevList = deviceListBusiness.getDeviceList();
                    boolean hasRemoteDevice = tempDevList != null && tempDevList.size() > 0;
                    if (hasRemoteDevice) {
                        CommonUtils.setFontScaleVisibility(View.GONE, context, startShowText, startShowBigFontText);
                        CommonUtils.setFontScaleVisibility(View.GONE, context, useOfHintsLayout, useOfHintsBigFontLayout);
                        adjustTitleLayout(true, false);
                        messageHandler.removeMessages(MSG_REFRESH);
                    } else {
                        if (!messageHandler.hasMessages(MSG_REFRESH)) {
                            messageHandler.sendEmptyMessage(MSG_REFRESH);
                        }
                    }
                }
            }
            // No-device note: more than one entry hides it now, and exactly one entry restarts the
            // 15 s timer. An empty list returns here, so the reconnect reset below is not reached
            // on that update.
            final int devAllSize = deviceListAdapter.getDevices().size();
            if (staP2pCoexSupported) {
                if (devAllSize > 1) {
                    messageHandler.removeMessages(MSG_SHOW_NO_DEVICE_NOTE);
                    messageHandler.sendEmptyMessage(MSG_HIDE_NO_DEVICE_NOTE);
                } else {
                    if (devAllSize != 1) {
                        return;
                    }
                    messageHandler.removeMessages(MSG_SHOW_NO_DEVICE_NOTE);
                    messageHandler.sendEmptyMessageDelayed(MSG_SHOW_NO_DEVICE_NOTE, WAIT_TIME);
                }
            }
            // A reconnection counts as handled once a flush was reported and a device update
            // followed.
            if (!TextUtils.isEmpty(reconnectionDevice) && isAlreadyFlushed) {
                resetConnectState();
            }
        }
    }

    /**
     * Like setPositiveButtonListener, this needs contentDialog to have been shown at least once so
     * its buttons exist. Setting the listener on the Button view directly bypasses AlertDialog's
     * automatic dismiss on click.
     */
    private void setNegativeButtonListener() {
        contentDialog.getButton(
                AlertDialog.BUTTON_NEGATIVE).setOnClickListener(this::onNegativeButtonClick);
    }

    private void setPositiveButtonListener() {
        contentDialog.getButton(
                AlertDialog.BUTTON_POSITIVE).setOnClickListener(this::onPositiveButtonClick);
    }

    /**
     * Reads the launch intent into fields. DLNA flags are reset first, so DLNA mode holds only
     * when the resolved caller is whitelisted. The side margins are also computed here from the
     * display density.
     */
    private void initializeVariables(Intent intent) {
        wirelessProjectionUtils = WirelessProjectionUtils.getInstance();
        wirelessProjectionUtils.setDlnaMode(false);
        wirelessProjectionUtils.setBindingForDlna(false);

        isOpenWirelessProjection = UtilMethod.getBooleanExtra(intent, IS_OPEN_WIRELESS_PROJECTION, true);
        reconnectionDevice = UtilMethod.getStringExtra(intent, EXTRA_RECONNECTION_DEVICE);

        int deviceScanType = UtilMethod.getIntExtra(intent, SCAN_DEVICE_TYPE, 0);
        // The calling pid defaults to this process and is only logged.
        int callingPid = UtilMethod.getIntExtra(intent, EXTRA_CALLING_PID, android.os.Process.myPid());
        PcUtils.logDebug(TAG, String.format(Locale.ROOT,
                "deviceScanType = %d; callingPid = %d ", deviceScanType, callingPid));

        // Fall back to the referrer's authority when the caller did not name itself
        String callerPackageAuthority = UtilMethod.getStringExtra(intent, DEVICE_SELECTOR_CALLER);
        if (TextUtils.isEmpty(callerPackageAuthority)) {
            Uri referrer = getReferrer();
            if (referrer != null) {
                callerPackageAuthority = referrer.getAuthority();
            }
            PcUtils.logDebug("Utils", "getCallerPackageName:" + callerPackageAuthority);
        }
        callerPackage = callerPackageAuthority;
        if (Utils.isCallerInWhitelist(callerPackageAuthority)) {
            wirelessProjectionUtils.setDlnaMode(true);
        }
        PcUtils.logDebug(TAG, String.format(Locale.ROOT,
                "mIsOpenWirelessProjection = %b, callerPackage = %s",
                isOpenWirelessProjection, callerPackage));

        // For example, density 3.0 gives 24 * 3 + 0.5 = 72.5, so both margins become 72 px.
        density = getResources().getDisplayMetrics().density;
        leftMargin = (int) (MARGIN * density + 0.5f);
        rightMargin = (int) (MARGIN * density + 0.5f);
    }

    /**
     * Idempotent: the business object is built and its connect state initialised only the first
     * time. Both onCreate and initializeScan call this.
     */
    private void initDeviceListBusiness() {
        if (deviceListBusiness == null) {
            deviceListBusiness =
                    new DeviceListBussness(
                            messageHandler, deviceListAdapter, context);
            deviceListBusiness.initConnectState();
            deviceListBusinessCreated = true;
        }
    }

    /**
     * Starts or resumes the search. ignoreDialog is true when a receiver restarts the scan after
     * Wi-Fi or Bluetooth came on. Otherwise a search starts only when the projection UI is open
     * and contentDialog exists but is hidden. The refresh loop and the no-device timer run either
     * way, after which the dialog is shown with fresh button listeners or, when the UI is not
     * open, the task is closed.
     */
    private void initializeScan(boolean ignoreDialog) {
        initDeviceListBusiness();
        if (deviceListBusiness != null) {
            if ((isOpenWirelessProjection && (contentDialog != null) && (!contentDialog.isShowing()))
                    || ignoreDialog) {
                wirelessProjectionUtils.markConnectTime();
                PcUtils.logInfo(TAG, "initializeScan: startSearch");
                deviceListBusiness.startSearch(true);
            }
            continueRefresh();
        }

        if (staP2pCoexSupported && (deviceListBusiness != null)) {
            messageHandler.removeMessages(MSG_SHOW_NO_DEVICE_NOTE);
            messageHandler.sendEmptyMessageDelayed(MSG_SHOW_NO_DEVICE_NOTE, WAIT_TIME);
        }
        if (!isOpenWirelessProjection) {
            notifyUiStatusChanged(false);
            finishAndRemoveTask();
        } else {
            if (!wirelessProjectionUtils.isDlnaMode()) {
                notifyUiStatusChanged(true);
            }
            if (contentDialog == null) {
                PcUtils.logWarning(TAG,
                        String.format(Locale.ROOT, "mActivityContentDialog is null"));
                return;
            }

            // show() must come before the listeners below, because getButton returns null until
            // the dialog has been shown.
            contentDialog.show();

            setNegativeButtonListener();
            // In DLNA mode with a stream connected, the positive button disconnects. In all other
            // cases it goes through onPositiveButtonClick.
            if (wirelessProjectionUtils.isDlnaMode() && deviceListBusiness.hasStreamDeviceConnected()) {
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        view -> {
                            if (deviceListBusiness == null) {
                                PcUtils.logInfo(TAG,
                                        "disconnected button onclick but mDeviceListBussness is null");
                                return;
                            }
                            wirelessProjectionUtils.setDlnaMode(false);
                            wirelessProjectionUtils.setDlnaDisconnecting(true);
                            deviceListBusiness.disconnectDevice();
                            contentDialog.dismiss();
                        });
            } else {
                setPositiveButtonListener();
            }
        }
    }

    /**
     * Null-safe check used to gate every message routed through handleContentDialogMsg.
     */
    private boolean contentDialogIsShowing() {
        return (contentDialog != null) && contentDialog.isShowing();
    }

    /**
     * Listener for user clicks in the client selection dialog
     */
    public void onNegativeButtonClick(View view) {
        resetConnectState();
        PcUtils.logInfo(TAG, "onClick negative button, mIsConnectionFailed=" + isConnectionFailed);
        if (authCodeInputLayout.getVisibility() == View.VISIBLE || isCastPlusConnectFailed) {
            PcUtils.logInfo(TAG, "onClick negative button, mAuthCodeInputLayout res is null");
            WirelessProjectionUtils.getInstance().cancelPinView();
            Button tempNegativeButton = null;
            if (contentDialog != null) {
                tempNegativeButton = contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            }
            CharSequence charSequence = getResources().getText(R.string.user_understood);
            // The understood label is set only by the remote-device-using and retry-limit screens,
            // so it marks a failure that should just close.
            boolean handleUserUnderstoodRet = tempNegativeButton != null
                    && tempNegativeButton.getText().equals(charSequence)
                    && contentDialog.isShowing();
            if (handleUserUnderstoodRet) {
                contentDialog.dismiss();
                PcUtils.logInfo(TAG, "handleUserUnderstood onClick negative button");
            }
            if (!handleUserUnderstoodRet) {
                deviceListBusiness.startSearch(false);
            }
            notifyUiStatusChanged(false);
            dismissContentDialog();
            if (deviceListBusiness != null) {
                ProjectionDeviceData connectedDevice = deviceListBusiness.getConnectedDevice();
                ReportUtils.reportAuthCodeResult(context, connectedDevice, "cancel", 80);
            }
            return;
        }

        if (isConnectionFailed) {
            if (isContinueVerify) {
                PcUtils.logWarning(TAG, "kit auth click negative button, cancel the dialog");
                contentDialog.dismiss();
                isContinueVerify = false;
                finish();
                return;
            }
            authCodeInputLayout.setVisibility(View.GONE);
            // Missing settings default to 1, so the value is rewritten only when it explicitly
            // reads 0.
            int wirelessprojectionState =
                    Settings.Global.getInt(
                            context.getContentResolver(),
                            WIRELESS_PROJECTION_STATE,
                            1);
            PcUtils.logDebug(TAG, "wireless_projection_state is " + wirelessprojectionState);
            if (wirelessprojectionState == 0) {
                Settings.Global.putInt(
                        context.getContentResolver(),
                        WIRELESS_PROJECTION_STATE,
                        1);
            }
            // isConnectionFailed is cleared before continueRefresh because continueRefresh stops
            // the loop while that flag is set. MSG_REFRESH then redraws the searching screen.
            messageHandler.sendEmptyMessage(MSG_REFRESH);
            isConnectionFailed = false;
            continueRefresh();
            deviceListBusiness.startSearch(true);
        } else {
            // With nothing in progress, the dialog simply closes. With a connection in progress, a
            // cancel is reported if the connecting screen was visible, a pending reconnect is
            // marked, and the device is disconnected before closing.
            if (deviceListBusiness == null || !deviceListBusiness.isConnecting()) {
                PcUtils.logInfo(TAG, "otherNegativeClick not connecting");
                if (deviceListBusiness != null && deviceListBusiness.hasStreamDeviceConnected()) {
                    notifyUiStatusChanged(false);
                }
                contentDialog.dismiss();
                finish();
            } else {
                PcUtils.logInfo(TAG, "onclick negative button, cancel the dialog");
                if (connectingLayout.getVisibility() == View.VISIBLE) {
                    ReportUtils.reportConnectCancel(context,
                            deviceListBusiness.getConnectedDevice(),
                            67);
                }
                wirelessProjectionUtils.setPendingReconnect(true);
                deviceListBusiness.disconnectDevice();
                contentDialog.dismiss();
                finish();
            }
            // This runs after finish() as well, so closing from either branch reports the UI
            // closed unless DLNA mode or a mirror connection is active.
            if (!(wirelessProjectionUtils.isDlnaMode() || wirelessProjectionUtils.isMirrorConnected())) {
                notifyUiStatusChanged(false);
            }
        }
    }

    /**
     * Listener for user clicks in the client selection dialog
     */
    public void onPositiveButtonClick(View view) {
        String buttonText = Utils.getButtonText(view);
        PcUtils.logDebug(TAG,
                "onClick positive button in, mIsContinueVerify is " + isContinueVerify);
        // The label is compared because the view help action must win regardless of which screen
        // flags are still set.
        if (getResources().getString(R.string.view_help).equals(buttonText)) {
            ReportUtils.reportViewHelp(context, "ProjectionWindowActivity");
            authCodeInputLayout.setVisibility(View.GONE);
            // The China region jumps to a tips page, and other regions open the in-app wireless
            // help activity. The task is removed afterwards either way.
            if (Utils.isChinaRegion()) {
                TipsJumpHelper.jumpToTips(context, "63");
            } else {
                Intent activityIntent = new Intent(this, PCHelpHowToConnectWirelessActivity.class);
                CommonUtils.startActivitySafely(context, activityIntent);
            }
            finishAndRemoveTask();
            notifyUiStatusChanged(false);
        } else if (authCodeInputLayout.getVisibility() == View.VISIBLE) {
            PcUtils.logInfo(TAG, "authConfirm");
            CommonUtils.hideSoftInput(this, showSoftInputRunnable, contentDialog);
            String code = authCodeInputLayout.getAuthCode();
            authCodeInputLayout.setVisibility(View.GONE);

            // The typed code is handed to WirelessProjectionUtils before the connecting screen is
            // requested.
            AuthenticationInfo authInput = new AuthenticationInfo(1, code);
            WirelessProjectionUtils.getInstance().setAuthenticationInfo(authInput);
            ProjectionDeviceData deviceData = deviceListBusiness.getConnectedDevice();
            if (deviceData != null) {
                Message tempMsg = messageHandler.obtainMessage();
                tempMsg.what = MSG_CONNECT_START;
                Bundle tempBundle = new Bundle();
                tempBundle.putString(DEVICE_NAME, deviceData.getDevName());
                tempBundle.putInt(DEVICE_TYPE, deviceData.getDeviceType());
                tempBundle.putInt(HISIGHT_CONNECTING_TYPE, 0);
                tempMsg.setData(tempBundle);
                // Posting at the front of the queue draws the connecting screen before any device
                // updates already waiting in the queue.
                messageHandler.sendMessageAtFrontOfQueue(tempMsg);
                ReportUtils.reportAuthCodeResult(
                        context,
                        deviceData,
                        "confirm",
                        80);
            }
        } else if (isCastPlusConnectFailed) {
            // Replays the saved code request so the code entry screen is rebuilt, then drops the
            // saved copy and clears the failure flag so a second click cannot replay it again.
            if (backupAuthBundle != null) {
                PcUtils.logDebug(TAG, "mIsCastPlusConnectFailed, mBackupAuthBundle is not null");
                Message tempMsg = messageHandler.obtainMessage();
                tempMsg.what = MSG_CODE_INPUT;
                tempMsg.setData(backupAuthBundle);
                messageHandler.sendMessageAtFrontOfQueue(tempMsg);
                isCastPlusConnectFailed = false;
                backupAuthBundle = null;
                if (context != null) {
                    ReportUtils.reportEvent(context,
                            81,
                            String.format(Locale.ROOT, "{PIN_RESULT:%s,DEVICE_TYPE:%s}",
                                    "retry",
                                    "CastPlus"));
                }
            }
        } else if (isContinueVerify) {
            PcUtils.logDebug(TAG, "kit auth onClick positive button");
            ProjectionDeviceData deviceData = deviceListBusiness.getConnectedDevice();
            // Only a connected device of type 1 restarts the connecting screen. Any other case
            // just consumes isContinueVerify.
            if (deviceData != null
                    && deviceData.getDeviceType() == 1) {
                isConnectionFailed = false;
                Message tempMsg = messageHandler.obtainMessage();
                tempMsg.what = MSG_CONNECT_START;

                Bundle tempBundle = new Bundle();
                tempBundle.putString(DEVICE_NAME, deviceData.getDevName());
                tempBundle.putInt(DEVICE_TYPE, deviceData.getDeviceType());
                tempBundle.putInt(HISIGHT_CONNECTING_TYPE, 0);
                tempMsg.setData(tempBundle);
                messageHandler.sendMessageAtFrontOfQueue(tempMsg);
            }
            isContinueVerify = false;
        } else if ((!(connectingLayout.getVisibility() == View.GONE))
                || isConnectionFailed
                || (deviceListBusiness == null)
                || (deviceListBusiness.getConnectedDevice() == null)) {
            return;
        } else if (deviceListBusiness.hasDeviceConnected()) {
            deviceListBusiness.disconnectDevice();
            contentDialog.dismiss();
            finish();
        }
    }

    /**
     * Landscape gets a fullscreen activity window and portrait clears it, matching the check
     * onCreate makes at launch.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (finishIfNonOwnerUser()) {
            PcUtils.logWarning(TAG, "onCreate: a non-owner user uses this function ..");
            return;
        }
        PcUtils.logInfo(TAG, "onCreate in");
        context = this;
        Intent requestIntent = getIntent();
        if (requestIntent == null) {
            PcUtils.logError(TAG, "in onCreate, intent is null");
            finish();
            return;
        }
        initializeVariables(requestIntent);

        if (isOpenWirelessProjection) {
            String callerInfo = callerPackage;
            boolean showDisclaimer = false;
            // Until the disclaimer is accepted, DisclaimerActivity is launched with the caller and
            // this activity finishes.
            if (!DisclaimerUtils.isAgreeDisclaimer(this)) {
                try {
                    Intent disclaimerActivityIntent = new Intent(this, DisclaimerActivity.class);
                    disclaimerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    disclaimerActivityIntent.putExtra(DEVICE_SELECTOR_CALLER, callerInfo);
                    startActivity(disclaimerActivityIntent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    PcUtils.logError(TAG, "DisclaimerActivityNotFoundException");
                }
                // Set even when the disclaimer activity could not be started, so onCreate still
                // returns without building the dialog.
                showDisclaimer = true;
            }
            if (showDisclaimer) {
                return;
            }
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarManagerEx.collapsePanels(this);

        LayoutInflater inflater = getLayoutInflater();
        contentView = inflater.inflate(R.layout.devicelist, null);
        // The adapter's two flags come from DLNA mode, which initializeVariables has already
        // settled.
        deviceListAdapter =
                new WirelessDeviceListAdapter(
                        context,
                        !wirelessProjectionUtils.isDlnaMode(),
                        wirelessProjectionUtils.isDlnaMode());
        deviceListView = contentView.findViewById(R.id.listview_devicelist);
        deviceListView.setAdapter(deviceListAdapter);
        titleBigFontLayout = contentView.findViewById(R.id.relativelayout_title_big_font);
        deviceListView.setOnItemClickListener(new ItemClickListener());
        noteLayout = contentView.findViewById(R.id.ll_note);
        noteText = contentView.findViewById(R.id.tv_note);
        refreshProgressBar = contentView.findViewById(R.id.progressbar_refreshing);
        titleProgressBar =
                contentView.findViewById(R.id.progressbar_devicelist_title_big_font);
        loadingImage = contentView.findViewById(R.id.loading);
        connectingLayout = contentView.findViewById(R.id.relativelayout_connecting);
        titleBarLayout = contentView.findViewById(R.id.relativelayout_title);
        waitingConfirmLayout =
                contentView.findViewById(R.id.relativelayout_waiting_confirm);
        titleLayout = contentView.findViewById(R.id.titleLayout);
        CommonUtils.wrapTitleHeight(context, titleLayout);
        confirmCodeText = contentView.findViewById(R.id.confirm_code);
        confirmNameText = contentView.findViewById(R.id.confirm_name);
        connectingText = contentView.findViewById(R.id.connecting);
        titleText = contentView.findViewById(R.id.textview_title);
        titleBigFontText = contentView.findViewById(R.id.text_view_title_big_font);
        deviceListText = contentView.findViewById(R.id.textview_device_list);
        deviceListBigFontText = contentView.findViewById(R.id.textview_device_list_big_font);
        useOfHintsText = contentView.findViewById(R.id.use_of_hints);
        useOfHintsDlnaBigFontText = contentView.findViewById(R.id.use_of_hints_dlna_big_font);
        useOfHintsLayout = contentView.findViewById(R.id.use_of_hints_new);
        useOfHintsBigFontLayout =
                contentView.findViewById(R.id.use_of_hints_big_font);
        adjustTextViewForLanguage(titleBigFontText);
        CommonUtils.setTexts(
                getString(R.string.wireless_projection_title),
                titleText,
                titleBigFontText);
        setDlnaTitle();
        startShowText = contentView.findViewById(R.id.start_show);
        startShowBigFontText = contentView.findViewById(R.id.start_show_big_font);
        CommonUtils.setFontScaleVisibility(View.VISIBLE, context, startShowText, startShowBigFontText);
        if (wirelessProjectionUtils.isDlnaMode()) {
            CommonUtils.setFontScaleVisibility(View.GONE, context, useOfHintsLayout, useOfHintsBigFontLayout);
            CommonUtils.setFontScaleVisibility(View.VISIBLE, context, useOfHintsText, useOfHintsDlnaBigFontText);
        } else {
            CommonUtils.setFontScaleVisibility(View.GONE, context, useOfHintsText, useOfHintsDlnaBigFontText);
            CommonUtils.setFontScaleVisibility(View.VISIBLE, context, useOfHintsLayout, useOfHintsBigFontLayout);
        }

        // At huge font scales, the big-font title and hints are forced visible when the normal
        // hints layout is showing.
        if (Utils.isHugeFontScale(context)) {
            if (useOfHintsLayout.getVisibility() == View.VISIBLE) {
                CommonUtils.showTitle(context, titleBarLayout, titleBigFontLayout);
                useOfHintsBigFontLayout.setVisibility(View.VISIBLE);
            }
        }
        CommonUtils.showTitle(context, titleBarLayout, titleBigFontLayout);
        initAuthCodeInputLayout();
        // Both buttons get null click listeners here, and real handlers are attached to the Button
        // views after the dialog shows. That way clicks do not dismiss the dialog automatically,
        // and each handler dismisses explicitly where needed.
        AlertDialog.Builder tempBuilder =
                new AlertDialog.Builder(context, getResources().getIdentifier(APP_STYLE, null, null));
        tempBuilder.setView(contentView);
        tempBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
        tempBuilder.setPositiveButton(getResources().getString(R.string.view_help), null);
        // Back key: the device is disconnected unless a device or stream is connected, and then
        // the dialog closes and the activity finishes. Returning true consumes the key.
        tempBuilder.setOnKeyListener((contentDialogTemp, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if ((deviceListBusiness != null)
                        && (deviceListBusiness.hasDeviceConnected()
                        || deviceListBusiness.hasStreamDeviceConnected())) {
                    PcUtils.logInfo(TAG, "onclick negative button, dismiss");
                } else {
                    PcUtils.logInfo(TAG, "onclick negative button, disconnect");
                    deviceListBusiness.disconnectDevice();
                }
                contentDialogTemp.dismiss();
                finish();
                return true;
            }
            return false;
        });

        contentDialog = tempBuilder.create();
        contentDialog.setCanceledOnTouchOutside(false);
        contentDialog.setOnDismissListener(
                dialog -> {
                    handleContentDialogDismiss(dialog);
                });

        // The dialog window is made fullscreen regardless of orientation.
        Window window = contentDialog.getWindow();
        if (window == null) {
            PcUtils.logError(TAG, "alertDialog window is null");
        } else {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        initDeviceListBusiness();
        // The dialog height is adjusted only at huge font scales.
        Context bigFontContext = context;
        AlertDialog bigFontDialog = contentDialog;
        if (bigFontContext == null) {
            PcUtils.logError("DeviceListTools", "setHeightBigFont but context or dialog is null");
        } else if (!Utils.isHugeFontScale(bigFontContext)) {
            PcUtils.logDebug("DeviceListTools", "adaptTitleLayoutBigFont is no need");
        } else {
            CommonUtils.setHeightBigFont(bigFontDialog);
        }
        staP2pCoexSupported =
                "false".equals(SystemPropertiesEx.get("ro.connectivity.sta_p2p_coex"));
        // Marked in use until onDestroy clears it.
        ControlCenterClient.getInstance().setForegroundInUse(true);
        String extraMsg = UtilMethod.getStringExtra(requestIntent, MULTISCREEN_IE_EXTRA);
        if (extraMsg != null) {
            connectStartTime = System.currentTimeMillis();
            PcUtils.logDebug(TAG,
                    String.format(Locale.ROOT, "search begin time = %d", connectStartTime));
        }

        // Only the single top running task is queried. An empty list yields an empty Optional, so
        // the stack lookup receives null. When the stack is a PC dynamic stack, this task is
        // resized with an all -1 rect.
        int taskId = getTaskId();
        try {
            List<ActivityManager.RunningTaskInfo> runtingTask = ActivityManagerEx.getTasks(1);
            Optional<ActivityManager.RunningTaskInfo> currentTask = runtingTask.isEmpty() ? Optional.empty()
                    : Optional.ofNullable(runtingTask.get(0));
            boolean closePCMode =
                    HwPCUtilsEx.isPcDynamicStack(
                            ActivityManagerEx.getStackId(
                                    currentTask.orElse(null)));
            if (closePCMode) {
                Rect resetRect = new Rect(-1, -1, -1, -1);
                HwPCManagerEx.hwResizeTask(taskId, resetRect);
            }
        } catch (RemoteException e) {
            PcUtils.logError("Utils", "hwResizeTask has RemoteException");
        }
    }

    /**
     * Teardown. A closed-mode activity disconnects when no stream is connected or a device is
     * connected. The prompt is dismissed, the display service stopped if the business object was
     * built, the progress messages removed, the keyboard runnable, secure flag and soft keyboard
     * cleared, and the tips popup closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PcUtils.logInfo(TAG, String.format(Locale.ROOT,
                "onDestroy in, isOpenWirelessProjection: %b", isOpenWirelessProjection));
        if (!(isOpenWirelessProjection)) {
            if ((deviceListBusiness != null)
                    && (!deviceListBusiness.hasStreamDeviceConnected()
                    || deviceListBusiness.hasDeviceConnected())) {
                PcUtils.logInfo(TAG, "onDestroy: disconnect");
                deviceListBusiness.disconnectDevice();
            }
        }

        if (wifiBluetoothDialog != null) {
            wifiBluetoothDialog.dismiss();
        }

        if (deviceListBusinessCreated) {
            if (deviceListBusiness != null) {
                deviceListBusiness.stopDisplayService();
            }
        }
        messageHandler.removeMessages(MSG_SHOW_PROGRESS_BAR);
        messageHandler.removeMessages(MSG_HIDE_PROGRESS_BAR);
        isConnecting = false;
        connectingAnimation = null;
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(showSoftInputRunnable);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        if (imm != null) {
            if (contentDialog != null) {
                View focusView = contentDialog.getCurrentFocus();
                if ((focusView != null) && (focusView.getWindowToken() != null)) {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }
        }
        if (helpTipsDialog != null) {
            helpTipsDialog.dismiss(false);
            helpTipsDialog = null;
        }
        ControlCenterClient.getInstance().setForegroundInUse(false);
        PcUtils.logInfo(TAG, "onDestroy out");
    }

    /**
     * Re-reads the open flag for a reused instance. A closing intent disconnects when a device is
     * connected and still connecting, or when Utils reports its link connected; otherwise the task
     * is removed. An opening intent only collapses the status bar panels.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isOpenWirelessProjection = UtilMethod.getBooleanExtra(intent, IS_OPEN_WIRELESS_PROJECTION, true);
        StatusBarManagerEx.collapsePanels(this);
        PcUtils.logDebug(TAG, String.format(Locale.ROOT,
                "onNewIntent in, isOpenWirelessProjection: %b", isOpenWirelessProjection));
        if (!(isOpenWirelessProjection)) {
            if (deviceListBusiness != null) {
                if ((deviceListBusiness.hasDeviceConnected() && deviceListBusiness.isConnecting())
                        || Utils.isWeLinkConnected()) {
                    deviceListBusiness.disconnectDevice();
                } else {
                    finishAndRemoveTask();
                }
            }
        }
    }

    /**
     * Undoes onResume: each receiver registered there is unregistered and nulled so onResume can
     * register it again. Scanning and the refresh loop stop. The dialog is dismissed unless a
     * connection is in progress, which also finishes the activity when the projection UI is open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (finishIfNonOwnerUser()) {
            return;
        }
        PcUtils.logInfo(TAG, "onPause in");

        if (closeSystemDialogsReceiver != null) {
            context.unregisterReceiver(closeSystemDialogsReceiver);
            closeSystemDialogsReceiver = null;
        }

        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        if (wifiStateReceiver != null) {
            context.unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }

        if (bluetoothStateReceiver != null) {
            context.unregisterReceiver(bluetoothStateReceiver);
            bluetoothStateReceiver = null;
        }

        if (pcDisconnectReceiver != null) {
            context.unregisterReceiver(pcDisconnectReceiver);
            pcDisconnectReceiver = null;
        }

        stopScanDevice();
        if ((contentDialog != null)
                && (deviceListBusiness != null)
                && (!deviceListBusiness.isConnecting())) {
            contentDialog.dismiss();
        }
        NorviRiaHelper.getInstance().clearQrbObject();
        PcUtils.logInfo(TAG, "onPause out");
    }

    /**
     * Registers the receivers, with null guards so a repeated resume does not register twice, and
     * caches the default Bluetooth adapter. It then either requests the Wi-Fi/Bluetooth prompt or
     * starts the scan.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (finishIfNonOwnerUser()) {
            return;
        }
        PcUtils.logInfo(TAG, "onResume in");
        if (closeSystemDialogsReceiver == null) {
            closeSystemDialogsReceiver = new HomePressReceiver(this);
            IntentFilter intentCloseFilter =
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.registerReceiver(closeSystemDialogsReceiver, intentCloseFilter);
        }

        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(screenReceiver, screenFilter);
        }

        if (wifiStateReceiver == null) {
            wifiStateReceiver = new WifiStateReceiver();
            IntentFilter wifiStateFilter =
                    new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // Registered on the activity itself, unlike the first two receivers, which go through
            // the stored context; both refer to this activity.
            registerReceiver(wifiStateReceiver, wifiStateFilter);
        }

        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BluetoothStateReceiver();
            IntentFilter bluetoothStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(
                    bluetoothStateReceiver, bluetoothStateFilter,
                    BLUETOOTH_PERMISSION, null);
        }
        if (pcDisconnectReceiver == null) {
            pcDisconnectReceiver = new PcDisconnectReceiver();
            IntentFilter pcDisconnectFilter = new IntentFilter(ACTION_DISCONNECT);
            registerReceiver(pcDisconnectReceiver, pcDisconnectFilter, HW_PERMISSION, null);
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Wifi and bluetooth must both be enabled before scanning
        boolean networkConnectivity = false;
        if (isOpenWirelessProjection) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter != null && defaultAdapter.isEnabled()) {
                boolean wifiEnabled = false;
                if (FileManagerApplication.getAppContext().getSystemService(Context.WIFI_SERVICE)
                        instanceof WifiManager) {
                    WifiManager systemWifiManager = (WifiManager) FileManagerApplication.getAppContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    if (systemWifiManager != null) {
                        wifiEnabled = systemWifiManager.isWifiEnabled();
                    }
                }
                // With Bluetooth on, the prompt is needed exactly when Wi-Fi is off or no
                // WifiManager could be obtained.
                networkConnectivity = !wifiEnabled;
            } else {
                // A missing or disabled Bluetooth adapter always leads to the prompt.
                networkConnectivity = true;
            }
        }
        // When the projection UI is not open, the flag stays false and initializeScan runs, which
        // reports the UI closed and removes the task.
        if (networkConnectivity) {
            messageHandler.sendEmptyMessage(MSG_SHOW_WIFI_BLUETOOTH_DIALOG);
        } else {
            initializeScan(false);
        }

        PcUtils.logInfo(TAG, "onResume out");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (finishIfNonOwnerUser()) {
            return;
        }
        PcUtils.logInfo(TAG, "onStart in");
    }

    /**
     * Leaving the screen during authorization disconnects: after a retryable failure, while
     * waiting for confirmation, or while the code entry is visible without a completed connection.
     * The dialog is then dismissed if showing.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (finishIfNonOwnerUser()) {
            return;
        }
        DeviceListBussness businessTemp = deviceListBusiness;
        LinearLayout authCodeTemp = authCodeInputLayout;
        boolean castPlusConnectFailed = isCastPlusConnectFailed;
        boolean waitingConfirm = isWaitingConfirm;
        boolean needDisconnect = (businessTemp != null)
                && (authCodeTemp != null)
                && (castPlusConnectFailed
                || waitingConfirm
                || ((authCodeTemp.getVisibility() == View.VISIBLE)
                && (!businessTemp.hasDeviceConnected())));
        if (needDisconnect) {
            PcUtils.logDebug(TAG, "disconnect when Activity is stopped during Authorization.");
            deviceListBusiness.disconnectDevice();
        }
        if (contentDialog.isShowing()) {
            contentDialog.dismiss();
        }
        PcUtils.logInfo(TAG, "onStop in");
    }

    /**
     * Replaces the title only in DLNA mode, so it must run after the default title is set.
     */
    private void setDlnaTitle() {
        if (wirelessProjectionUtils.isDlnaMode()) {
            PcUtils.logInfo(TAG, "setDlnaTitle when start by Dlna entrance");
            CommonUtils.setTexts(getString(R.string.dlna_cast_title),
                    titleText, titleBigFontText);
        }
    }

    /**
     * Looks up the code entry layout, hides it, and keeps the positive button enabled only while a
     * code is present. The toggle applies only while that button is visible and only changes state
     * when it differs.
     */
    private void initAuthCodeInputLayout() {
        if (contentView == null) {
            PcUtils.logWarning(TAG, "initAuthCodeInputLayout, contentView is null");
            return;
        }
        authCodeInputLayout = contentView.findViewById(R.id.authcode_layout);
        authCodeInputLayout.setVisibility(View.GONE);
        authCodeInputLayout.setAuthCodeInputListener(
                (hasAuthCode, authCode) -> {
                    Button okButton = contentDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (okButton.getVisibility() == View.VISIBLE) {
                        if (hasAuthCode && (okButton.isEnabled() == false)) {
                            okButton.setEnabled(true);
                        } else if (hasAuthCode == false && (okButton.isEnabled() == true)) {
                            okButton.setEnabled(false);
                        }
                    }
                });
    }

    /**
     * Holds the activity weakly, so delayed messages such as the 120 s refresh do not keep a
     * destroyed activity alive. Messages arriving after collection are logged and dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<DeviceListActivity> activityRef;

        MessageHandler(DeviceListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DeviceListActivity activity = this.activityRef.get();
            if (activity == null || msg == null) {
                PcUtils.logInfo(TAG, "handleMessage: activity or msg is null");
                return;
            }

            PcUtils.logInfo(TAG, "handle msg:" + msg.what);
            switch (msg.what) {
                case MSG_HIDE_PROGRESS_BAR: {
                    DeviceListActivity.setProgressBarVisibility(activity, View.GONE);
                    break;
                }
                // Skipped when a DLNA stream is connected. Otherwise the bar shows when either
                // start text reads the searching text or the list is visible.
                case MSG_SHOW_PROGRESS_BAR: {
                    if (activity.wirelessProjectionUtils.isDlnaMode()
                            && activity.wirelessProjectionUtils.isStreamConnected()) {
                        PcUtils.logInfo(TAG, "showProgressBarWhenNeeded: dlnaDeviceConnected: return");
                        break;
                    }
                    boolean isNeedShowProgressBar;
                    if (activity.context == null) {
                        PcUtils.logWarning("DeviceListTools", "isNeedShowProgressBar, context is null!");
                        isNeedShowProgressBar = false;
                    } else if (activity.deviceListView != null && activity.startShowText != null
                            && activity.startShowBigFontText != null) {
                        CharSequence searchingText = activity.context.getResources()
                                .getText(R.string.searching_for_devices);
                        isNeedShowProgressBar = (Utils.isVisible(activity.startShowText)
                                && activity.startShowText.getText().equals(searchingText))
                                || (Utils.isVisible(activity.startShowBigFontText)
                                && activity.startShowBigFontText.getText().equals(searchingText))
                                || Utils.isVisible(activity.deviceListView);
                    } else {
                        isNeedShowProgressBar = false;
                    }
                    if (isNeedShowProgressBar) {
                        CommonUtils.setFontScaleVisibility(View.VISIBLE, activity.context,
                                activity.refreshProgressBar, activity.titleProgressBar);
                        // The font scale comes from the system configuration, and a scale above
                        // 1.0 chooses the big-font start text as the view passed on.
                        Configuration configuration = new Configuration();
                        try {
                            configuration.updateFrom(ActivityManagerEx.getConfiguration());
                        } catch (RemoteException e) {
                            PcUtils.logError("Utils", "Unable to retrieve font size");
                        }
                        PcUtils.logInfo("Utils", "getFontScale mCurConfig.fontScale = " + configuration.fontScale);
                        TextView fontScaleMonitorView;
                        if (configuration.fontScale > 1.0f) {
                            fontScaleMonitorView = activity.startShowBigFontText;
                        } else {
                            fontScaleMonitorView = activity.startShowText;
                        }
                        QRBContext qrbContext = new QRBContext(fontScaleMonitorView);
                        NorviRiaHelper.getInstance().updateView(qrbContext, 4);
                    }
                    break;
                }
                case MSG_CONTINUE_REFRESH: {
                    activity.continueRefresh();
                    break;
                }
                // Dismisses contentDialog and stops scanning first. An existing prompt is reshown
                // if hidden, and otherwise a new one is built once a WifiManager is available.
                case MSG_SHOW_WIFI_BLUETOOTH_DIALOG: {
                    if (activity.deviceListBusiness != null) {
                        activity.contentDialog.dismiss();
                        activity.stopScanDevice();
                    } else {
                        PcUtils.logDebug(TAG, "showWifiBluetoothDialog mDeviceListBussness is null");
                    }
                    if (activity.wifiBluetoothDialog != null) {
                        if (!(activity.wifiBluetoothDialog.isShowing())) {
                            activity.wifiBluetoothDialog.show();
                            activity.wifiBluetoothDialogShowing = true;
                        }
                    } else if (activity.context.getSystemService(Context.WIFI_SERVICE) instanceof WifiManager) {
                        activity.wifiManager = (WifiManager) activity.context.getSystemService(Context.WIFI_SERVICE);
                        int styleResId = activity.getResources().getIdentifier(APP_STYLE, null, null);
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity.context, styleResId);
                        // Pending content-dialog and progress-bar messages are removed so they
                        // cannot reopen the list behind the new prompt.
                        activity.messageHandler.removeMessages(MSG_SHOW_CONTENT_DIALOG);
                        activity.messageHandler.removeMessages(MSG_SHOW_PROGRESS_BAR);
                        Context dialogContext = activity.context;
                        if (dialogContext != null) {
                            View titleView = LayoutInflater.from(dialogContext)
                                    .inflate(R.layout.wlan_bluetooth_dialog_title, null);
                            TextView dialogTitleText = titleView.findViewById(R.id.wlan_bluetooth_title);
                            String permissionText = dialogContext.getResources()
                                    .getString(R.string.notice_content_permission);
                            String wifiText = dialogContext.getResources().getString(R.string.wifi);
                            String dialogTitle = String.format(Locale.ROOT,
                                    dialogContext.getResources().getString(R.string.enable_wifi_bluetooth_dialog_title),
                                    wifiText, permissionText);
                            String dialogContent = String.format(Locale.ROOT,
                                    dialogContext.getResources().getString(R.string.enable_wifi_bluetooth_dialog_content),
                                    wifiText, permissionText);
                            dialogTitleText.setText(dialogTitle);
                            builder.setCustomTitle(titleView);
                            builder.setMessage(dialogContent);
                        } else {
                            PcUtils.logError("DeviceListTools",
                                    "setWifiBluetoothDialogText, context or builder is null, return");
                        }

                        // The positive button enables Bluetooth and Wi-Fi where they are off,
                        // queues the list dialog and progress bar, and dismisses the prompt.
                        // Outside DLNA mode it also reports the UI open.
                        builder.setPositiveButton(activity.context.getString(R.string.open_wifi),
                                (dialog, id) -> {
                                    if (activity.bluetoothAdapter != null) {
                                        if (!Utils.isBluetoothEnabled(activity.bluetoothAdapter)) {
                                            activity.bluetoothAdapter.enable();
                                        }
                                    }
                                    if (activity.wifiManager != null) {
                                        if (!Utils.isWifiEnabled(activity.wifiManager)) {
                                            activity.wifiManager.setWifiEnabled(true);
                                        }
                                    }

                                    activity.messageHandler.sendEmptyMessage(MSG_SHOW_CONTENT_DIALOG);
                                    activity.messageHandler.sendEmptyMessage(MSG_SHOW_PROGRESS_BAR);
                                    activity.wifiBluetoothDialog.dismiss();
                                    if (!(activity.wirelessProjectionUtils.isDlnaMode())) {
                                        activity.notifyUiStatusChanged(true);
                                    }
                                });

                        // Cancelling drops the prompt and finishes the activity.
                        builder.setNegativeButton(activity.context.getString(R.string.cancel),
                                (dialog, id) -> {
                                    activity.wifiBluetoothDialog = null;
                                    activity.finish();
                                });
                        activity.wifiBluetoothDialog = builder.create();
                        activity.wifiBluetoothDialog.setCanceledOnTouchOutside(false);
                        activity.wifiBluetoothDialog.getWindow().setType(
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        if (activity.wifiBluetoothDialog != null) {
                            activity.wifiBluetoothDialog.setOnKeyListener(
                                    new DeviceListKeyListener(activity));
                        }
                        activity.wifiBluetoothDialog.show();
                        activity.wifiBluetoothDialogShowing = true;
                    }
                    break;
                }
                case MSG_DISMISS_WIFI_BLUETOOTH_DIALOG: {
                    activity.dismissWifiBluetoothDialog();
                    break;
                }
                // Reopens the list dialog after the prompt. DLNA mode shows the DLNA searching
                // hint, and otherwise the start text and hints return with a fresh positive
                // listener.
                case MSG_SHOW_CONTENT_DIALOG: {
                    if (activity.contentDialog != null && (!activity.contentDialog.isShowing())) {
                        activity.contentDialog.show();
                    }
                    if (activity.wirelessProjectionUtils.isDlnaMode()) {
                        activity.showDlnaSearching();
                    } else {
                        CommonUtils.setFontScaleVisibility(View.VISIBLE, activity.context,
                                activity.startShowText, activity.startShowBigFontText);
                        CommonUtils.setFontScaleVisibility(View.VISIBLE, activity.context,
                                activity.useOfHintsLayout, activity.useOfHintsBigFontLayout);
                        activity.setPositiveButtonListener();
                        activity.adjustTitleLayout(false, false);
                    }
                    break;
                }
                // The note shows only while the adapter holds at most one entry. Its text depends
                // on which NetworkMgr engine (2, then 4) reports enabled.
                case MSG_SHOW_NO_DEVICE_NOTE: {
                    if (activity.staP2pCoexSupported && activity.deviceListAdapter.getCount() <= 1) {
                        activity.noteLayout.setVisibility(View.VISIBLE);
                        if (NetworkMgr.getInstance(activity.context).isEngineEnable(2)) {
                            activity.noteText.setText(R.string.no_device_in_wifi);
                        } else if (NetworkMgr.getInstance(activity.context).isEngineEnable(4)) {
                            activity.noteText.setText(R.string.no_device_in_wifidirect);
                        } else {
                            PcUtils.logInfo(TAG, "mNoteHandler Useless branch");
                        }
                    }
                    break;
                }
                case MSG_HIDE_NO_DEVICE_NOTE: {
                    if (activity.staP2pCoexSupported) {
                        activity.noteLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                // Codes not handled above go to handleContentDialogMsg, which requires
                // contentDialog to be showing.
                default: {
                    DeviceListActivity.handleContentDialogMsg(activity, msg);
                    break;
                }
            }
        }
    }

    /**
     * DLNA searching screen: no positive button, with the DLNA hint text in place of the normal
     * hints layout.
     */
    private void showDlnaSearching() {
        PcUtils.logInfo(TAG, "Is in search for Dlna device");
        contentDialog.getButton(
                AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        useOfHintsText.setText(R.string.searching_for_dlna_devices_tip);
        CommonUtils.setFontScaleVisibility(View.GONE, context,
                useOfHintsLayout, useOfHintsBigFontLayout);
        CommonUtils.setFontScaleVisibility(View.VISIBLE, context,
                useOfHintsText, useOfHintsDlnaBigFontText);
    }

    /**
     * Stops the animation, hides the in-progress views and dismisses the dialog. Reports the UI
     * closed only for a connected DLNA stream, then finishes the activity.
     */
    private void handleConnectSuccess(Message msg) {
        final long connectSuccessTime = System.currentTimeMillis() - connectStartTime;
        PcUtils.logDebug(TAG,
                String.format(Locale.ROOT, "connectCustomizedDeviceTime2 = %d", connectSuccessTime));
        isConnecting = false;
        resetConnectState();

        PcUtils.logDebug(TAG, "handle msg_connect_success in");
        if (connectingAnimation != null) {
            connectingAnimation.stop();
        }

        Bundle bundle = msg.getData();
        if (bundle != null) {
            PcUtils.logDebug(TAG, "MSG_CONNECT_SUCCESS with HiSight device");
        }
        CommonUtils.setFontScaleVisibility(View.GONE, context,
                startShowText,
                startShowBigFontText);
        CommonUtils.setFontScaleVisibility(View.GONE, context,
                useOfHintsLayout,
                useOfHintsBigFontLayout);
        connectingLayout.setVisibility(View.GONE);
        contentDialog.dismiss();

        if (wirelessProjectionUtils.isDlnaMode() && wirelessProjectionUtils.isStreamConnected()) {
            notifyUiStatusChanged(false);
        }
        finish();
    }

    /**
     * Clears isConnecting and skips drawing while a failure is showing. HISIGHT_CONNECTING_TYPE 1
     * shows the waiting-confirm text and sets isWaitingConfirm, and any other value shows the
     * connecting note. A bundle lacking either key shows the note only outside DLNA mode.
     */
    private void handleConnectStart(Message msg) {
        PcUtils.logDebug(TAG,
                String.format(Locale.ROOT,
                        "handle msg_connect_start in, mIsConnectionFailed= %b",
                        isConnectionFailed));
        isConnecting = false;
        if (isConnectionFailed) {
            return;
        }
        resetConnectState();
        Bundle bundle = msg.getData();
        if (bundle == null) {
            PcUtils.logError(TAG, "ERROR : MSG_CONNECT_START in, but bundle is null");
        } else if ((bundle.containsKey(DEVICE_TYPE))
                && (bundle.containsKey(HISIGHT_CONNECTING_TYPE))) {
            if (bundle.getInt(HISIGHT_CONNECTING_TYPE) == 1) {
                showConnectingMessage(
                        getResources().getString(
                                R.string.hisight_waiting_confirm));
                isWaitingConfirm = true;
            } else {
                showConnectingMessage(
                        getResources().getString(
                                R.string.hisight_connecting_note_new));
                isWaitingConfirm = false;
            }
        } else if (!wirelessProjectionUtils.isDlnaMode()) {
            showConnectingMessage(
                    getResources().getString(R.string.hisight_connecting_note_new));
        }
    }

    /**
     * Returns the dialog to the searching screen: clears both failure flags, restores the default
     * labels and titles, shows the start text, hints and progress bar, and hides the confirmation
     * and code entry layouts.
     */
    private void handleMsgReflesh() {
        PcUtils.logDebug(TAG, "handle msg_refresh in");
        isConnectionFailed = false;
        isCastPlusConnectFailed = false;
        contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel);
        if (!wirelessProjectionUtils.isDlnaMode()) {
            contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.view_help);
            PcUtils.logInfo(TAG, "handleMsgRefresh for Dv or CAST+ device");
        }
        startShowText.setLayoutParams(createRuleLayoutParams(RelativeLayout.ALIGN_PARENT_START));
        String searchingMsg = getString(R.string.searching_for_devices);
        CommonUtils.setTexts(searchingMsg, startShowText, startShowBigFontText);
        adjustTextViewForLanguage(titleBigFontText);
        CommonUtils.setTexts(
                getString(R.string.wireless_projection_title),
                titleText,
                titleBigFontText);
        setDlnaTitle();
        CommonUtils.setFontScaleVisibility(View.VISIBLE, context, startShowText, startShowBigFontText);
        CommonUtils.setFontScaleVisibility(View.VISIBLE, context,
                useOfHintsLayout, useOfHintsBigFontLayout);
        CommonUtils.setFontScaleVisibility(View.VISIBLE, context,
                refreshProgressBar, titleProgressBar);

        waitingConfirmLayout.setVisibility(View.GONE);
        adjustTitleLayout(false, false);
        authCodeInputLayout.setVisibility(View.GONE);
    }

    /**
     * Code entry screen. The bundle must carry DEVICE_NAME, a DEVICE_TYPE equal to
     * DEVICE_TYPE_CAST_PLUS and INPUT_AUTH_CODE, or nothing happens. A clone is kept in
     * backupAuthBundle for retries. Code type 2 uses input type 18 with password mode off, type 1
     * uses input type 144 with password mode on and the device name in the prompt, and any other
     * type stops after saving the clone.
     */
    private void handleCodeInput(Message msg) {
        PcUtils.logInfo(TAG, "handleCodeInput in");
        isWaitingConfirm = false;
        Bundle codeBundle = msg.getData();
        if (codeBundle == null) {
            PcUtils.logError(TAG, "handleCodeInput, bundle is null");
            return;
        }
        PcUtils.logInfo(TAG, "codeInput in");
        if (!codeBundle.containsKey(DEVICE_NAME)) {
            return;
        }
        String deviceName = codeBundle.getString(DEVICE_NAME);
        if (!codeBundle.containsKey(DEVICE_TYPE)
                || codeBundle.getInt(DEVICE_TYPE) != DEVICE_TYPE_CAST_PLUS
                || !codeBundle.containsKey(INPUT_AUTH_CODE)
                || !(codeBundle.clone() instanceof Bundle)) {
            return;
        }
        backupAuthBundle = (Bundle) codeBundle.clone();
        PcUtils.logInfo(TAG, "codeInput showHiSightAuthCode");
        int authCodeType = codeBundle.getInt(INPUT_AUTH_CODE);
        PcUtils.logInfo(TAG, "showHiSightAuthCode: in");
        NorviRiaHelper.getInstance().clearQrbObject();
        if (authCodeType == 2) {
            CommonUtils.setTexts(getResources().getString(R.string.hisight_input_hichain_pin_code),
                    deviceListText, deviceListBigFontText);
            authCodeInputLayout.setInputType(18);
            authCodeInputLayout.setPasswordMode(false);
        } else if (authCodeType == 1) {
            String pinCodeStr = getResources().getString(R.string.hisight_input_user_pin_code);
            CommonUtils.setTexts(String.format(Locale.ROOT, pinCodeStr, deviceName),
                    deviceListText, deviceListBigFontText);
            authCodeInputLayout.setInputType(144);
            authCodeInputLayout.setPasswordMode(true);
        } else {
            PcUtils.logError(TAG, "showHiSightAuthCode: undefined type: " + authCodeType);
            return;
        }
        adjustTitleLayout(false, true);
        isConnectionFailed = false;
        contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel);
        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.uibc_ok);
        // The positive OK button starts disabled; the listener from initAuthCodeInputLayout
        // enables it once a code is entered.
        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        connectingLayout.setVisibility(View.GONE);
        setPositiveButtonListener();
        setNegativeButtonListener();
        CommonUtils.setFontScaleVisibility(View.VISIBLE, context, deviceListText, deviceListBigFontText);
        adjustTextViewForLanguage(titleBigFontText);
        CommonUtils.setTexts(getResources().getString(R.string.wireless_projection_title),
                titleText, titleBigFontText);
        CommonUtils.setFontScaleVisibility(View.VISIBLE, context, titleText, titleBigFontText);
        CommonUtils.setFontScaleVisibility(View.GONE, context, useOfHintsLayout, useOfHintsBigFontLayout);
        CommonUtils.setFontScaleVisibility(View.GONE, context, refreshProgressBar, titleProgressBar);
        CommonUtils.setFontScaleVisibility(View.GONE, context, startShowText, startShowBigFontText);
        deviceListView.setVisibility(View.GONE);
        waitingConfirmLayout.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.VISIBLE);
        authCodeInputLayout.clearAuthCode();
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(showSoftInputRunnable);
        // Any earlier post is removed so only one keyboard request is pending, and it fires 200 ms
        // after the layout becomes visible.
        TaskExecutor.getInstance().getMainHandler().postDelayed(showSoftInputRunnable, 200L);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Window window = contentDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // In landscape the dialog window goes fullscreen and pans instead of resizing for the
        // keyboard.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && Utils.isVisible(authCodeInputLayout)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Waiting-for-confirmation screen showing the verification code and device name. The
     * connecting animation is stopped first. Without a verification code, the method returns
     * before drawing, leaving the previous screen.
     */
    private void handleWaitConfirm(Message msg) {
        PcUtils.logDebug(TAG, "handle msg_waiting_confirm in");
        Bundle waitingBundle = msg.getData();
        if (waitingBundle == null) {
            PcUtils.logError(TAG, "handleWaitConfirm in, but bundle is null.");
            return;
        }
        String deviceName = null;
        String verificationCode = null;
        if (waitingBundle.containsKey(DEVICE_NAME)) {
            deviceName = waitingBundle.getString(DEVICE_NAME);
        }
        if (waitingBundle.containsKey(VERIFICATION_CODE)) {
            verificationCode = waitingBundle.getString(VERIFICATION_CODE);
        }
        if (connectingAnimation != null) {
            connectingAnimation.stop();
        }

        if (verificationCode == null) {
            PcUtils.logDebug(TAG, "verificationCode is null");
            return;
        }

        PcUtils.logDebug(TAG, "waitingConfirm, name=" + Utils.maskString(deviceName)
                + ", verificationCode=" + Utils.maskString(verificationCode));
        CommonUtils.setTexts(getString(R.string.confirm_connection_title),
                titleText, titleBigFontText);

        waitingConfirmLayout.setVisibility(View.VISIBLE);
        String confirm1Str = getResources().getString(R.string.confirm_connection_1);
        String confirm2Str = getResources().getString(R.string.confirm_connection_2);

        confirmCodeText.setText(String.format(Locale.ROOT, confirm1Str, verificationCode));
        confirmNameText.setText(String.format(Locale.ROOT, confirm2Str, deviceName));

        CommonUtils.setFontScaleVisibility(View.GONE, context, startShowText, startShowBigFontText);
        CommonUtils.setFontScaleVisibility(View.GONE, context,
                useOfHintsLayout,
                useOfHintsBigFontLayout);
        connectingLayout.setVisibility(View.GONE);

        CommonUtils.setFontScaleVisibility(View.GONE, context, refreshProgressBar, titleProgressBar);
        adjustTitleLayout(false, false);
        contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(android.R.string.ok);
        contentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.cancel);
    }

    /**
     * reset true restores the list screen: the title wraps, the list shows and the full title
     * returns. reset false collapses the list and sets the title height. That height is 146 dp
     * when isFailed is set at a font scale above 2, wrap_content for other failures, and 56 dp
     * otherwise. The positive button is forced visible first and hidden in DLNA mode, so callers
     * wanting it hidden must set that afterwards.
     */
    private void adjustTitleLayout(boolean reset, boolean isFailed) {
        ViewGroup.LayoutParams titleLayoutTemp = titleLayout.getLayoutParams();
        ViewGroup.LayoutParams titleBarLayoutTemp = titleBarLayout.getLayoutParams();
        if ((!(titleLayoutTemp == null)) && (!(titleBarLayoutTemp == null))) {
            contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            if (wirelessProjectionUtils.isDlnaMode()) {
                CommonUtils.setFontScaleVisibility(View.GONE, context, useOfHintsLayout, useOfHintsBigFontLayout);
                contentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);

                if (isCastPlusConnectFailed) {
                    CommonUtils.setTexts(getResources().getString(R.string.connect_failed_title),
                            titleText, titleBigFontText);
                }
            }
            CommonUtils.setFontScaleVisibility(View.VISIBLE, context, titleText, titleBigFontText);
            if (reset) {
                CommonUtils.wrapTitleHeight(context, titleLayout);
                titleBarLayout.setLayoutParams(titleBarLayoutTemp);
                if ((!(deviceListBusiness.hasDeviceConnected()))
                        && deviceListView.getVisibility() == View.GONE) {
                    NorviRiaHelper.getInstance().updateView(
                            new QRBContext(deviceListView), 0);
                }

                if (deviceListView.getVisibility() == View.GONE) {
                    deviceListView.setVisibility(View.VISIBLE);
                }
                CommonUtils.showTitle(context, titleBarLayout, titleBigFontLayout);
            } else {
                // For example, at density 2.0 a failure at a large font scale gives 146 * 2 + 0.5
                // = 292.5, truncated to 292 px, and the default gives 56 * 2 + 0.5 = 112.5,
                // truncated to 112 px.
                if (isFailed && (Utils.getFontScale(this) > SCALE_LEVEL_2)) {
                    titleLayoutTemp.height =
                            (int) (TITLE_HEIGHT_FAILED_BIG_FONT * density + 0.5f);
                    titleBarLayoutTemp.height =
                            (int) (TITLE_HEIGHT_FAILED_BIG_FONT * density + 0.5f);
                } else if (isFailed) {
                    titleLayoutTemp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    titleBarLayoutTemp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    titleLayoutTemp.height =
                            (int) (TITLE_HEIGHT_DEFAULT * density + 0.5f);
                    titleBarLayoutTemp.height =
                            (int) (TITLE_HEIGHT_DEFAULT * density + 0.5f);
                }
                titleLayout.setLayoutParams(titleLayoutTemp);
                CommonUtils.wrapTitleHeight(context, titleLayout);
                titleBarLayout.setLayoutParams(titleBarLayoutTemp);
                CommonUtils.setFontScaleVisibility(View.GONE, context, deviceListText, deviceListBigFontText);
                deviceListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the device scan and ends the refresh loop by removing its pending messages. A fresh
     * hide message is then posted so the progress bar does not stay visible.
     */
    private void stopScanDevice() {
        PcUtils.logDebug(TAG, "stopScanDevice in");
        if (wirelessProjectionUtils != null) {
            wirelessProjectionUtils.stopScanDevices();
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_SHOW_PROGRESS_BAR);
            messageHandler.removeMessages(MSG_HIDE_PROGRESS_BAR);
            messageHandler.removeMessages(MSG_CONTINUE_REFRESH);
            messageHandler.sendEmptyMessage(MSG_HIDE_PROGRESS_BAR);
        }
    }

    /**
     * Chinese keeps the view's default size with multi-line enabled. Other languages are limited
     * to two lines at 15 in unit 2 (TypedValue.COMPLEX_UNIT_SP) with an end ellipsis.
     */
    private void adjustTextViewForLanguage(TextView textView) {
        Configuration configuration = getResources().getConfiguration();
        String language = configuration.locale.getLanguage();
        boolean isChinese = "zh".equals(language);
        textView.setSingleLine(false);
        if (isChinese) {
            PcUtils.logDebug(TAG, "Current Language:" + language);
            return;
        }
        textView.setMaxLines(2);
        textView.setTextSize(2, 15);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        PcUtils.logDebug(TAG, "not chinese Current Language:" + language);
    }

    /**
     * Handles taps on the device list and connects through DeviceListBussness, with the choice
     * depending on the current mirror, stream and connecting state.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * If a mirror is connected outside DLNA mode, the dialog closes. Otherwise the reconnect
         * state is reset, the start time restamped and a connection started, closing the dialog if
         * connectDevice returns false. A device update is then queued so the list redraws.
         */
        private void dealItemOnClick(ProjectionDeviceData deviceData) {
            PcUtils.logInfo(TAG, "dealItemOnClick in");
            long startTime = connectStartTime;
            if (deviceData != null) {
                if (wirelessProjectionUtils.isMirrorConnected()
                        && (!wirelessProjectionUtils.isDlnaMode())) {
                    PcUtils.logDebug(TAG, "click device dev is connected");
                    contentDialog.dismiss();
                    finish();
                } else {
                    resetConnectState();
                    connectStartTime = System.currentTimeMillis();
                    if (!deviceListBusiness.connectDevice(deviceData)) {
                        contentDialog.dismiss();
                        finish();
                    }
                }
            }
            Message message = messageHandler.obtainMessage();
            message.what = MSG_DEVICE_UPDATE;
            messageHandler.sendMessage(message);
            deviceData.setEventId(10000);
            deviceListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Ignores rows whose adapter item is not a ProjectionDeviceData.
            if (!(deviceListAdapter
                    .getItem(position) instanceof ProjectionDeviceData)) {
                return;
            }

            ProjectionDeviceData deviceData = (ProjectionDeviceData) deviceListAdapter.getItem(position);
            connectStartTime = System.currentTimeMillis();
            if (deviceData == null) {
                PcUtils.logDebug(TAG, "onItemClick, deviceData is null position :" + position);
                return;
            }
            wirelessProjectionUtils.setPendingReconnect(false);
            // Devices with capability 64 launch the external app through Utils and report the
            // click, unless their event id is 3003, in which case only the click is reported.
            if (deviceData.getCapability() == 64) {
                long time = connectStartTime;
                if (deviceData.getEventId() != 3003) {
                    Utils.launchWeLink(DeviceListActivity.this);
                    ReportUtils.reportWeLinkClick(context, deviceData, time, true);
                } else {
                    ReportUtils.reportWeLinkClick(context, deviceData, time, false);
                }
            } else if ((deviceListBusiness.isConnecting()
                    || wirelessProjectionUtils.isMirrorConnected())
                    || wirelessProjectionUtils.isStreamConnected()) {
                // While busy, a tap connects only in two cases: a mirror is connected and DLNA
                // mode is on, or a stream is connected and DLNA mode is off. A connection still in
                // progress alone ignores the tap.
                if (wirelessProjectionUtils.isMirrorConnected()) {
                    if (wirelessProjectionUtils.isDlnaMode()) {
                        PcUtils.logInfo(TAG, "onclick dlna Device in when connected mirror");
                        dealItemOnClick(deviceData);
                    }

                } else if (wirelessProjectionUtils.isStreamConnected()) {
                    PcUtils.logInfo(TAG,
                            "onItemClick hasDlnaDeviceConnected mWirelessProjectionUtils.isForDlna() "
                                    + wirelessProjectionUtils.isDlnaMode());
                    if (!wirelessProjectionUtils.isDlnaMode()) {
                        dealItemOnClick(deviceData);
                    }
                } else {
                    PcUtils.logInfo(TAG, "onclick no response Device");
                }
            } else {
                dealItemOnClick(deviceData);
            }
        }
    }

    /**
     * Screen on or unlock while connecting restarts the refresh loop. Screen off while connecting
     * disconnects and closes the dialog. Every screen-off event stops scanning.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && context != null) {
                PcUtils.logInfo(TAG, "ScreenBroadcastReceiver onReceive " + intent.getAction());
                if ((Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
                        || (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))) {
                    if (deviceListBusiness != null && deviceListBusiness.isConnecting()) {
                        continueRefresh();
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if ((deviceListBusiness != null) && deviceListBusiness.isConnecting()) {
                        deviceListBusiness.disconnectDevice();
                        contentDialog.dismiss();
                        finish();
                    }
                    stopScanDevice();
                } else {
                    PcUtils.logWarning(TAG, "ScreenBroadcastReceiver onReceive invalid action");
                }
            } else {
                PcUtils.logWarning(TAG, "ScreenBroadcastReceiver onReceive error");
            }
        }
    }

    /**
     * Forwards the new Wi-Fi state to handleWifiStateChanged. The default of -1 matches neither
     * the enabled nor the disabled state, so a missing extra has no effect.
     */
    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifi_state = UtilMethod.getIntExtra(intent, WifiManager.EXTRA_WIFI_STATE, -1);
                handleWifiStateChanged(DeviceListActivity.this, wifi_state);
            }
        }
    }

    /**
     * When Bluetooth turns on and Wi-Fi is already on, the prompt closes and a scan starts
     * regardless of the contentDialog state. wifiManager is the one cached when the prompt was
     * built.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                PcUtils.logWarning(TAG, "BluetoothStateReceiver intent is null");
                return;
            }
            if ((BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))) {
                int blue_state = UtilMethod.getIntExtra(intent, BluetoothAdapter.EXTRA_STATE, 0);
                PcUtils.logDebug(TAG, "BluetoothStateReceiver blueState " + (blue_state == BluetoothAdapter.STATE_ON));
                if ((blue_state == BluetoothAdapter.STATE_ON) && Utils.isWifiEnabled(wifiManager)) {
                    dismissWifiBluetoothDialog();
                    initializeScan(true);
                }
            }
        }
    }

    /**
     * The disconnect broadcast only dismisses contentDialog; the dismiss listener then decides
     * whether the activity finishes.
     */
    private class PcDisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (ACTION_DISCONNECT.equals(intent.getAction())) {
                dismissContentDialog();
            }
        }
    }

}

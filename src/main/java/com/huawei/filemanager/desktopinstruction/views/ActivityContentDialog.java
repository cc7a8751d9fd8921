/*
 * Wraps one AlertDialog whose single inflated layout is switched between three views: a connecting
 * animation, a failure message chosen by a numeric reason, and an auth-code entry form. Callers
 * move it between these through showConnectionCastDialog, showFailedDialog, startAuthView and
 * commitAuthCode. Each of these toggles the visibility of the same shared child views, rewrites
 * button texts and visibility, and records the active DialogCase so callers can query it. The
 * auth-code view adds secure-window and soft-keyboard handling, plus a landscape window flag. That
 * flag is set by setPinDialogLandscape and undone by clearPinDialogLandscape or on dismiss. The
 * constructor must succeed in inflating the layout (viewInitialized) before the show methods do
 * anything.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import projection.device.ProjectionDeviceData;

import com.huawei.android.airsharing.api.AuthenticationInfo;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.DialogCase;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.views.AuthCodeInputLayout;
import com.huawei.projection.player.DialogButtonClickListener;
import com.huawei.qrb.api.QRBContext;
import com.huawei.utils.ImageAnimationUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.NorviRiaHelper;
import com.huawei.utils.ReportUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.util.Locale;

public class ActivityContentDialog {
    private static final String TAG = "ActivityContentDialog";

    /**
     * Used as the zero top and bottom margin whenever startShowText gets new layout params; only
     * the start and end margins carry the computed margin.
     */
    private static final int DEFAULT_VALUE = 0;

    // 输入密码场景下标题区域的高度
    private static final int TITLE_HEIGHT_HUGE = 72;

    // 标题控件占用的行高
    private static final int CONNECTING_TITLE_HEIGHT = 56;

    // 正文边距
    private static final int TEXT_MARGIN = 24;

    // 输入键盘延迟的时长
    private static final int SHOW_SOFTINPUT_DELAY_TIME = 200;

    // 退出pin码横屏状态时弹窗纵向偏移的距离(dp)
    private static final float PIN_DIALOG_LANDSCAPE_MOVE = 35.0f;

    // 大字体比例
    private static final float HUGE_SCALE = 1.75f;

    /**
     * Created once in initView and reused for every view; null when there is no context or the
     * inflater is missing, which every public method checks before touching it.
     */
    private AlertDialog dialog;

    private Context context;

    private View rootView;

    /**
     * Inner title row; adjustLayoutHeight sets its height together with titleContainer's so the
     * two always match.
     */
    RelativeLayout titleLayout;

    TextView titleText;

    /**
     * Holds the prompt above the auth-code field; it is visible only in the auth-code view, and
     * every failure branch hides it.
     */
    TextView deviceMessageText;

    /**
     * Body text for every failure branch; each branch replaces its layout params so it can be
     * aligned to the start or centered.
     */
    private TextView startShowText;

    // 正在连接弹窗中的文字
    private TextView connectingText;

    /**
     * Outer title area; failure branches either show it with a title or hide it and shrink it
     * through adjustDeviceHints.
     */
    ViewGroup titleContainer;

    private RelativeLayout connectingLayout;

    /**
     * Auth-code entry widget; its visibility is the state checked by isAuthCodeInputReady and
     * setPinDialogLandscape, so hiding it also ends the auth-code view.
     */
    AuthCodeInputLayout authCodeInputLayout;

    /**
     * Scrolled to the bottom when the connecting view appears and reset to the top when the
     * auth-code dialog is dismissed.
     */
    private ScrollView scrollView;

    private ImageView loadingImage;

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * built this object; the constructor has to run on a thread with a Looper, normally the UI
     * thread.
     */
    private Handler handler;

    /**
     * Last view shown; it is set by each show method and by setCurrentDialogType, and read back
     * through getCurrentDialogType.
     */
    private DialogCase dialogCase;

    /**
     * Stays as the last connecting message even after the dialog switches to a failure or
     * auth-code view.
     */
    private String currentMessage;

    // 文字距离dialog两侧的距离
    private int margin;

    /**
     * Set to true only at the very end of initView, so a failed inflation leaves it false and the
     * show methods return early.
     */
    private boolean viewInitialized;

    // 横屏模式下pin码弹窗已设置全屏
    private boolean pinDialogLandscape;

    /**
     * Shared runnable, so removeCallbacks can cancel a pending keyboard request when the input is
     * hidden or shown again.
     */
    private Runnable showSoftInputRunnable;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public ActivityContentDialog(Context context) {
        // Starting state before any view is shown; getCurrentDialogType returns NO_DIALOG until a
        // show method runs.
        dialogCase = DialogCase.NO_DIALOG;
        scrollView = null;
        handler = new Handler();
        currentMessage = "";
        viewInitialized = false;
        // The runnable is set up even when context is null; its own null checks then make it a
        // no-op, because dialog stays null.
        showSoftInputRunnable = new Runnable() {
            @Override
            public void run() {
                if (context == null || dialog == null) {
                    PcUtils.logWarning(TAG, "showSoftInputRunnable: context or dialog is null");
                    return;
                }

                InputMethodManager imm = context.getSystemService(InputMethodManager.class);
                if (imm != null) {
                    // Focus goes to the auth-code edit first, so getCurrentFocusView returns that
                    // field and the keyboard is attached to it.
                    requestAuthCodeFocus();
                    imm.showSoftInput(getCurrentFocusView(), InputMethodManager.SHOW_FORCED);
                }
            }
        };

        // With a null context neither the field nor the dialog is set, so every later call falls
        // through its null guard.
        if (context == null) {
            PcUtils.logWarning(TAG, "Constructor: context is null");
            return;
        }

        this.context = context;
        initView(context);
    }

    /**
     * AlertDialog creates its buttons when its content is created, so this and the other getButton
     * helpers assume the dialog has reached that point.
     */
    private void setButtonText(int buttonId, int stringId) {
        if (dialog == null) {
            PcUtils.logInfo(TAG, "setButtonText: dialog is null");
            return;
        }

        dialog.getButton(buttonId).setText(stringId);
    }

    private void setButtonVisibility(int buttonId, int visibility) {
        if (dialog == null) {
            PcUtils.logInfo(TAG, "setButtonVisibility: dialog is null");
            return;
        }

        dialog.getButton(buttonId).setVisibility(visibility);
    }

    /**
     * 根据场景调整标题区域的高度
     *
     * @param isAuthcodeScene boolean
     */
    private void adjustLayoutHeight(boolean isAuthcodeScene) {
        // Both layout params are read before the null check, so titleLayout and titleContainer
        // must already be inflated when this runs.
        ViewGroup.LayoutParams titleLayoutParams = titleLayout.getLayoutParams();
        ViewGroup.LayoutParams titleContianerLp = titleContainer.getLayoutParams();
        if (context == null || titleLayoutParams == null || titleContianerLp == null) {
            return;
        }

        float scaledDensity = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, and the +0.5 rounds to the nearest pixel; at density 2.0, 56 *
        // 2.0 + 0.5 = 112.5 gives 112 px.
        int layoutHeight = (int) (CONNECTING_TITLE_HEIGHT * scaledDensity + 0.5f);
        if (isAuthcodeScene) {
            float fontScale = Utils.getFontScale(context);
            // The auth-code view uses the taller title; at density 2.0, 72 * 2.0 + 0.5 = 144.5
            // gives 144 px.
            layoutHeight = (int) (TITLE_HEIGHT_HUGE * scaledDensity + 0.5f);

            // Only above a font scale of 1.75 does the code hook a HeightSyncListener onto the
            // device message text, and only if that text is currently visible.
            if (fontScale > HUGE_SCALE) {
                if (deviceMessageText != null && deviceMessageText.getVisibility() == View.VISIBLE) {
                    deviceMessageText.getViewTreeObserver().addOnGlobalLayoutListener(
                            new HeightSyncListener(ActivityContentDialog.this));
                } else {
                    PcUtils.logWarning(TAG, "calculateHeight mDeviceHintsText is null");
                }
            }
        }

        // Always shows the positive button; branches that want it hidden must hide it again after
        // calling this method.
        setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleLayoutParams.height = layoutHeight;
        titleContianerLp.height = layoutHeight;
        titleLayout.setLayoutParams(titleLayoutParams);
        titleContainer.setLayoutParams(titleContianerLp);
        // Hides the device message in every case; startAuthView shows it again right after calling
        // this, so the prompt stays visible.
        deviceMessageText.setVisibility(View.GONE);
    }

    /**
     * Used for reasons 0, 10 and any unlisted reason; it depends on margin having been refreshed
     * by the caller, and showFailedDialog does that before its switch.
     */
    private void showUnknownFailure() {
        dialogCase = DialogCase.CONNECT_FAIL_UNKNOWN;
        setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.know_this_msg);
        setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.view_help);

        titleText.setText(getString(R.string.connect_failed_title));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Start-aligned body text sits under a visible title, unlike showFailureWithMessage, which
        // centers the text and hides the title.
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        lp.setMargins(margin, DEFAULT_VALUE, margin, DEFAULT_VALUE);
        startShowText.setLayoutParams(lp);
        startShowText.setVisibility(View.VISIBLE);
        startShowText.setText(getString(R.string.connect_failed_information_overseas));
        titleContainer.setVisibility(View.VISIBLE);
        adjustLayoutHeight(false);
    }

    /**
     * Shared by the wrong-code reasons: it sets the given case, shows both buttons, and centers
     * the message with the title area collapsed.
     */
    private void showFailureWithMessage(DialogCase dialogCase, String message) {
        this.dialogCase = dialogCase;
        setButtonText(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel);
        setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.know_this_msg);
        setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.VISIBLE);
        setButtonVisibility(DialogInterface.BUTTON_NEGATIVE, View.VISIBLE);

        // Collapses the title area first, so the centered message is the only content above the
        // buttons.
        adjustDeviceHints();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Recomputes margin here, so this path does not depend on the caller having done it.
        updateMarginSize();
        lp.setMargins(margin, DEFAULT_VALUE, margin, DEFAULT_VALUE);
        startShowText.setLayoutParams(lp);
        startShowText.setVisibility(View.VISIBLE);
        titleContainer.setVisibility(View.GONE);
        startShowText.setText(message);
    }

    private void updateMarginSize() {
        if (context == null) {
            PcUtils.logWarning(TAG, "updateMarginSize: context is null");
            return;
        }

        float scaledDensity = context.getResources().getDisplayMetrics().density;
        // For example, at density 3.0, 24 * 3.0 + 0.5 = 72.5 gives a 72 px side margin.
        margin = (int) (TEXT_MARGIN * scaledDensity + 0.5f);
    }

    /**
     * Shrinks the title area to a 24 dp strip and hides both title texts, leaving a blank gap
     * above the message; at density 2.0 that strip is 48 px.
     */
    private void adjustDeviceHints() {
        if (context == null) {
            PcUtils.logWarning(TAG, "adjustDeviceHints: mContext is null");
            return;
        }

        PcUtils.logDebug(TAG, "adjustDeviceHints in");
        ViewGroup.LayoutParams titleLayoutParams = titleContainer.getLayoutParams();
        float scaledDensity = context.getResources().getDisplayMetrics().density;
        int layoutHeight = (int) ((TEXT_MARGIN * scaledDensity) + 0.5f);
        // If the title container has no layout params, nothing is changed, and the title text
        // keeps its current visibility.
        if (titleLayoutParams != null) {
            titleLayoutParams.height = layoutHeight;
            titleText.setVisibility(View.GONE);
            deviceMessageText.setVisibility(View.GONE);
            titleContainer.setLayoutParams(titleLayoutParams);
        }
    }

    private void initView(final Context context) {
        LayoutInflater inflater = context.getSystemService(LayoutInflater.class);
        if (inflater == null) {
            PcUtils.logWarning(TAG, "initView: get layoutInflater error");
            return;
        }

        // Picks a separate layout for huge font scales; both layouts must declare every view id
        // looked up below.
        if (Utils.isHugeFontScale(context)) {
            rootView = inflater.inflate(R.layout.check_code_activity_for_larger_font, null);
        } else {
            rootView = inflater.inflate(R.layout.check_code_activity, null);
        }
        scrollView = rootView.findViewById(R.id.dialog_scrollview);
        loadingImage = rootView.findViewById(R.id.loading);
        connectingLayout = rootView.findViewById(R.id.relativelayout_connecting);
        titleContainer = rootView.findViewById(R.id.relativelayout_title);
        titleLayout = rootView.findViewById(R.id.titleLayout);

        connectingText = rootView.findViewById(R.id.connecting);
        titleText = rootView.findViewById(R.id.textview_title);
        deviceMessageText = rootView.findViewById(R.id.textview_device_message);
        startShowText = rootView.findViewById(R.id.start_show);
        // The theme is resolved by name at runtime; if it is not found, getIdentifier returns 0
        // and the builder falls back to its default theme.
        int alterDialogStyle = context.getResources().getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert",
                null, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, alterDialogStyle);
        builder.setView(rootView);

        // Null listeners here; real click handlers are attached later through
        // setButtonClickListener.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, null);
        dialog = builder.create();

        // 设置点击Dialog以外的区域时Dialog不消失
        dialog.setCanceledOnTouchOutside(false);

        // 设置弹窗全屏，通知栏不显示
        Window window = dialog.getWindow();
        if (window != null) {
            // Hides the status bar while the dialog window is in front.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        authCodeInputLayout = rootView.findViewById(R.id.authcode_layout);

        // Enables OK only while the input reports a finished code, and only when OK is visible; in
        // the connecting and failure views the listener does nothing.
        authCodeInputLayout.setAuthCodeInputListener((isFinished, authCode) -> {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            if (positiveButton == null || positiveButton.getVisibility() != View.VISIBLE) {
                return;
            }

            // Each state change flips the button once; if the state already matches, the else
            // branch only logs.
            if (isFinished && !positiveButton.isEnabled()) {
                positiveButton.setEnabled(true);
            } else if (!isFinished && positiveButton.isEnabled()) {
                positiveButton.setEnabled(false);
            } else {
                PcUtils.logInfo(TAG, "button is unable");
            }
        });

        // The form starts hidden; startAuthView is the only method here that shows it.
        authCodeInputLayout.setVisibility(View.GONE);
        viewInitialized = true;
    }

    /**
     * Undoes the FLAG_SECURE that startAuthView adds, so screenshots of later views are no longer
     * blocked.
     */
    private void clearSecureFlag() {
        if (dialog == null) {
            PcUtils.logWarning(TAG, "clearSecureFlag dialog is null , return");
            return;
        }

        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private String getString(int stringId) {
        if (context == null) {
            PcUtils.logWarning(TAG, "getString: context is null");
            // Without a context, every text lookup yields an empty string instead of failing.
            return "";
        }

        return context.getResources().getString(stringId);
    }

    private void hideSoftInputAndAuthCodeInput() {
        if (context == null) {
            PcUtils.logWarning(TAG, "hideSoftInputAndAuthCodeInput: mContext is null");
            return;
        }

        // Cancels any pending delayed keyboard request first, so the keyboard cannot pop up after
        // the form is hidden.
        handler.removeCallbacks(showSoftInputRunnable);
        clearSecureFlag();
        InputMethodManager imm = context.getSystemService(InputMethodManager.class);
        if (imm != null) {
            // The keyboard is hidden through the focused view's window token; if nothing has focus
            // or the view is detached, that step is skipped.
            View focusView = dialog != null ? dialog.getCurrentFocus() : null;
            if (focusView != null && focusView.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
        // authCodeInputLayout is not null-checked here, so this must only run after initView has
        // completed.
        authCodeInputLayout.setVisibility(View.GONE);
    }

    /**
     * set the authCode of edit
     *
     * @param authCode String
     */
    public void setAuthCode(String authCode) {
        if (authCodeInputLayout == null) {
            PcUtils.logWarning(TAG, "setAuthCode: mAuthCodeInputLayout is null");
            return;
        }
        authCodeInputLayout.setAuthCode(authCode);
    }

    /**
     * setting the button listener
     *
     * @param buttonFlag int
     * @param listener OnClickListener
     */
    public void setButtonClickListener(int buttonFlag, View.OnClickListener listener) {
        if (dialog == null) {
            PcUtils.logInfo(TAG, "setButtonClickListener: dialog is null");
            return;
        }

        // Replaces any earlier listener on that button; setting a listener on the Button directly
        // also bypasses AlertDialog's automatic dismiss on click.
        dialog.getButton(buttonFlag).setOnClickListener(listener);
    }

    /**
     * set the button enable status
     *
     * @param buttonFlag int
     * @param enable boolean
     */
    public void setButtonEnabled(int buttonFlag, boolean enable) {
        if (dialog == null) {
            PcUtils.logInfo(TAG, "setButtonVisibility: dialog is null");
            return;
        }

        // The text input listener may later flip the positive button again when the auth code
        // completes or is cleared.
        dialog.getButton(buttonFlag).setEnabled(enable);
    }

    /**
     * 投屏连接时，dialog中输入authcode时，横竖屏处理方法
     */
    public void setPinDialogLandscape() {
        if (context == null || dialog == null) {
            PcUtils.logWarning(TAG, "setPinDialogLandscape: context or dialog is null");
            return;
        }

        // 连接界面未显示且正在输入authcode
        if (!Utils.isVisible(connectingLayout) && Utils.isVisible(authCodeInputLayout)) {
            boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // pinDialogLandscape makes the layout flag get set only once per landscape entry.
            // Only clearPinDialogLandscape resets it.
            if (isLandscape && !pinDialogLandscape) {
                Window window = dialog.getWindow();
                if (window == null) {
                    PcUtils.logWarning(TAG, "setPinDialogLandscape: window is null");
                    return;
                }

                // 横屏模式，全屏显示
                window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                pinDialogLandscape = true;
            }
        }
    }

    /**
     * show this dialog
     */
    public void show() {
        if (dialog == null) {
            PcUtils.logInfo(TAG, "show: dialog is null");
            return;
        }

        // Calling it again while already showing does nothing, so show methods can call it freely.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * showing the wifi connection requesting message dialog with ID
     *
     * @param messageId int
     * @param deviceData ProjectionDeviceData
     */
    public void showConnectionCastDialogById(int messageId, ProjectionDeviceData deviceData) {
        // Resolves the string first; with no context this passes an empty message on.
        showConnectionCastDialog(getString(messageId), deviceData);
    }

    /**
     * showing the wifi connection requesting message dialog with String
     *
     * @param message String
     * @param deviceData ProjectionDeviceData
     */
    public void showConnectionCastDialog(String message, ProjectionDeviceData deviceData) {
        if (deviceData == null) {
            PcUtils.logWarning(TAG, "showConnectionCastDialog: deviceData is null");
            return;
        }

        // deviceData is checked before viewInitialized, so a null device is rejected even when the
        // views are ready.
        if (!viewInitialized) {
            PcUtils.logWarning(TAG, "showConnectionCastDialog: view is not initialized");
            return;
        }

        // Stored so getConnectingMessage can report it; changeShowingMessage later updates it as
        // progress changes.
        currentMessage = message;
        connectingText.setText(message);
        dialogCase = DialogCase.CONNECTING;
        titleContainer.setVisibility(View.GONE);
        authCodeInputLayout.setVisibility(View.GONE);
        connectingLayout.setVisibility(View.VISIBLE);
        if (scrollView != null) {
            // Posted so the scroll runs after the newly visible connecting layout has been
            // measured.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        // Car devices get their own drawable set; setImageByDeviceType then picks one of the three
        // resources.
        if (ProjectionDeviceData.isCar(deviceData)) {
            ImageAnimationUtils.setImageByDeviceType(loadingImage, R.drawable.img_car_connecting_fold,
                    R.drawable.img_car_connecting_phone, R.drawable.img_car_connecting_pad);
        } else {
            ImageAnimationUtils.setImageByDeviceType(loadingImage, R.drawable.hisight_connecting_anim_zdp,
                    R.drawable.hisight_connecting_animation, R.drawable.hisight_connecting_anim_pad);
        }

        startShowText.setVisibility(View.GONE);
        Drawable drawable = loadingImage.getDrawable();
        // The drawable is started only when it is a frame animation; a static image is left as is.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }

        setButtonText(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel);
        // The connecting view offers only cancel; OK stays hidden until a failure or auth-code
        // view shows it again.
        setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.GONE);

        QRBContext qrbContext = new QRBContext(loadingImage);
        NorviRiaHelper.getInstance().updateView(qrbContext, 1);
    }

    /**
     * showing the wifi connection failed dialog with case
     *
     * @param wifiApName String
     * @param reason int
     */
    public void showFailedDialog(String wifiApName, int reason) {
        if (!viewInitialized) {
            PcUtils.logWarning(TAG, "showFailedDialog: view is not initialized");
            return;
        }

        // Shows the dialog before any button calls, so they act on a live dialog; it also brings
        // the failure into view when the dialog was hidden.
        show();
        connectingLayout.setVisibility(View.GONE);
        deviceMessageText.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);

        // 将positive按钮的可用状态重新开启
        setButtonEnabled(DialogInterface.BUTTON_POSITIVE, true);

        // 如果authcode界面仍然显示，则隐藏键盘，隐藏authcode界面edit
        if (isAuthCodeInputReady()) {
            hideSoftInputAndAuthCodeInput();
        }

        // Refreshes margin once for all branches that use it directly; showFailureWithMessage
        // refreshes it again itself.
        updateMarginSize();
        switch (reason) {
            // Reasons 0 and 10 share the unknown-failure layout, which the default branch also
            // uses.
            case 0:
            case 10:
                showUnknownFailure();
                break;
            // Same layout as the unknown failure, but it also re-enables and re-shows both
            // buttons, since a preceding view may have hidden them.
            case 1:
                dialogCase = DialogCase.CONNECT_FAIL_TIMEOUT;
                setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.know_this_msg);
                setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.view_help);
                setButtonEnabled(DialogInterface.BUTTON_POSITIVE, true);
                setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.VISIBLE);
                setButtonVisibility(DialogInterface.BUTTON_NEGATIVE, View.VISIBLE);
                titleText.setText(getString(R.string.connect_failed_title));
                RelativeLayout.LayoutParams lpj = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpj.addRule(RelativeLayout.ALIGN_PARENT_START);
                lpj.setMargins(margin, DEFAULT_VALUE, margin, DEFAULT_VALUE);
                startShowText.setLayoutParams(lpj);
                startShowText.setVisibility(View.VISIBLE);
                titleContainer.setVisibility(View.VISIBLE);
                startShowText.setText(getString(R.string.connect_failed_information_overseas));
                adjustLayoutHeight(false);
                break;
            case 2:
                showFailureWithMessage(DialogCase.CONNECT_FAIL_WRONG_PWD_CODE,
                        getString(R.string.hisight_connect_fail_wrong_user_auth_code));
                break;
            case 3:
                showFailureWithMessage(DialogCase.CONNECT_FAIL_WRONG_PIN_CODE,
                        getString(R.string.hisight_connect_fail_wrong_hichain_auth_code));
                break;
            // The remote-busy message has the device name inserted with Locale.ROOT and shows only
            // one button, the acknowledge button.
            case 4:
                dialogCase = DialogCase.CONNECT_FAIL_REMOTE_BUSY;
                setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.user_understood);
                setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.GONE);
                adjustDeviceHints();
                RelativeLayout.LayoutParams lpi = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpi.addRule(RelativeLayout.ALIGN_PARENT_START);
                lpi.setMargins(margin, DEFAULT_VALUE, margin, DEFAULT_VALUE);
                startShowText.setLayoutParams(lpi);
                startShowText.setVisibility(View.VISIBLE);
                titleContainer.setVisibility(View.GONE);
                String remoteBusy = getString(R.string.hisight_connect_fail_remote_device_using);
                remoteBusy = String.format(Locale.ROOT, remoteBusy, wifiApName);
                startShowText.setText(remoteBusy);
                break;
            // Reasons 5 and 6 share one layout and differ only in the message string.
            case 5:
            case 6:
                dialogCase = DialogCase.CONNECT_FAIL_RETRY_OVER_THREE;
                setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.user_understood);
                RelativeLayout.LayoutParams lph = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lph.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Order matters here: adjustLayoutHeight sets a 56 dp title and shows OK, then
                // adjustDeviceHints shrinks it to 24 dp, and OK is hidden again further down.
                adjustLayoutHeight(false);
                adjustDeviceHints();
                if (reason == 5) {
                    startShowText.setText(getString(R.string.hisight_connect_fail_retry_pin_over_three));
                } else {
                    startShowText.setText(getString(R.string.hisight_connect_fail_retry_pwd_over_three2));
                }
                lph.setMargins(margin, DEFAULT_VALUE, margin, DEFAULT_VALUE);
                startShowText.setLayoutParams(lph);
                startShowText.setVisibility(View.VISIBLE);
                titleContainer.setVisibility(View.GONE);
                setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.GONE);
                break;

            // Reason 12 offers a single OK whose listener dismisses the dialog directly.
            case 12:
                dialogCase = DialogCase.CONNECT_VERIFY_COMP;
                RelativeLayout.LayoutParams lpd = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpd.addRule(RelativeLayout.ALIGN_PARENT_START);
                lpd.setMargins(margin, DEFAULT_VALUE, margin, DEFAULT_VALUE);
                startShowText.setLayoutParams(lpd);
                startShowText.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.verify_failed));
                titleContainer.setVisibility(View.VISIBLE);
                startShowText.setText(String.format(Locale.ROOT, getString(R.string.verify_deny), wifiApName));
                // Negative is hidden only here; any later view that needs cancel shows it again
                // through setButtonVisibility or adjustLayoutHeight's caller.
                setButtonVisibility(DialogInterface.BUTTON_NEGATIVE, View.GONE);
                setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.button_known);
                setButtonEnabled(DialogInterface.BUTTON_POSITIVE, true);
                setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.VISIBLE);
                setButtonClickListener(DialogInterface.BUTTON_POSITIVE,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                adjustLayoutHeight(false);
                break;
            // Reason 11 offers continue and cancel; continue hands off to the shared
            // DialogButtonClickListener instance, and cancel goes through dismiss().
            case 11:
                dialogCase = DialogCase.CONNECT_VERIFY_COMP;
                RelativeLayout.LayoutParams lpe = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lpe.addRule(RelativeLayout.ALIGN_PARENT_START);
                lpe.setMargins(margin, DEFAULT_VALUE, margin, DEFAULT_VALUE);
                startShowText.setLayoutParams(lpe);
                startShowText.setVisibility(View.VISIBLE);
                titleText.setText(getString(R.string.verify_failed));
                titleContainer.setVisibility(View.VISIBLE);
                startShowText.setText(String.format(Locale.ROOT, getString(R.string.verify_alter), wifiApName));
                setButtonText(DialogInterface.BUTTON_NEGATIVE, R.string.multiscreen_collaboration_protect_cancel);
                setButtonVisibility(DialogInterface.BUTTON_NEGATIVE, View.VISIBLE);
                setButtonEnabled(DialogInterface.BUTTON_NEGATIVE, true);
                setButtonText(DialogInterface.BUTTON_POSITIVE, R.string.continue_connect);
                setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.VISIBLE);
                setButtonEnabled(DialogInterface.BUTTON_POSITIVE, true);
                setButtonClickListener(DialogInterface.BUTTON_POSITIVE, DialogButtonClickListener.instance);
                setButtonClickListener(DialogInterface.BUTTON_NEGATIVE, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                adjustLayoutHeight(false);
                // Runs after adjustLayoutHeight, which sets fixed heights; doing it first would
                // let those fixed values overwrite the wrap_content heights.
                if (Utils.isHugeFontScale(context)) {
                    ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
                    ViewGroup.LayoutParams conn = titleContainer.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    conn.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    titleLayout.setLayoutParams(layoutParams);
                    titleContainer.setLayoutParams(conn);
                }
                break;
            default:
                PcUtils.logDebug(TAG, "unknown reason");
                showUnknownFailure();
                break;
        }

        // Runs after every branch, including default, with startShowText as the target view.
        QRBContext qrbContext = new QRBContext(startShowText);
        NorviRiaHelper.getInstance().updateView(qrbContext, 2);
    }

    /**
     * 延迟显示软键盘
     */
    public void showSoftInputDelayed() {
        // Schedules nothing unless the form is visible and the dialog is showing; repeated calls
        // without removeCallbacks can queue several runs.
        if (isAuthCodeInputReady() && dialog != null && dialog.isShowing()) {
            handler.postDelayed(showSoftInputRunnable, SHOW_SOFTINPUT_DELAY_TIME);
        }
    }

    /**
     * 展示输入密码框
     *
     * @param type Hichain or user
     * @param wifiApName the name of device hichain connected
     */
    public void startAuthView(int type, String wifiApName) {
        if (!viewInitialized) {
            PcUtils.logWarning(TAG, "startAuthView: view is not initialized");
            return;
        }

        // The case is set before any view checks, so getCurrentDialogType reports AUTHCODE_PIN
        // even if a later step only logs.
        dialogCase = DialogCase.AUTHCODE_PIN;
        show();

        // 大字体下弹窗高度自适应，按钮横向排列
        if (context != null && dialog != null) {
            // Under huge fonts the window is left to size itself to its content, and a vertical
            // button stack is turned horizontal.
            if (Utils.isHugeFontScale(context)) {
                Window window = dialog.getWindow();
                if (window == null) {
                    PcUtils.logWarning("Utils", "startAuthViewForBigFont window is null , return");
                } else {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(attributes);
                    ViewParent parent = dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
                    if (parent instanceof LinearLayout) {
                        LinearLayout buttonPanel = (LinearLayout) parent;
                        PcUtils.logDebug("Utils", "handleDialogLayout Orientation =" + buttonPanel.getOrientation());
                        if (buttonPanel.getOrientation() == LinearLayout.VERTICAL) {
                            buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
                        }
                    }
                }
            }
        } else {
            PcUtils.logWarning("Utils", "startAuthViewForBigFont context or dialog is null , return");
        }
        titleContainer.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.wireless_projection_title));
        titleText.setVisibility(View.VISIBLE);
        deviceMessageText.setVisibility(View.VISIBLE);
        connectingLayout.setVisibility(View.GONE);
        startShowText.setVisibility(View.GONE);

        authCodeInputLayout.setVisibility(View.VISIBLE);
        PcUtils.logInfo(TAG, String.format(Locale.ROOT, "startAuthView %d", type));
        // The edit field is used without a null check in both branches, so the input layout must
        // always provide it.
        EditText authCoded = authCodeInputLayout.getAuthCodedEdit();
        // Type 2 takes a numeric masked code in non-password mode; type 1 inserts the device name
        // into the prompt and uses a visible-password text field in password mode.
        if (type == 2) {
            deviceMessageText.setText(getString(R.string.hisight_input_hichain_pin_code));
            authCoded.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            authCodeInputLayout.setPasswordMode(false);
        } else if (type == 1) {
            String remote = getString(R.string.hisight_input_user_pin_code);
            remote = String.format(Locale.ROOT, remote, wifiApName);
            deviceMessageText.setText(remote);

            authCoded.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            authCodeInputLayout.setPasswordMode(true);
        } else {
            // Any other type only logs; the form is still shown with the previous prompt and input
            // type.
            PcUtils.logError(TAG, String.format(Locale.ROOT, "ERROR : showHiSightAuthCode in, but type is %d", type));
        }

        // Called with true for the taller title; it hides the device message, so the next line
        // shows it again.
        adjustLayoutHeight(true);
        deviceMessageText.setVisibility(View.VISIBLE);
        // Clearing the code makes the input listener report unfinished, which matches OK being
        // disabled below.
        authCodeInputLayout.clearAuthCode();
        // Removing first keeps only one delayed keyboard request pending when the form is shown
        // again.
        handler.removeCallbacks(showSoftInputRunnable);

        // 延迟展示键盘
        handler.postDelayed(showSoftInputRunnable, SHOW_SOFTINPUT_DELAY_TIME);
        setButtonVisibility(DialogInterface.BUTTON_POSITIVE, View.VISIBLE);
        setButtonText(DialogInterface.BUTTON_POSITIVE, android.R.string.ok);
        setButtonText(DialogInterface.BUTTON_NEGATIVE, android.R.string.cancel);
        // OK stays disabled until the input listener reports a finished code.
        setButtonEnabled(DialogInterface.BUTTON_POSITIVE, false);

        if (dialog.getWindow() != null) {
            // FLAG_SECURE blocks screenshots and insecure displays while a code is on screen;
            // clearSecureFlag removes it on dismiss or when the form is hidden.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Called after the form is made visible and the connecting layout hidden, because
        // setPinDialogLandscape checks exactly that state.
        setPinDialogLandscape();
        // Replaces any earlier dismiss listener each time the form is shown.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearSecureFlag();
                if (scrollView != null) {
                    scrollView.scrollTo(0, 0);
                }

                // The landscape flag is undone only when the form is still visible at dismiss
                // time; hideSoftInputAndAuthCodeInput hides it without doing so.
                if (Utils.isVisible(authCodeInputLayout)) {
                    clearPinDialogLandscape();
                }
            }
        });

        NorviRiaHelper.getInstance().clearQrbObject();
    }

    /**
     * Process the Enter surface of dialog
     *
     * @param deviceData ProjectionDeviceData
     */
    public void commitAuthCode(ProjectionDeviceData deviceData) {
        if (deviceData == null) {
            PcUtils.logWarning(TAG, "commitAuthCode: deviceData is null");
            return;
        }

        if (authCodeInputLayout == null) {
            PcUtils.logWarning(TAG, "commitAuthCode: mAuthCodeInputLayout is null");
            return;
        }
        // The code is read before hideSoftInputAndAuthCodeInput hides the form, and the stored
        // info is what is later handed off through the WirelessProjectionUtils singleton.
        String authcode = authCodeInputLayout.getAuthCode();
        AuthenticationInfo authenticationInfo = new AuthenticationInfo(1, authcode);

        // 保存鉴权信息
        WirelessProjectionUtils.getInstance().setAuthenticationInfo(authenticationInfo);

        ReportUtils.reportAuthCodeResult(context, deviceData, "confirm", 77);
        hideSoftInputAndAuthCodeInput();
        // Going back to the connecting view also sets dialogCase to CONNECTING and hides the
        // positive button.
        showConnectionCastDialog(getString(R.string.hisight_connecting_note_new), deviceData);
    }

    /**
     * connecting界面中方案进度改变时，正文也随之改变
     *
     * @param stringId String ID
     */
    public void changeShowingMessage(int stringId) {
        // currentMessage is updated before the null check, so getConnectingMessage reflects the
        // change even when the text view is missing.
        String message = getString(stringId);
        currentMessage = message;
        if (connectingText == null) {
            PcUtils.logWarning(TAG, "changeShowingMessage: mConnectingText is null");
            return;
        }

        connectingText.setText(message);
    }

    /**
     * 退出pin码横屏状态时，清除窗口flag并调整弹窗位置
     */
    public void clearPinDialogLandscape() {
        if (context == null || dialog == null) {
            PcUtils.logWarning(TAG, "clearPinDialogLandscape: context or dialog is null");
            return;
        }

        // Only undoes what setPinDialogLandscape set; when the flag is false nothing changes.
        if (pinDialogLandscape) {
            Window window = dialog.getWindow();
            if (window == null) {
                PcUtils.logWarning(TAG, "clearPinDialogLandscape window is null");
                return;
            }

            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams lp = window.getAttributes();

            // 弹窗纵向位置偏移固定距离
            int moveUp = lp.y + (int) (PIN_DIALOG_LANDSCAPE_MOVE * context.getResources().getDisplayMetrics().density);
            lp.y = moveUp;
            window.setAttributes(lp);
            pinDialogLandscape = false;
        }
    }

    /**
     * dismiss this dialog
     */
    public void dismiss() {
        if (dialog == null) {
            PcUtils.logInfo(TAG, "dismiss: dialog is null");
            return;
        }

        // Safe to call when already hidden; the dismiss listener set by startAuthView runs only
        // when a real dismiss happens.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * get the AuthCode of edit
     *
     * @return String
     */
    public String getAuthCode() {
        if (authCodeInputLayout == null) {
            PcUtils.logWarning(TAG, "getAuthCode: mAuthCodeInputLayout is null");
            // Returns an empty string instead of null when the input was never inflated.
            return "";
        }

        return authCodeInputLayout.getAuthCode();
    }

    /**
     * get the current dialog case
     *
     * @return DialogCase
     */
    public DialogCase getCurrentDialogType() {
        return dialogCase;
    }

    /**
     * get the current focus view
     *
     * @return View
     */
    public View getCurrentFocusView() {
        // Returns null before the dialog exists or when nothing in its window has focus.
        return dialog != null ? dialog.getCurrentFocus() : null;
    }

    /**
     * get the connecting message of dialog
     *
     * @return String
     */
    public String getConnectingMessage() {
        return currentMessage;
    }

    public boolean isAuthCodeInputReady() {
        // Readiness means only that the form is visible; it says nothing about whether a code has
        // been entered.
        return Utils.isVisible(authCodeInputLayout);
    }

    /**
     * set the current dialog case
     *
     * @param currentCase DialogCase
     */
    public void setCurrentDialogType(DialogCase currentCase) {
        // Lets callers override the recorded case without changing any view.
        this.dialogCase = currentCase;
    }

    /**
     * setting the key listener
     *
     * @param listener OnKeyListener
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        if (dialog == null) {
            PcUtils.logInfo(TAG, "setOnKeyListener: dialog is null");
            return;
        }

        // Replaces any key listener set earlier; only one is kept.
        dialog.setOnKeyListener(listener);
    }

    public boolean isConnectingLayoutShown() {
        // True while the connecting view is up, since the failure and auth-code views both hide
        // this layout.
        return Utils.isVisible(connectingLayout);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * 获取焦点
     */
    public void requestAuthCodeFocus() {
        // Does nothing if the form or its edit field is missing; it is also called from the
        // delayed keyboard runnable.
        if (authCodeInputLayout != null && authCodeInputLayout.getAuthCodedEdit() != null) {
            authCodeInputLayout.getAuthCodedEdit().requestFocus();
        }
    }
}

/*
 * Shows a bubble tip in its own window above an open dialog, pointing at the dialog's positive
 * button. show adds the tip view through the window manager and registers a layout listener on
 * that button. Once the button is laid out, the listener sets the arrow offset and moves the tip
 * above the button, at the right edge of the device list area. A secure setting records whether
 * the tip was shown, and touching the tip dismisses it.
 */
package com.huawei.filemanager.desktopinstruction.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.huawei.desktop.explorer.R;
import com.huawei.projection.player.DeviceListActivity;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.utils.PcUtils;

/**
 * 提示弹窗
 *
 * @hide
 */
public class ProjectionTipsPopup {
    private static final String TAG = "q";

    private static final String SETTINGS_PROJECTION_CAPSULE_TIPS_SHOWN_STATE = "projection_capsule_tips_shown_state";

    private HwBubbleLayout bubbleLayout;

    private Context context;

    private WindowManager windowManager = null;

    private WindowManager.LayoutParams tipsParams;

    /**
     * Set just before the view is added and cleared on removal; it gates removeView and
     * updateViewLayout.
     */
    private boolean tipsShowing = false;;

    View tipsView = null;

    public ProjectionTipsPopup(Context context) {
        this.context = context;
        if (context != null) {
            windowManager = context.getSystemService(WindowManager.class);
        }
    }

    static void positionArrow(ProjectionTipsPopup tips, AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        if (!dialog.isShowing()) {
            return;
        }
        View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        int int32Value = tips.context.getResources().getDimensionPixelSize(R.dimen.title_left_right_padding);
        // Arrow offset is the tip width minus half the button width minus the side padding; for
        // example, 600 − 200/2 − 24 = 476.
        int xGap = tips.tipsView.getMeasuredWidth() - button.getMeasuredWidth() / 2 - int32Value;
        tips.bubbleLayout.setArrowPosition(xGap);
    }

    static void positionTips(ProjectionTipsPopup tips, AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        if (!dialog.isShowing()) {
            return;
        }
        View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        int yGap;
        int xGap;
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        // The button's y is copied out before the same array is reused for the device list
        // location.
        int btnY = location[1];
        View devicelistParent = dialog.getWindow().getDecorView().findViewById(R.id.devicelist_parent);
        devicelistParent.getLocationOnScreen(location);
        int parentX = location[0];
        int measuredWidth = tips.tipsView.getMeasuredWidth();
        int measuredHeight = tips.tipsView.getMeasuredHeight();
        int int32Value = tips.context.getResources().getDimensionPixelSize(R.dimen.title_left_right_padding);
        int padding_m = tips.context.getResources()
                .getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.padding_m);
        // The tip's right edge sits the side padding inside the device list's right edge; for
        // example, x 100, width 800, tip 600 and padding 24 give x = 276.
        xGap = parentX + devicelistParent.getMeasuredWidth() - measuredWidth - int32Value;
        // The tip's bottom sits padding_m plus the side padding above the button's top.
        yGap = btnY - measuredHeight - padding_m - int32Value;
        tips.tipsParams.x = xGap;
        tips.tipsParams.y = yGap;
        // Coordinates are stored even when the tip is hidden, but the window is only moved while
        // it is showing and attached.
        if (!tips.tipsShowing || !tips.tipsView.isAttachedToWindow()) {
            return;
        }
        tips.windowManager.updateViewLayout(tips.tipsView, tips.tipsParams);
    }

    /**
     * 退出
     *
     * @param isManual
     * @hide
     */
    public void dismiss(boolean isManual) {
        if (windowManager == null || context == null) {
            PcUtils.logError(TAG, "mWindowManager is null");
            return;
        }
        PcUtils.logInfo(TAG, "dismiss isManual=" + isManual + ",isTipsShowing =" + tipsShowing);
        // The view is hidden even if it was never added; removal and everything after run only
        // while it is showing.
        tipsView.setVisibility(View.GONE);
        if (!tipsShowing) {
            return;
        }
        windowManager.removeView(tipsView);
        tipsShowing = false;
        if(context instanceof DeviceListActivity){
            ((DeviceListActivity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // A manual dismissal, such as a touch on the tip, keeps the shown state at 1; any other
        // dismissal resets it to 0.
        if (isManual) {
            return;
        }
        Settings.Secure.putInt(context.getContentResolver(), SETTINGS_PROJECTION_CAPSULE_TIPS_SHOWN_STATE, 0);
    }

    /**
     * onTouch
     *
     * @param tipView tipView
     * @param event event
     * @return false
     */
    public boolean onTipTouch(View tipView, MotionEvent event) {
        PcUtils.logDebug(TAG, "dismiss action =" );
        dismiss(true);
        return false;
    }

    /**
     * 显示
     *
     * @param dialog dialog
     * @hide
     */
    public void show(final AlertDialog dialog) {
        if (context == null || dialog == null || windowManager == null) {
            PcUtils.logError(TAG, "show::mContentView or mContext is null");
            return;
        }
        // tipsView is never cleared, so only the first call per instance shows a tip, even after
        // dismiss.
        if (tipsView != null) {
            return;
        }
        PcUtils.logDebug(TAG, "show tips view");
        if (!dialog.isShowing() || windowManager == null) {
            PcUtils.logError(TAG, "initPopWindow::dialog or mWindowManager is null");
            return;
        } else {
            tipsView = LayoutInflater.from(context).inflate(R.layout.devicelist_tips, null);
            bubbleLayout = tipsView.findViewById(R.id.pop_devicelist_tips);
            tipsParams = new WindowManager.LayoutParams();
            tipsParams.format = PixelFormat.TRANSPARENT;
            // Top-left gravity makes the x and y later set by positionTips offsets from the
            // top-left corner; both stay 0 until the listener runs.
            tipsParams.gravity = Gravity.TOP | Gravity.LEFT;
            tipsParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            tipsParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            PcUtils.logDebug(TAG, "initPopWindow isTipsShowing true");
            tipsShowing = true;
            windowManager.addView(tipsView, tipsParams);
            Settings.Secure.putInt(context.getContentResolver(), SETTINGS_PROJECTION_CAPSULE_TIPS_SHOWN_STATE, 1);
        }
        tipsView.setOnTouchListener(this::onTipTouch);

        View dialogButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Positioning waits for the button's layout because it needs measured sizes and on-screen
        // locations.
        dialogButton.getViewTreeObserver().addOnGlobalLayoutListener(new DialogLayoutListener(this, dialog));
        // Re-applying the dialog window's own attributes asks the window manager to lay the dialog
        // out again.
        windowManager.updateViewLayout(dialog.getWindow().getDecorView(),
                dialog.getWindow().getAttributes());
    }
}

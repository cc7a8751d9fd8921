package androidx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.airsharing.util.UtilMethod;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PcUtils;

import java.util.Optional;

import task.executor.TaskExecutor;

/**
 * The app's own merged static helper (not the AndroidX class): safe activity start, a safe
 * parcelable extra, font-scale view helpers and display-type helpers.
 */
public final class CommonUtils {
    private static final String TAG = "CommonUtils";

    private CommonUtils() {
    }

    /**
     * Starts an activity, logging instead of throwing when it cannot be started.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        startActivitySafely(context, intent, null);
    }

    /**
     * Starts an activity with options, logging instead of throwing when it cannot be started.
     */
    public static void startActivitySafely(Context context, Intent intent, Bundle options) {
        try {
            context.startActivity(intent, options);
        } catch (ActivityNotFoundException | SecurityException e) {
            PcUtils.logError(TAG, "startActivity failed: " + e.getClass().getSimpleName());
        }
    }

    public static Optional<Parcelable> getParcelableExtra(Intent intent, String name) {
        return Optional.ofNullable(UtilMethod.getParcelableExtra(intent, name, null));
    }

    /**
     * Display type (hidden Display.getType), 0 (unknown) for no display.
     */
    public static int getDisplayType(Display display) {
        return display == null ? Display.TYPE_UNKNOWN : display.getType();
    }

    /**
     * Whether a display of this type and name is a wired (HDMI/DP) external display.
     */
    public static boolean isHdmiDisplay(int type, String name) {
        PcUtils.logDebug(TAG, "isHdmiDisplay name: " + name + ", type: " + type);
        return type == Display.TYPE_EXTERNAL;
    }

    /**
     * Whether the projection goes to a wired (HDMI/DP) display.
     */
    public static boolean isWiredProjection(Context context) {
        if (context == null) {
            PcUtils.logError(TAG, "isHdmiDisplay: context is null.");
            return false;
        }
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display[] displays = displayManager == null ? null : displayManager.getDisplays();
        if (displays == null) {
            return false;
        }
        for (Display display : displays) {
            if (display.getDisplayId() != Display.DEFAULT_DISPLAY && isHdmiDisplay(getDisplayType(display), display.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the same text on the normal and the big-font view.
     */
    public static void setTexts(String text, TextView normal, TextView bigFont) {
        if (normal != null) {
            normal.setText(text);
        }
        if (bigFont != null) {
            bigFont.setText(text);
        }
    }

    /**
     * Gives the visibility to the view that fits the font scale and hides the other.
     */
    public static void setFontScaleVisibility(int visibility, Context context, View normal, View bigFont) {
        boolean isHuge = Utils.isHugeFontScale(context);
        setVisibility(isHuge ? bigFont : normal, visibility);
        setVisibility(isHuge ? normal : bigFont, View.GONE);
    }

    /**
     * Shows the title container that fits the font scale.
     */
    public static void showTitle(Context context, View titleBar, View titleBigFont) {
        setFontScaleVisibility(View.VISIBLE, context, titleBar, titleBigFont);
    }

    /**
     * Huge font: the title layout takes the height of its content.
     */
    public static void wrapTitleHeight(Context context, View titleLayout) {
        if (titleLayout == null || !Utils.isHugeFontScale(context)) {
            return;
        }
        ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleLayout.setLayoutParams(params);
        }
    }

    /**
     * Huge font: the dialog window wraps its content and the buttons sit side by side.
     */
    public static void setHeightBigFont(AlertDialog dialog) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            PcUtils.logWarning("DeviceListTools", "setHeightBigFont window is null");
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ViewParent parent = button == null ? null : button.getParent();
        if (parent instanceof LinearLayout && ((LinearLayout) parent).getOrientation() == LinearLayout.VERTICAL) {
            ((LinearLayout) parent).setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Hides the soft keyboard of the dialog: drops the pending show, clears FLAG_SECURE.
     */
    public static void hideSoftInput(Activity activity, Runnable showSoftInput, AlertDialog dialog) {
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(showSoftInput);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        View focusView = dialog == null ? null : dialog.getCurrentFocus();
        if (imm != null && focusView != null && focusView.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}

/*
 * Builds a notice dialog once, in the constructor: a themed layout holding the privacy statement,
 * plus a cancel button and an agree button. Callers then attach callbacks for the two buttons and
 * for the back or escape key. The real button handlers are attached only inside show(), because
 * AlertDialog buttons exist only once the dialog is shown. The handlers read the callback fields
 * at click time, so the setters work whether they are called before or after show(). When a
 * callback is missing, its handler logs an error and dismisses the dialog instead.
 */
package com.huawei.projection.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PcUtils;

/**
 * Display notice dialog.
 */
public class NoticeDialog {
    /**
     * Notice dialog
     */
    private AlertDialog dialog;

    /**
     * Builder for the dialog
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * Regular UI for the dialog to display
     */
    private View contentView;

    /**
     * Context used to build the dialog
     */
    private Context context;

    /**
     * Gets a top padding equal to the page-margin dimension when the font scale is large.
     */
    private ScrollView scrollView;
    /**
     * Callback for when positive button is clicked
     */
    private NoticeCallback positiveListener;

    /**
     * Callback for when negative button is clicked
     */
    private NoticeCallback negativeListener;

    /**
     * Callback for when return key clicked
     */
    private NoticeCallback keyListener;

    /**
     * Constructor
     *
     * @param context context
     */
    public NoticeDialog(Context context) {
        this.context = context;
        // getIdentifier returns 0 when this style is not present, and a theme of 0 makes the
        // builder use the context's default alert dialog theme.
        int style = context.getResources().getIdentifier(
            "androidhwext:style/Theme.Emui.Dialog.Alert", null, null);
        dialogBuilder = new AlertDialog.Builder(context, style);
        // The layout is inflated through a NoticeTheme wrapper, so its views take that style apart
        // from the dialog theme. The parent is null because setView attaches it.
        contentView = LayoutInflater.from(
            new ContextThemeWrapper(context, R.style.NoticeTheme)).inflate(
            R.layout.notice_dialog, null);
        dialogBuilder.setView(contentView);
        TextView noticeTextView = contentView.findViewById(
            R.id.notice_content);
        TextView logoTextView = contentView.findViewById(
            R.id.logo_content);
        scrollView = contentView.findViewById(R.id.scroll_view);
        // Both large-font branches key off the same check: this one adds the top padding, and the
        // later one replaces the layout's text sizes with 10sp and 18sp.
        if(Utils.isLargeFontScale(context)){
            scrollView.setPadding(0,context.getResources()
                .getDimensionPixelSize(R.dimen.pc_page_margin),0,0);
        }
        noticeTextView.setText(Utils.buildPrivacyStatement(context, true));
        if(Utils.isLargeFontScale(context)){
            noticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            logoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        }
        // setMovementMethod makes the TextView focusable and clickable as a side effect, so the
        // three calls below must come after it. Link spans in the statement still respond to taps
        // through the movement method.
        noticeTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Keep the notice text from taking focus or reacting to clicks
        noticeTextView.setFocusable(false);
        noticeTextView.setClickable(false);
        noticeTextView.setLongClickable(false);
        // Both buttons get null listeners here; show() replaces them with PositiveClickListener
        // and NegativeClickListener.
        dialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        dialogBuilder.setPositiveButton(
                context.getResources().getString(R.string.button_mira_reconnect_agree), null);
        dialog = dialogBuilder.create();
        // The window type must be set before show(); a system alert window is layered above
        // ordinary application windows.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Touches outside do not close it, so it closes only through the buttons, the key handler
        // or dismiss().
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Close the dialog
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Open the dialog with listeners
     */
    public void show() {
        // show() must run before getButton, which returns null while the dialog is not shown.
        // Setting the button's own OnClickListener replaces AlertDialog's dismiss-on-click, so a
        // click leaves the dialog open unless the callback closes it. Each call installs new
        // listener objects.
        if (dialog != null) {
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new PositiveClickListener());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                new NegativeClickListener());
            dialog.setOnKeyListener(new KeyClickListener());
        }
    }

    /**
     * Set the listener when return key clicked
     *
     * @param noticeCallback callback to set
     */
    public void setKeyClickListener(NoticeCallback noticeCallback) {
        // A null argument is ignored, so a callback already set cannot be cleared through this
        // setter.
        if (noticeCallback != null) {
            this.keyListener = noticeCallback;
        }
    }

    /**
     * Set listener when negative button clicked
     *
     * @param noticeCallback callback to set
     */
    public void setNegativeClickListener(NoticeCallback noticeCallback) {
        if (noticeCallback != null) {
            this.negativeListener = noticeCallback;
        }
    }

    /**
     * Set listener when dialog dismissed
     *
     * @param onDismissListener listener to set
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        // The dismiss listener fires on every dismissal path, including the fallback dismissals
        // done by the handlers below.
        if (onDismissListener != null && dialog != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    /**
     * Set listener when positive button clicked
     *
     * @param noticeCallback callback to set
     */
    public void setPositiveClickListener(NoticeCallback noticeCallback) {
        if (noticeCallback != null) {
            this.positiveListener = noticeCallback;
        }
    }

    /**
     * Callback for the dialog's buttons and return key
     */
    public interface NoticeCallback {
        /**
         * Called when the button or return key is clicked
         */
        void onConfirmed();
    }

    /**
     * Runs positiveListener if one is set; otherwise it logs and closes the dialog.
     */
    private class PositiveClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (positiveListener != null) {
                positiveListener.onConfirmed();
            } else {
                PcUtils.logError("NoticeDialog", "clickPositiveListenerInterface" +
                    " didn't enter correctly");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    private class NegativeClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (negativeListener != null) {
                negativeListener.onConfirmed();
            } else {
                PcUtils.logError("NoticeDialog", "clickNegativeListenerInterface" +
                    " didn't enter correctly");
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    private class KeyClickListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            // With a key callback set, only back and escape are consumed and passed to the
            // callback.
            if (keyListener != null
                    && (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_ESCAPE)) {
                keyListener.onConfirmed();
                return true;
            }
            // With no key callback, any key event, not only back, dismisses the dialog and is
            // consumed. With a callback set, other keys return false and get default handling.
            if (keyListener == null) {
                PcUtils.logError("NoticeDialog", "clickKeyListenerInterface " +
                    "didn't enter correctly");
                if (dialog != null) {
                    dialog.dismiss();
                    return true;
                }
            }
            return false;
        }
    }
}

/*
 * Drives the privacy protection toggle row. The switch starts checked when the secure setting
 * multi_display_privacy_mode_state is "true", and its change listener is attached only after that.
 * Turning the switch on enables protection at once. Turning it off disables protection directly
 * when multi_display_privacy_mode_tip is "true"; otherwise a confirmation dialog appears, where OK
 * keeps protection off and Cancel puts it back on. remindChecked is shared between the dialog's
 * checkbox and the tip state saved by either button, and each outcome is reported through
 * ReportUtils.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.capture.PrivacyProtectionManager;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.projectionpanel.ControlPanelService;
import com.huawei.filemanager.projectionpanel.PanelActionAdapter;
import com.huawei.filemanager.projectionpanel.PanelItem;
import com.huawei.utils.ImageAnimationUtils;
import com.huawei.utils.PcUtils;
import com.huawei.utils.ReportUtils;

import java.util.Locale;
import java.util.Objects;

public class PrivacyProtectionViewHolder extends ProjectionViewHolder {

    private ImageView iconView;

    private TextView titleView;

    private Switch privacySwitch;

    private OnItemClickListener listener;

    private Context context;

    /**
     * The most recently created confirmation dialog; refreshDialog works on this reference.
     */
    private AlertDialog dialog;

    /**
     * Kept across dialog instances, so a recreated dialog shows the same checkbox state.
     */
    private boolean remindChecked = false;

    public PrivacyProtectionViewHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView);
        if (PcUtils.anyNull("PrivacyProtectionViewHolder", context, itemView)) {
            PcUtils.logError("PrivacyProtectionViewHolder", "construct param is null.");
            return;
        }
        this.context = context;
        this.listener = listener;
        iconView = itemView.findViewById(android.R.id.icon);
        titleView = itemView.findViewById(android.R.id.text2);

        privacySwitch = itemView.findViewById(R.id.switch_button);
        // Clicks go to onClick, which reports the item to the activity; state changes go
        // separately to onPrivacySwitchChanged.
        privacySwitch.setOnClickListener(this);
        String privacyEnable = Settings.Secure.getString(context.getContentResolver(),
            "multi_display_privacy_mode_state");
        if ("true".equals(privacyEnable)) {
            privacySwitch.setChecked(true);
        }
        // Attached after the saved state is restored, so restoring it neither enables protection
        // nor reports an event.
        privacySwitch.setOnCheckedChangeListener(this::onPrivacySwitchChanged);
    }

    /**
     * Builds the dialog but does not show it; callers set its window type and show it.
     */
    private AlertDialog createDialog() {
        // Themes are looked up by name, and getIdentifier returns 0 when a name is not found. The
        // base theme is applied to context itself, not just to the wrapper.
        int styleId = context.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
        context.setTheme(styleId);
        int themeId = context.getResources().getIdentifier("androidhwext:style/Theme.Emui.Dialog.Alert", null,
            null);
        ContextThemeWrapper cw = new ContextThemeWrapper(context, themeId);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw, themeId);
        View view;
        // Tablets get their own dialog layout.
        if (Utils.isTablet()) {
            view = View.inflate(context, R.layout.privacy_dialog_pad, null);
        } else {
            view = View.inflate(context, R.layout.privacy_dialog, null);
        }
        builder.setView(view);
        if (view != null) {
            CheckBox checkBox = view.findViewById(R.id.protect_checkbox);
            checkBox.setChecked(remindChecked);
            // Each toggle updates the shared field, which either dialog button later saves as the
            // tip state.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> remindChecked = isChecked);
            ImageView privacyView = view.findViewById(R.id.privacyimg);
            ImageAnimationUtils.setImageByDeviceType(privacyView, R.drawable.img_tv_privacy_protection_zdp,
                R.drawable.img_tv_privacy_protection, R.drawable.img_tv_privacy_protection_pad);

            TextView textView = view.findViewById(R.id.tv_privacy_protection_title);
            if (textView != null && context != null) {
                // Posted so setTextPadding sees the title's laid-out width.
                textView.post(() -> setTextPadding(textView));
            } else {
                PcUtils.logWarning("PrivacyProtectionViewHolder",
                    "setTextPadding: textView or mContext is null");
            }
        }
        builder.setPositiveButton(R.string.uibc_ok, (dialog, which) -> {
            PcUtils.logInfo("PrivacyProtectionViewHolder", "AlertDialog click ok, so close privacy mode");
            PrivacyProtectionManager.getInstance().saveTipState(context, remindChecked);
            if (privacySwitch != null) {
                // If the switch is already unchecked, setChecked(false) fires no change event, so
                // onPrivacySwitchChanged does not run again.
                privacySwitch.setChecked(false);
            }
            PrivacyProtectionManager.getInstance().enablePrivacyProtection(false, context);
            reportAction("cancel");
            reportActionWithRemind("off", remindChecked);
        });
        builder.setNegativeButton(R.string.multiscreen_collaboration_protect_cancel, (dialog, which) -> {
            PcUtils.logInfo("PrivacyProtectionViewHolder", "AlertDialog click cancel, so open privacy mode");
            if (privacySwitch != null) {
                // The listener is detached while the switch is rechecked. Otherwise
                // onPrivacySwitchChanged would run, enabling protection and reporting "on" a
                // second time.
                privacySwitch.setOnCheckedChangeListener(null);
                privacySwitch.setChecked(true);
                privacySwitch.setOnCheckedChangeListener(this::onPrivacySwitchChanged);
            }
            PrivacyProtectionManager.getInstance().enablePrivacyProtection(true, context);
            PrivacyProtectionManager.getInstance().saveTipState(context, remindChecked);
            reportAction("on");
            reportActionWithRemind("on", remindChecked);
        });
        return builder.create();
    }

    private void reportActionWithRemind(String action, boolean remind) {
        // For example, action "off" with remind true gives {action:off,remind:1}.
        String fail = String.format(
            Locale.ROOT, "{action:%s,remind:%d}", action, remind ? 1 : 0);
        ReportUtils.reportEvent(context, 72, fail);
    }

    private void reportAction(String action) {
        // For example, "on" gives {action:on}.
        String fail = String.format(
            Locale.ROOT, "{action:%s}", action);
        ReportUtils.reportEvent(context, 71, fail);
    }

    @Override
    public void bindHolder(PanelItem controlPanelOptionItem) {
        if (controlPanelOptionItem == null) {
            PcUtils.logError("PrivacyProtectionViewHolder", "bindHolder controlPanelOptionItem is null.");
            return;
        }
        iconView.setImageResource(controlPanelOptionItem.getSize());
        // getPosition is used as a string resource id here.
        titleView.setText(context.getResources().getString(controlPanelOptionItem.getPosition()));
        // Only a ControlPanelService context gets a listener, and a new one is passed on each
        // bind.
        if (context instanceof ControlPanelService) {
            ((ControlPanelService) context).setDialogListener(new PrivacyProtectionDialogListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = getAdapterPosition();
            ((PanelActionAdapter) listener).activity.onProjectionItemClick(v, position);
        }
    }

    /**
     * on privacy switch changed
     *
     * @param buttonView Switch component
     * @param isChecked checked is true, unchecked is false
     */
    public void onPrivacySwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the switch enables protection without any dialog.
        if (isChecked) {
            PrivacyProtectionManager.getInstance().enablePrivacyProtection(true, context);
            reportAction("on");
        } else {
            PrivacyProtectionManager manager = PrivacyProtectionManager.getInstance();
            Objects.requireNonNull(manager);
            // Whether the user chose not to be reminded again
            boolean tipChecked;
            if (context == null) {
                PcUtils.logError("PrivacyProtectionManager", "setCheckBoxState context is null, so return.");
                tipChecked = false;
            } else {
                // Any value other than "true", including a missing setting, leads to the dialog.
                tipChecked = "true".equals(Settings.Secure.getString(context.getContentResolver(),
                    "multi_display_privacy_mode_tip"));
            }
            if (!tipChecked) {
                // A new dialog is built on every uncheck and replaces the reference held in
                // dialog.
                dialog = createDialog();
                dialog.setCanceledOnTouchOutside(false);
                if (dialog != null && !dialog.isShowing()) {
                    Window window = dialog.getWindow();
                    // The window type is set before show(), while the window has not yet been
                    // added.
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
                    PcUtils.logInfo("PrivacyProtectionViewHolder", "onClick show dialog.");
                    dialog.show();
                }
            } else {
                PrivacyProtectionManager.getInstance().enablePrivacyProtection(false, context);
                reportAction("off");
            }
        }
    }

    /**
     * Dismiss the showing dialog and, if requested, show a newly created one
     *
     * @param refresh boolean
     */
    public void refreshDialog(boolean refresh) {
        // Does nothing unless a dialog is showing, and refresh false only dismisses it. A
        // recreated dialog reads remindChecked, so the checkbox state carries over.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (refresh) {
                dialog = createDialog();
                dialog.setCanceledOnTouchOutside(false);
                Window window = dialog.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
                dialog.show();
            }
        }
    }

    /**
     * Set the spacing of the text view
     *
     * @param textView text view
     */
    public void setTextPadding(TextView textView) {
        if (textView == null || context == null) {
            PcUtils.logWarning("PrivacyProtectionViewHolder",
                "shouldSetTextPadding: textView or mContext is null");
            return;
        }

        Resources resources = context.getResources();
        // Text size in pixels, as returned by getTextSize.
        float mFontScale = textView.getTextSize();
        int size = Utils.DEFAULT_MODE;

        // Convert to sp unit
        int textSize;
        if (resources == null) {
            PcUtils.logWarning("Utils", "failed to px2sp: resources == null.");
            textSize = 0;
        } else {
            // Converts pixels to sp with rounding: 48 px at density 3 gives 16.5, truncated to 16.
            textSize = (int) (mFontScale / resources.getDisplayMetrics().density + 0.5F);
        }
        TextPaint paint = textView.getPaint();
        if (paint == null) {
            PcUtils.logWarning("PrivacyProtectionViewHolder", "shouldSetTextPadding: paint is null");
            return;
        }

        // If the text is wider than the text box, make the font size smaller
        int methodsNumber = -1;
        // Shrinks the text by 1 sp per pass while it is wider than the view, remeasuring with the
        // paint after each setTextSize. Starting from 16 sp, one pass reaches 15 and the loop
        // stops, so 15 sp is the smallest size it sets.
        while (textSize > 15) {
            int currentTotal = (int) paint.measureText(textView.getText().toString());
            if (currentTotal > textView.getWidth()) {
                textSize += methodsNumber;
                Resources mResource = this.context.getResources();
                // Converts sp back to pixels with scaledDensity; without resources, the sp value
                // is used as pixels.
                float scaledSize = mResource != null ? textSize * mResource.getDisplayMetrics().scaledDensity :
                    textSize;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
            } else {
                break;
            }
        }
        int mTotal = (int) paint.measureText(textView.getText().toString());
        // If the text is still too wide at the final size, 16 dp of padding is added above and
        // below; a title that fits keeps its padding.
        boolean shouldSetTextPadding = mTotal > textView.getWidth();

        // Judge whether the default spacing (16) is applied according to the minimum font size
        if (shouldSetTextPadding) {
            int resPadding = (int) Utils.dp2px(this.context.getResources(), 16.0F);
            textView.setPadding(0, resPadding, 0, resPadding);
        }
    }

}

/*
 * Writes the "don't show again" checkbox into the secure setting "is_show_app_mode_guide" each
 * time the user toggles it.
 */
package com.huawei.projection.ui;

import android.provider.Settings;
import android.widget.CompoundButton;

/**
 * CheckBox's check listener.
 */
public final class GuideCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Supplies the content resolver used for the settings write.
     */
    public final AppModeGuideActivity activity;

    public GuideCheckedListener(AppModeGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked: 1; Unchecked: 0
        if (isChecked) {
            // Each toggle overwrites the previous value, so the setting always holds the latest
            // checkbox state.
            Settings.Secure.putInt(
                activity.getContentResolver(), "is_show_app_mode_guide", 1);
        } else {
            Settings.Secure.putInt(
                activity.getContentResolver(), "is_show_app_mode_guide", 0);
        }
    }
}

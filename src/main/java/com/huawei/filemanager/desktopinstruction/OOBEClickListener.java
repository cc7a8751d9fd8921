/*
 * Handles a click in the OOBE activity. It records in secure settings that the guide has started,
 * then either opens the system UI ImitateActivity or, when touchpad support is off, finishes the
 * activity and removes its task.
 */
package com.huawei.filemanager.desktopinstruction;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.utils.PcUtils;

public final class OOBEClickListener implements View.OnClickListener {
    public final OOBEFragmentActivity activity;

    public OOBEClickListener(OOBEFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        OOBEFragmentActivity activity = this.activity;
        // A failed settings write is only logged, and the flow continues either way.
        if (!Settings.Secure.putInt(activity.getContentResolver(), "guide-started", 100)) {
            PcUtils.logError("OOBEFragmentActivity", "write data base error");
        }
        // The property defaults to true when unset, so the launch path is taken unless touchpad
        // support is set to false.
        if (SystemPropertiesEx.getBoolean("hw_pc_support_touchPad", true)) {
            Intent intent = new Intent();
            intent.setClassName("com.huawei.desktop.systemui", "com.huawei.systemui.mk.activity.ImitateActivity");
            // Launch failures are logged and swallowed, which leaves the OOBE activity open.
            try {
                activity.startActivityForResult(intent, 0);
            } catch (ActivityNotFoundException | SecurityException e) {
                PcUtils.logError("IntentUtils", "Activity NotFoundException or SecurityException");
            }
        } else {
            activity.finishAndRemoveTask();
        }
    }
}

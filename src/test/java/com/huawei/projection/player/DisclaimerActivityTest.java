package com.huawei.projection.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;

import disclaimer.util.DisclaimerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerActivityTest {
    @Test
    public void agreeingRecordsTheNoticeAndOpensThePicker() {
        Context app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, DisclaimerActivity.class)
                .putExtra("com.huawei.android.airsharing.DEVICE_SELECTOR_CALLER", "com.example.caller");
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class, start).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.logo_content)).getText().toString());
        assertFalse(DisclaimerUtils.isAgreeDisclaimer(app));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DisclaimerUtils.isAgreeDisclaimer(app));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.example.caller", next.getStringExtra("com.huawei.android.airsharing.DEVICE_SELECTOR_CALLER"));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}

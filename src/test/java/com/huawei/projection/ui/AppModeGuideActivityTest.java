package com.huawei.projection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppModeGuideActivityTest {
    @Test
    public void doNotShowAgainWritesItsSetting() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        AppModeGuideActivity guide = Robolectric.buildActivity(AppModeGuideActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text_app_mode_content)).getText().toString()
                .startsWith("This app is projected on its own."));
        CheckBox noMore = dialog.findViewById(R.id.checkbox_not_tips_next);
        noMore.performClick();
        assertEquals(1, Settings.Secure.getInt(resolver, "is_show_app_mode_guide", 0));
        noMore.performClick();
        assertEquals(0, Settings.Secure.getInt(resolver, "is_show_app_mode_guide", 1));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(guide.isFinishing());
    }
}

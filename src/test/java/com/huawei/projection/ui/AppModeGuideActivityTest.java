package com.huawei.projection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import app.capture.ShadowTaskManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.Start;
import com.huawei.filemanager.projectionpanel.AppCastWindowActivity;
import com.huawei.filemanager.projectionpanel.ControlPanelService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTaskManager.class)
public class AppModeGuideActivityTest {
    @Test
    public void freeformBallOpensTheGuideWhoseCheckboxWritesItsSetting() throws Exception {
        ShadowSystemProperties.override("hw_mc.multiscreen.appmirror_enable", "true");
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The service's first start casts the app on top, in the cast window it opens.
        ShadowTaskManager.runOnTop(7, "com.example.video", "Video");
        Robolectric.buildService(ControlPanelService.class).create().startCommand(0, 1);
        AppCastWindowActivity window = Robolectric.buildActivity(AppCastWindowActivity.class, nextStarted(app))
                .setup().get();
        Start.handSurface(window);
        shadowOf(Looper.getMainLooper()).idle();

        // The system reports the freeform ball added for the cast window's task.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.taskId = window.getTaskId();
        Bundle ball = new Bundle();
        ball.putParcelableArrayList("taskInfos", new ArrayList<>(List.of(task)));
        ball.putString("state", "add");
        Map<IHwActivityNotifierEx, String> notifiers = ReflectionHelpers.getStaticField(ActivityManagerEx.class, "NOTIFIERS");
        notifiers.forEach((notifier, reason) -> {
            if ("freeformBallLifeState".equals(reason)) {
                notifier.call(ball);
            }
        });
        Intent opened = nextStarted(app);
        assertEquals(AppModeGuideActivity.class.getName(), opened.getComponent().getClassName());
        AppModeGuideActivity guide = Robolectric.buildActivity(AppModeGuideActivity.class, opened).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Projecting Video", ((TextView) dialog.findViewById(R.id.text_app_mode_title)).getText().toString());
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

    /**
     * The service works on its own threads; waits up to 3 s for the activity it starts.
     */
    private static Intent nextStarted(Application app) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            Start.idleAll(0);
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(next == null ? 20 : 0);
        }
        return next;
    }
}

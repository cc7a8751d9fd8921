package com.huawei.filemanager.projectionpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.Display;
import android.widget.CheckBox;
import android.widget.Switch;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.capture.AppCastManager;

import com.android.surfaceflinger.SurfaceFlinger;
import com.huawei.android.hardware.display.DisplayManagerEx;
import com.huawei.desktop.explorer.R;
import com.huawei.utils.ControlPanelUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelActivityTest {
    private static final String SWITCH_MODE = "com.android.server.pc.action.SWITCH_MODE";

    private final Application app = RuntimeEnvironment.getApplication();

    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void setUp() {
        ShadowSystemProperties.override("hw_mc.multiscreen.appmirror_enable", "true");
    }

    @Test
    public void eachOptionRowLeadsOnStopToItsOperation() {
        // mirroring: desktop mode switches at once and clears the privacy mask when the panel stops
        Settings.Secure.putString(resolver, "multi_display_privacy_projection_mode", "true");
        ActivityController<ControlPanelActivity> panel = open(R.id.touch_pc_mode_item_view);
        assertEquals(1, Settings.Secure.getInt(resolver, "switch_to_pc", 0));
        assertEquals(SWITCH_MODE, lastBroadcast());
        panel.pause().stop();
        assertEquals("false", Settings.Secure.getString(resolver, "multi_display_privacy_projection_mode"));

        // the disconnect button reaches the service once the panel stops
        List<Intent> disconnects = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                disconnects.add(intent);
            }
        }, new IntentFilter("com.huawei.desktop.explorer.action.DISCONNECT_FROM_SERVICE"));
        panel = open(R.id.disconnect_projection);
        assertTrue(disconnects.isEmpty());
        panel.pause().stop();
        ShadowLooper.idleMainLooper();
        assertEquals(1, disconnects.size());

        // app cast: "back to mirroring" stops it
        AppCastManager.getInstance(app).startAppMode();
        assertTrue(ControlPanelUtil.getInstance().isCastMode());
        open(R.id.switch_mirror).pause().stop();
        assertFalse(ControlPanelUtil.getInstance().isCastMode());

        // desktop mode: the touchpad opens on the phone, "back to mirroring" switches the mode back
        int pcDisplay = ShadowDisplayManager.addDisplay("w1920dp-h1080dp");
        ShadowSystemProperties.override("hw.pc.casting.displayid", String.valueOf(pcDisplay));
        panel = open(R.id.touchpad_item_view);
        panel.get().findViewById(R.id.switch_mirror).performClick();
        shadowOf(app).clearBroadcastIntents();
        panel.pause();
        assertEquals("com.huawei.systemui.mk.activity.ImitateActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        panel.stop();
        assertEquals(SWITCH_MODE, lastBroadcast());
    }

    @Test
    public void privacySwitchTurnsOffAfterItsDialog() {
        // a wired TV, and SurfaceFlinger as the device has it
        int tv = ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL);
        SurfaceFlinger surfaceFlinger = new SurfaceFlinger();
        ShadowServiceManager.addBinderService("SurfaceFlinger", SurfaceFlinger.class, surfaceFlinger);
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        ReflectionHelpers.setField(services.get("SurfaceFlinger"), "cachedBinder", surfaceFlinger);
        ControlPanelActivity panel = Robolectric.buildActivity(ControlPanelActivity.class).setup().get();
        Switch privacy = panel.findViewById(R.id.switch_button);
        privacy.performClick();
        assertEquals("true", Settings.Secure.getString(resolver, "multi_display_privacy_mode_state"));
        assertEquals("true", Settings.Secure.getString(resolver, "multi_display_privacy_projection_mode"));
        Map<Integer, Integer> castFlags = ReflectionHelpers.getStaticField(DisplayManagerEx.class, "CAST_FLAGS");
        assertEquals(Map.of(tv, 1), castFlags);
        assertEquals(Arrays.asList("privacy mask on", "masked layers [External display, Built-in screen]"),
                surfaceFlingerLog());
        privacy.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.protect_checkbox)).setChecked(true);
        assertEquals("true", Settings.Secure.getString(resolver, "multi_display_privacy_mode_state"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("false", Settings.Secure.getString(resolver, "multi_display_privacy_mode_state"));
        assertEquals("true", Settings.Secure.getString(resolver, "multi_display_privacy_mode_tip"));
        assertEquals("false", Settings.Secure.getString(resolver, "multi_display_privacy_projection_mode"));
        assertEquals(Map.of(tv, 0), castFlags);
        assertEquals(Arrays.asList("privacy mask off", "masked layers none"), surfaceFlingerLog().subList(2, 4));
    }

    @Test
    public void privacyDialogCancelKeepsSwitchOn() {
        Settings.Secure.putString(resolver, "multi_display_privacy_mode_state", "true");
        ControlPanelActivity panel = Robolectric.buildActivity(ControlPanelActivity.class).setup().get();
        Switch privacy = panel.findViewById(R.id.switch_button);
        assertTrue(privacy.isChecked());
        privacy.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("true", Settings.Secure.getString(resolver, "multi_display_privacy_mode_state"));
        assertTrue(privacy.isChecked());
    }

    private ActivityController<ControlPanelActivity> open(int clickedId) {
        ActivityController<ControlPanelActivity> panel = Robolectric.buildActivity(ControlPanelActivity.class).setup();
        panel.get().findViewById(clickedId).performClick();
        return panel;
    }

    private static List<String> surfaceFlingerLog() {
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SurfaceFlinger")) {
            log.add(item.msg);
        }
        return log;
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}

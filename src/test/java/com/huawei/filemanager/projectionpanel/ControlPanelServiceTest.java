package com.huawei.filemanager.projectionpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.Display;

import app.capture.ShadowTaskManager;

import com.huawei.filemanager.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void capsuleActionsReachTheServiceWhichStopsOnDisconnect() throws Exception {
        // the app on top has an icon wider than tall
        ShadowSystemProperties.override("hw_mc.multiscreen.appmirror_enable", "true");
        ShadowTaskManager.runOnTop(7, "com.example.wide", "Wide");
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.wide",
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL);
        ServiceController<ControlPanelService> controller =
                Robolectric.buildService(ControlPanelService.class).create().startCommand(0, 1);
        Start.idleAll(0);
        assertEquals("Wired projection", capsule().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Mirroring the phone screen", capsuleText());
        Notification.Action switchApp = capsule().extras.getBundle("notification.live.feature")
                .getParcelable("notification.live.feature.desktopAction", Notification.Action.class);
        assertEquals("Project Wide separately", switchApp.title.toString());

        Notification.Action toDesktop = capsule().actions[0];
        assertEquals("Desktop mode", toDesktop.title.toString());
        toDesktop.actionIntent.send();
        Start.idleAll(0);
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "switch_to_pc"));
        assertEquals("com.android.server.pc.action.SWITCH_MODE",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertEquals("Desktop mode in use", capsuleText());

        capsule().contentIntent.send();
        Start.idleAll(0);
        assertEquals(ControlPanelActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Settings.Global.putInt(app.getContentResolver(), "is_display_device_connected", 1);
        Start.idleAll(0);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    private Notification capsule() {
        return app.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
    }

    private String capsuleText() {
        return capsule().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}

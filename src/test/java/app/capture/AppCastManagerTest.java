package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.Display;

import com.android.systemui.recent.HwRecentsLockProvider;
import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.Constants;
import com.huawei.filemanager.Start;
import com.huawei.filemanager.projectionpanel.AppCastWindowActivity;
import com.huawei.filemanager.projectionpanel.ControlPanelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTaskManager.class)
public class AppCastManagerTest {
    @Before
    public void setUp() {
        ShadowSystemProperties.override("hw_mc.multiscreen.appmirror_enable", "true");
    }

    @Test
    public void panelStartsAppCastInItsWindowSwitchesAppAndStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(HwRecentsLockProvider.class, Constants.recentsLockUri.getAuthority());
        ActivityManager.RunningTaskInfo video = ShadowTaskManager.runOnTop(7, "com.example.video", "Video");

        panelClick(R.id.touch_separate_projection_item_view);
        AppCastWindowActivity window = Robolectric.buildActivity(AppCastWindowActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Start.handSurface(window);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Video", window.getTitle().toString());
        AppCastManager manager = AppCastManager.getInstance(app);
        Display display = manager.getVirtualDisplay().getDisplay();
        assertEquals("HwPCExplorer_AppModeDisplay", display.getName());
        assertEquals(display.getDisplayId(), video.displayId);
        assertLocked("com.example.video", 1);

        // "Switch app": the app now on top takes the cast display and the lock.
        ActivityManager.RunningTaskInfo music = ShadowTaskManager.runOnTop(8, "com.example.music", "Music");
        panelClick(R.id.switch_application);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Music", window.getTitle().toString());
        assertEquals(display.getDisplayId(), music.displayId);
        assertEquals(Display.DEFAULT_DISPLAY, video.displayId);
        assertLocked("com.example.music", 1);
        assertLocked("com.example.video", 0);

        panelClick(R.id.switch_to_mirror);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(window.isFinishing());
        assertNull(manager.getVirtualDisplay());
        assertEquals(Display.DEFAULT_DISPLAY, music.displayId);
    }

    /**
     * Opens the control panel, taps the row and lets the panel go, which carries the choice out.
     */
    private static void panelClick(int rowId) {
        ActivityController<ControlPanelActivity> panel = Robolectric.buildActivity(ControlPanelActivity.class).setup();
        panel.get().findViewById(rowId).performClick();
        panel.pause().stop();
    }

    /**
     * The recents lock is written on the manager's own thread; waits up to 2 s for the state.
     */
    private static void assertLocked(String pkgName, int state) throws InterruptedException {
        int found = -1;
        for (int i = 0; i < 100 && found != state; i++) {
            Thread.sleep(20);
            try (Cursor lock = RuntimeEnvironment.getApplication().getContentResolver().query(
                    Constants.recentsLockUri, null, "recent_lock_pkgname=?", new String[] {pkgName}, null)) {
                found = lock.moveToFirst() ? lock.getInt(lock.getColumnIndex("recent_lock_state")) : -1;
            }
        }
        assertEquals(pkgName, state, found);
    }
}

package app.capture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.utils.WirelessProjectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import projection.device.ProjectionDeviceData;

import java.util.Collections;

/**
 * The cast and projection singletons keep the context they were made with: this class runs in its
 * own sandbox (its own instrumentedPackages).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.vision")
public class HiAIOcrManagerTest {
    @Test
    public void readsTheCastDisplayThroughTheTextCallback() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putString(app.getContentResolver(), "cast_devices", "Bedroom TV|7|AA:BB:CC:DD:EE:09|48");
        WirelessProjectionUtils projection = WirelessProjectionUtils.getInstance();
        projection.initPlayerClient();
        projection.connectDevice(new ProjectionDeviceData(3001, "Bedroom TV", "AA:BB:CC:DD:EE:09", 0, 48));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.taskId = 7;
        task.configuration.windowConfiguration.setBounds(new Rect(0, 0, 1080, 600));
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        CastConfig.getInstance().setFrameCount(7);
        AppCastManager manager = AppCastManager.getInstance(app);
        manager.createAppCastVirtualDisplay(new SurfaceTexture(false), app.getResources().getDisplayMetrics(), 1080, 2340);

        // The stand-in engine finds no text on the blank display; the answer comes through TextCallback.
        assertEquals("", HiAIOcrManager.getInstance(app).getTextFromHiAIOcr());
        manager.releaseVirtualDisplay();
        projection.disconnectDevice();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

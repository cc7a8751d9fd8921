package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Presentation;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.widget.TextView;

import com.huawei.utils.WirelessProjectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import projection.device.ProjectionDeviceData;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HiAIOcrManagerTest {
    @Test
    public void readsTheTextShownOnTheCastDisplay() {
        Application app = RuntimeEnvironment.getApplication();
        // No projection: there is no cast display to read.
        assertNull(HiAIOcrManager.getInstance(app).getTextFromHiAIOcr());
        Settings.Global.putString(app.getContentResolver(), "cast_devices", "Bedroom TV|7|AA:BB:CC:DD:EE:09|48");
        WirelessProjectionUtils projection = WirelessProjectionUtils.getInstance();
        projection.initPlayerClient();
        projection.connectDevice(new ProjectionDeviceData(3001, "Bedroom TV", "AA:BB:CC:DD:EE:09", 0, 48));
        shadowOf(Looper.getMainLooper()).idle();
        TextView headline = new TextView(app);
        headline.setText("BREAKING NEWS 24");
        headline.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28);
        headline.setTextColor(Color.BLACK);
        headline.setBackgroundColor(Color.WHITE);
        Presentation presentation = new Presentation(app,
            app.getSystemService(DisplayManager.class).getDisplay(projection.requestRenderingDisplayId()));
        presentation.setContentView(headline);
        presentation.show();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.taskId = 7;
        task.configuration.windowConfiguration.setBounds(new Rect(0, 0, 1080, 600));
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        CastConfig.getInstance().setTopTaskId(7);
        AppCastManager manager = AppCastManager.getInstance(app);
        manager.createAppCastVirtualDisplay(new SurfaceTexture(false), app.getResources().getDisplayMetrics(), 1080, 2340);

        assertEquals("BREAKING NEWS 24", HiAIOcrManager.getInstance(app).getTextFromHiAIOcr());
        presentation.dismiss();
        manager.releaseVirtualDisplay();
        projection.disconnectDevice();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

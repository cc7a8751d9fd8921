package com.huawei.projection.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.Start;
import com.huawei.filemanager.views.AuthCodeInputLayout;
import com.huawei.utils.WirelessProjectionUtils;

import disclaimer.util.DisclaimerUtils;
import projection.device.ProjectionDeviceData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private static void settle(ListView list, int count) throws InterruptedException {
        Start.waitFor(() -> list.getAdapter().getCount() == count);
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ProjectionDeviceData) list.getAdapter().getItem(i)).getDevName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listsTheReportedDevicesAndConnectsWithAPinRetried() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DisclaimerUtils.setAgreeDisclaimer(app);
        Settings.Global.putString(app.getContentResolver(), "cast_devices",
                "Living Room|7|AA:BB:CC:DD:EE:01|48|2|123456;Old TV|2|AA:BB:CC:DD:EE:02|1;Hall TV|2|AA:BB:CC:DD:EE:03|0");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);

        // a media app's picker (DLNA mode) lists the DLNA renderer only, never connected before
        ActivityController<DeviceListActivity> media = Robolectric.buildActivity(DeviceListActivity.class,
                new Intent(app, DeviceListActivity.class)
                        .putExtra("com.huawei.android.airsharing.DEVICE_SELECTOR_CALLER", "com.huawei.photos")).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listview_devicelist);
        settle(list, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, indexOf(list, "Hall TV"));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.wd_list_item_connection).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(media.get().isFinishing());
        media.pause().stop().destroy();

        ActivityController<DeviceListActivity> picker = Robolectric.buildActivity(DeviceListActivity.class,
                new Intent(app, DeviceListActivity.class)).setup();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        list = dialog.findViewById(R.id.listview_devicelist);
        settle(list, 2);
        assertEquals(2, list.getAdapter().getCount());
        // the help tip pops up after 10 s with devices listed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "projection_capsule_tips_shown_state", 0));

        list.performItemClick(null, indexOf(list, "Living Room"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        AuthCodeInputLayout codeInput = dialog.findViewById(R.id.authcode_layout);
        assertTrue(codeInput.isShown());
        codeInput.setAuthCode("654321");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Incorrect PIN. Try again.",
                ((TextView) dialog.findViewById(R.id.start_show)).getText().toString());
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(codeInput.isShown());
        codeInput.setAuthCode("123456");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("AA:BB:CC:DD:EE:01", WirelessProjectionUtils.getInstance().getTargetDeviceIndication());
        assertTrue(picker.get().isFinishing());
    }
}

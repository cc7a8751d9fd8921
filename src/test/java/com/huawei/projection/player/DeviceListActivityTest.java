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
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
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
        for (int i = 0; i < 50 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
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
    public void listsTheReportedDevicesRejectsAWrongPinAndConnects() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DisclaimerUtils.setAgreeDisclaimer(app);
        Settings.Global.putString(app.getContentResolver(), "cast_devices",
                "Living Room|7|AA:BB:CC:DD:EE:01|48|2|123456;Old TV|2|AA:BB:CC:DD:EE:02|1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.getSystemService(WifiManager.class).setWifiEnabled(true);

        ActivityController<DeviceListActivity> first = Robolectric.buildActivity(DeviceListActivity.class,
                new Intent(app, DeviceListActivity.class)).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.listview_devicelist);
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
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        ActivityController<DeviceListActivity> second = Robolectric.buildActivity(DeviceListActivity.class,
                new Intent(app, DeviceListActivity.class)).setup();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        list = dialog.findViewById(R.id.listview_devicelist);
        settle(list, 2);
        list.performItemClick(null, indexOf(list, "Old TV"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        settle(list, 2);
        assertEquals("AA:BB:CC:DD:EE:02", WirelessProjectionUtils.getInstance().getTargetDeviceIndication());
        assertTrue(second.get().isFinishing());
    }
}

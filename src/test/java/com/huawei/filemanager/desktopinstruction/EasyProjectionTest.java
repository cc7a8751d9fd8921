package com.huawei.filemanager.desktopinstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.Start;
import com.huawei.filemanager.desktopinstruction.crypto.MemoryKeyStore;
import com.huawei.pcassistant.collaboration.devicecollaboration.service.CollaborationService;
import com.huawei.utils.DeviceDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EasyProjectionTest {
    @Test
    public void switchOnSearchConnectWithPinAndDisconnect() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // the device's key store that keeps the connection records' key, as Start installs it
        MemoryKeyStore.install();
        // 0 (or unset) reads as "a display device is connected" in this code
        Settings.Global.putInt(resolver, "is_display_device_connected", 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A disconnect goes through PC Assistant as well, installed as on a device.
        installAssistant();
        EasyProjection activity = Robolectric.buildActivity(EasyProjection.class).setup().get();
        ListView list = activity.findViewById(R.id.wireless_device_list);
        shadowOf(activity).clickMenuItem(R.id.easy_projection_menu_help);
        assertEquals(PCHelpInformationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // with no display device around, the search runs for its scan period, then ends in the
        // "no device" state
        View noDevice = activity.findViewById(R.id.wd_search_failed);
        TextView search = activity.findViewById(R.id.searchP);
        ((Switch) activity.findViewById(R.id.wireless_projection_switch)).performClick();
        Start.waitFor(() -> "Stop".contentEquals(search.getText()));
        assertEquals("Stop", search.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Start.waitFor(noDevice::isShown);
        assertEquals("Search", search.getText().toString());
        assertTrue(noDevice.isShown());
        assertEquals(1, Settings.Global.getInt(resolver, "wireless_projection_state", 0));
        assertEquals(3, Settings.Secure.getInt(resolver, "projection_privacy_agree", 0));

        // the display devices around, as the cast service stand-in reads them
        Settings.Global.putString(resolver, "cast_devices",
                "Living Room|7|12:34:56:78:9A:01|48|2|123456;Old TV|0|12:34:56:78:9A:02|1");
        activity.findViewById(R.id.searchP).performClick();
        Start.waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("Living Room", "Old TV"), rows(list));

        tap(list, "Living Room");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View pinInput = dialog.findViewById(R.id.authcode_layout);
        Start.waitFor(pinInput::isShown);
        TextView prompt = dialog.findViewById(R.id.textview_device_message);
        assertEquals("Enter the PIN shown on the display device", prompt.getText().toString());
        // on this 320dp wide screen the prompt takes two lines, all of them shown
        assertEquals(2, prompt.getLineCount());
        assertEquals(prompt.getLayout().getHeight(), prompt.getHeight());
        ((TextView) dialog.findViewById(R.id.authcode_edit)).setText("111111");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView message = dialog.findViewById(R.id.start_show);
        Start.waitFor(message::isShown);
        assertEquals("Incorrect PIN. Try again.", message.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.waitFor(pinInput::isShown);
        ((TextView) dialog.findViewById(R.id.authcode_edit)).setText("123456");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> connected = Arrays.asList("Living Room Connected");
        Start.waitFor(() -> rows(list).equals(connected));
        assertEquals(connected, rows(list));
        assertFalse(dialog.isShowing());
        assertEquals("12:34:56:78:9A:01", DeviceDataUtils.getDeviceRecord().get().getDevAddress());

        tap(list, "Living Room");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.waitFor(() -> rows(list).isEmpty());
        assertEquals(Arrays.asList(), rows(list));
    }

    @Test
    @Config(instrumentedPackages = "com.huawei.filemanager.desktopinstruction")
    public void switchOffDropsDelayedConnect() throws InterruptedException {
        // no MemoryKeyStore: its provider is the JVM's, and one from this test's sandbox would
        // break key generation in the other tests' sandboxes (no key is needed here)
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putInt(resolver, "is_display_device_connected", 1);
        Settings.Global.putString(resolver, "cast_devices",
                "Living Room|7|12:34:56:78:9A:01|48|2|123456;Old TV|0|12:34:56:78:9A:02|1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        installAssistant();
        EasyProjection activity = Robolectric.buildActivity(EasyProjection.class).setup().get();
        ListView list = activity.findViewById(R.id.wireless_device_list);
        Switch projection = activity.findViewById(R.id.wireless_projection_switch);
        projection.performClick();
        Start.waitFor(() -> rows(list).size() == 2);
        // the tap throttle (1 s) and the connect delay read System.currentTimeMillis, here the
        // looper's fake clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        tap(list, "Living Room");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Start.waitFor(dialog.findViewById(R.id.authcode_layout)::isShown);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // a tap 1.1 s after that cancel connects only 1.1 s later; projection is turned off
        // (and on again) meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Start.waitFor(() -> rows(list).size() == 2);
        tap(list, "Old TV");
        projection.performClick();
        projection.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Start.waitFor(() -> rows(list).contains("Old TV Connected"));
        assertFalse(rows(list).toString(), rows(list).contains("Old TV Connected"));
    }

    @Test
    @Config(instrumentedPackages = "com.huawei.filemanager.helpers")
    public void collaborationDeviceConnects() throws InterruptedException {
        // PC Assistant's devices are listed where the projection is optimised for PCs.
        ShadowSystemProperties.override("ro.config.hw_wfd_optimize", "true");
        ShadowSystemProperties.override("ro.config.hw_emui_wfd_pc_mode", "true");
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putString(app.getContentResolver(), "collaboration_devices", "MateBook|pc-1|3;MatePad|pad-2|3");
        Settings.Global.putInt(app.getContentResolver(), "is_display_device_connected", 1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        installAssistant();
        EasyProjection activity = Robolectric.buildActivity(EasyProjection.class).setup().get();
        ListView list = activity.findViewById(R.id.wireless_device_list);
        ((Switch) activity.findViewById(R.id.wireless_projection_switch)).performClick();
        Start.waitFor(() -> rows(list).size() == 2);
        tap(list, "MateBook");
        List<String> connected = Arrays.asList("MateBook Connected");
        Start.waitFor(() -> rows(list).equals(connected));
        assertEquals(connected, rows(list));
    }

    private static void installAssistant() {
        Start.bindable(new ComponentName("com.huawei.pcassistant", CollaborationService.class.getName()),
                CollaborationService.class);
    }

    private static void tap(ListView list, String name) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(name)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView state = row.findViewById(R.id.wd_list_item_connection);
            rows.add(((TextView) row.findViewById(R.id.wd_list_item_name)).getText()
                    + (state.getVisibility() == View.VISIBLE ? " " + state.getText() : ""));
        }
        return rows;
    }
}

package app.continuity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.controlcenter.continuity.service.ContinuityService;
import com.huawei.filemanager.Start;
import com.huawei.filemanager.desktopinstruction.callback.CollaborationDeviceListener;
import com.huawei.pcassistant.collaboration.devicecollaboration.model.CollaborationDevice;
import com.huawei.pcassistant.collaboration.devicecollaboration.service.CollaborationService;
import com.huawei.utils.WirelessProjectionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContinuityClientsTest {
    @Test
    public void clientsBindAndReportADeviceAndADisconnect() {
        Application app = RuntimeEnvironment.getApplication();
        Start.bindable(new ComponentName("com.huawei.pcassistant",
                "com.huawei.pcassistant.collaboration.devicecollaboration.service.CollaborationService"),
                CollaborationService.class);
        Start.bindable(new ComponentName("com.huawei.controlcenter",
                "com.huawei.controlcenter.continuity.service.ContinuityService"), ContinuityService.class);
        Settings.Global.putString(app.getContentResolver(), "collaboration_devices", "MatePad|pad-1|3");
        Settings.Global.putInt(app.getContentResolver(), "controlcenter_disconnect_result", 103);

        List<String> events = new ArrayList<>();
        PcAssistantClient client = PcAssistantClient.getInstance();
        client.registerListener(new CollaborationDeviceListener() {
            @Override
            public void onMessage(int eventId, String eventType) {
                events.add(eventId + " " + eventType);
            }

            @Override
            public void onDeviceConnected(String status, CollaborationDevice device) {
                events.add(status + " " + device.getDeviceName());
            }

            @Override
            public void onDeviceStateChanged(int eventId, CollaborationDevice device) {
                events.add(eventId + " " + device.getDeviceName());
            }
        });
        assertTrue(client.bindPcAssistantService(app));
        shadowOf(Looper.getMainLooper()).idle();
        client.startDiscovery();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("2010 EVENT_TYPE_PC_ASSISTANT_SUBSCRIBE_SUCCESS", "3001 MatePad"), events);

        // The projection manager hands the control center client its disconnect callback.
        WirelessProjectionUtils.getInstance();
        ControlCenterClient center = ControlCenterClient.getInstance();
        assertTrue(center.bind(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.disconnectDevices());
        shadowOf(Looper.getMainLooper()).idle();
        // Result 103: the disconnect failed, so the projection manager lets the service go.
        assertFalse(center.isBound());

        // The pad (type 3) stays connected at PC Assistant; binding again restores it as the current device.
        CollaborationDevice pad = new CollaborationDevice();
        pad.setDeviceId("pad-1");
        client.connectDevice(pad);
        shadowOf(Looper.getMainLooper()).idle();
        client.clearCollaborationDevice();
        assertTrue(client.bindPcAssistantService(app));
        assertEquals("pad-1", client.getTargetDeviceId());
        assertTrue(client.isCollaborationDeviceConnected());
    }
}

package com.huawei.projection.netwrokmgr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMgrTest {
    @Test
    public void enginesReportWifiAndP2pStateChangesToTheCallback() {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> states = new ArrayList<>();
        NetworkMgrCallback callback = new NetworkMgrCallback() {
            @Override
            public void onNetState(int result) {
                states.add(result);
            }

            @Override
            public void onNetEvent(int eventId, NetworkState state) {
            }
        };
        NetworkMgr.getInstance(app).addNetworkListener(callback);

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        app.sendBroadcast(new Intent("android.net.wifi.p2p.STATE_CHANGED").putExtra("wifi_p2p_state", 2));
        app.sendBroadcast(new Intent("android.net.wifi.p2p.CONNECTION_STATE_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        NetworkMgr.getInstance(app).removeNetworkListener(callback);

        // 102 Wi-Fi off, 401 P2P on, 403 P2P link down
        assertEquals(Arrays.asList(102, 401, 403), states);
    }
}

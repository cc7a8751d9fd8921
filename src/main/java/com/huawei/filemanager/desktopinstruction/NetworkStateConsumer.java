/*
 * Reacts to a network state value by updating the wireless projection device list through the
 * WirelessProjectionUtils singleton, using the device name and context captured at construction.
 */
package com.huawei.filemanager.desktopinstruction;

import android.content.Context;
import android.net.NetworkInfo;

import com.huawei.utils.PcUtils;
import com.huawei.utils.WirelessProjectionUtils;

import java.util.Locale;
import java.util.function.Consumer;

public final class NetworkStateConsumer implements Consumer {
    public final String deviceName;

    public final Context context;

    @Override
    public final void accept(Object obj) {
        String deviceName = this.deviceName;
        Context context = this.context;
        int defaultValue = EasyProjection.DEFAULT_ZERO;
        // Anything that is not a NetworkInfo, including null, is ignored.
        if (!(obj instanceof NetworkInfo)) {
            return;
        }
        NetworkInfo.State state = ((NetworkInfo) obj).getState();
        // DISCONNECTED adds the employee device under the stored name, and CONNECTED asks for the
        // eshare device to be added if needed. Every other state, such as CONNECTING, is only
        // logged.
        if (state == NetworkInfo.State.DISCONNECTED) {
            WirelessProjectionUtils.getInstance().addEmployeeDevice(deviceName, context);
        } else if (state == NetworkInfo.State.CONNECTED) {
            WirelessProjectionUtils.getInstance().addEshareDeviceIfNeeded(context);
        } else {
            Object[] formatArgs = new Object[1];
            formatArgs[0] = state;
            PcUtils.logInfo("EasyProjection", String.format(Locale.ROOT, "onReceive do nothing, state: %s", formatArgs));
        }
    }

    public NetworkStateConsumer(String deviceName, Context context) {
        this.deviceName = deviceName;
        this.context = context;
    }
}

/*
 * Converts one reported projection device into a ProjectionDeviceData and hands it to the handler
 * of the listener's owner, as a Message whose what field is the session id. Devices are filtered
 * by capability bits first; nothing is posted for a null device or for one with bit 0x40 set.
 */
package com.huawei.utils;

import android.os.Message;

import projection.device.ProjectionDeviceData;

import com.huawei.android.airsharing.api.ProjectionDevice;

import java.util.Locale;

/**
 * Update projection devices.
 *
 */
public final class ProjectionDeviceUpdater implements Runnable {
    public final WirelessProjectionUtils.WirelessEventListener callback;
    public final ProjectionDevice device;
    public final int sessionId;

    public ProjectionDeviceUpdater(WirelessProjectionUtils.WirelessEventListener callback,
                                   ProjectionDevice device, int sessionId) {
        this.callback = callback;
        this.device = device;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        if (device == null) {
            PcUtils.logWarning("WirelessProjectionUtils", "onProjectionDeviceUpdate: device is null");
        } else if ((device.getCapability() & 0x40) != 0) {
            PcUtils.logInfo("WirelessProjectionUtils", "airsharing add welink device. return.");
        } else {
            // Bit 0x2000 is only logged; such devices are still converted and posted.
            if ((device.getCapability() & 0x2000) != 0) {
                PcUtils.logInfo("WirelessProjectionUtils", "the device is convergence device");
            }
            ProjectionDeviceData data = new ProjectionDeviceData(sessionId, device.getDeviceName(),
                    device.getIndication(), device.getPriority(), device.getCapability());
            // The remote address becomes the token and the local address becomes the sub id; the
            // indication is used both in the constructor and as the device address.
            data.setToken(device.getRemoteIpAddress());
            data.setSubId(device.getLocalIpAddress());
            data.setDeviceType(device.getDeviceType());
            data.setDevAdr(device.getIndication());
            data.setDeviceSubtype(device.getDeviceSubtype());
            data.setExtraFlags(device.getSupportedMediaTypes());
            PcUtils.logInfo("WirelessProjectionUtils",
                    String.format(Locale.ROOT, "onProjectionDeviceUpdate: data = %s", data));
            // Message.obtain reuses a pooled message, and the receiving handler tells sessions
            // apart by the what field.
            Message message = Message.obtain();
            message.what = sessionId;
            message.obj = data;
            callback.owner.handler.sendMessage(message);
        }
    }
}

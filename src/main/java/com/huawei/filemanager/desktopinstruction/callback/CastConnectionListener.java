package com.huawei.filemanager.desktopinstruction.callback;

import com.huawei.android.airsharing.api.AuthRequestEvent;
import com.huawei.android.airsharing.api.ConnectionStatusEvent;

import projection.device.ProjectionDeviceData;

/**
 * Projection events that WirelessProjectionUtils hands to a device-list screen.
 */
public interface CastConnectionListener {
    void onDeviceAdded(ProjectionDeviceData device);

    void onDeviceRemoved(ProjectionDeviceData device);

    void onCollaborationDeviceStatus(ProjectionDeviceData device, boolean isConnected);

    /**
     * Event 3005: the discovery connection broke off.
     */
    void onRetry();

    /**
     * Event 3006: the device scan finished.
     */
    void onConnecting();

    void onCancel();

    void onConnected();

    void onDisconnected();

    void onCastPlusConnectFail(ConnectionStatusEvent event);

    void onDmsdpAuthFail(ProjectionDeviceData device);

    void changeShowingMessage(ConnectionStatusEvent event);

    void onAuthRequest(AuthRequestEvent event);

    void onCollaborationDeviceReady(ProjectionDeviceData device);

    void verifyCompatibility(ConnectionStatusEvent event);

    void onEnabledChanged(boolean isEnabled);
}

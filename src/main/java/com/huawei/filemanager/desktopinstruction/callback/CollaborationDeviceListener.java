package com.huawei.filemanager.desktopinstruction.callback;

import com.huawei.pcassistant.collaboration.devicecollaboration.model.CollaborationDevice;

/**
 * Events of the PC Assistant collaboration service.
 */
public interface CollaborationDeviceListener {
    void onMessage(int eventId, String eventType);

    void onDeviceConnected(String status, CollaborationDevice device);

    void onDeviceStateChanged(int eventId, CollaborationDevice device);
}

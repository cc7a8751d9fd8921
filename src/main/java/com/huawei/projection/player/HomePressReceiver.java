/*
 * Broadcast receiver for ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends on events such as a
 * home press. It disconnects through the activity's business object unless the activity marks
 * wireless projection as open.
 */
package com.huawei.projection.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.utils.PcUtils;

/**
 * 接收home键消息
 */
class HomePressReceiver extends BroadcastReceiver {
    final DeviceListActivity activity;

    HomePressReceiver(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null intent or context is logged and ignored.
        if (intent == null || context == null) {
            PcUtils.logDebug("DeviceListActivity", "HomePressReceiver onReceive error");
            return;
        }
        // isOpenWirelessProjection is read at receive time; when it is true, or when the business
        // object is null, nothing is disconnected.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) && !activity.isOpenWirelessProjection) {
            if (activity.deviceListBusiness != null) {
                PcUtils.logDebug("DeviceListActivity", "HomePressReceiver press home");
                activity.deviceListBusiness.disconnectDevice();
            }
        }
    }
}

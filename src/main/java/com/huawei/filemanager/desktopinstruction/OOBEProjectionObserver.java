/*
 * Watches settings change notifications for the OOBE activity and finishes the activity in two
 * cases: the selected projection mode reads 0, or the display-connected flag reads nonzero. The
 * changed URI is compared with the secure and global setting URIs built by PcUtils. A null URI is
 * ignored, and any other URI only logs a warning.
 */
package com.huawei.filemanager.desktopinstruction;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.huawei.filemanager.desktopinstruction.callback.ReceivedMessageListener;
import com.huawei.utils.PcUtils;

public final class OOBEProjectionObserver implements ReceivedMessageListener {
    public final OOBEFragmentActivity activity;

    public OOBEProjectionObserver(OOBEFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceived(Context context, Handler handler, Uri uri) {
        OOBEFragmentActivity activity = this.activity;
        if (uri != null) {
            // If PcUtils cannot build the URI, orElse(null) yields null, equals never matches, and
            // the next branch is tried.
            if (uri.equals(PcUtils.getSecureUri("selected-proj-mode").orElse(null))) {
                PcUtils.logInfo("OOBEFragmentActivity", "ProjectionObserver : Model status isChange");
                if (PcUtils.getSecureIntValue(activity, "selected-proj-mode") == 0) {
                    PcUtils.logInfo("OOBEFragmentActivity",
                            "mSwitchModeObserver: change to phone mode, so finish oobe activity");
                    activity.finish();
                }
            } else if (uri.equals(PcUtils.getGlobalUri("is_display_device_connected").orElse(null))) {
                PcUtils.logInfo("OOBEFragmentActivity", "ProjectionObserver : Connection status isChange");
                if (PcUtils.getGlobalIntValue(activity, "is_display_device_connected") != 0) {
                    PcUtils.logInfo("OOBEFragmentActivity",
                            "mConnectionObserver: device is not connected, so finish oobe activity");
                    activity.finish();
                }
            } else {
                PcUtils.logWarning("OOBEFragmentActivity", "ProjectionObserver invalid uri");
            }
        }
    }
}

package com.huawei.filemanager.desktopinstruction.callback;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

/**
 * Receives the settings changes a MessageObserver sees.
 */
public interface ReceivedMessageListener {
    void onReceived(Context context, Handler handler, Uri uri);
}

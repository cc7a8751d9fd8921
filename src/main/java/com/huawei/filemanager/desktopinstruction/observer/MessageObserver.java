package com.huawei.filemanager.desktopinstruction.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.huawei.filemanager.desktopinstruction.callback.ReceivedMessageListener;

/**
 * Settings observer that hands each change to its ReceivedMessageListener.
 */
public class MessageObserver extends ContentObserver {
    private final Context context;
    private final Handler handler;
    private ReceivedMessageListener listener;

    public MessageObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    public void setOnReceivedMessageListener(ReceivedMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (listener != null) {
            listener.onReceived(context, handler, uri);
        }
    }
}

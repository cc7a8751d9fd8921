package com.huawei.filemanager.desktopinstruction.callback;

/**
 * Start and stop of a projection client.
 */
public interface StateListener {
    void onStart();

    void onStop();
}

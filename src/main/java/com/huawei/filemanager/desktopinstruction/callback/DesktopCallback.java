package com.huawei.filemanager.desktopinstruction.callback;

/**
 * Marker for the control panel's click handlers.
 */
public interface DesktopCallback {
}

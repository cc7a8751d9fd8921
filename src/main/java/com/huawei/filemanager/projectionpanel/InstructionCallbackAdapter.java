/*
 * DesktopCallback bound to one ControlPanelActivity reference; the class declares no callback
 * methods of its own.
 */
package com.huawei.filemanager.projectionpanel;

import com.huawei.filemanager.desktopinstruction.callback.DesktopCallback;

public final class InstructionCallbackAdapter implements DesktopCallback {
    public final ControlPanelActivity activity;

    public InstructionCallbackAdapter(ControlPanelActivity activity) {
        this.activity = activity;
    }
}

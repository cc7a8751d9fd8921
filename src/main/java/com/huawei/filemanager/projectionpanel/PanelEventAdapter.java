package com.huawei.filemanager.projectionpanel;

import com.huawei.filemanager.projectionpanel.views.OnOptionClickListener;

/**
 * OnOptionClickListener bound to one ControlPanelActivity reference; the class declares no
 * listener methods of its own.
 */
public final class PanelEventAdapter implements OnOptionClickListener {
    public final ControlPanelActivity activity;

    public PanelEventAdapter(ControlPanelActivity activity) {
        this.activity = activity;
    }
}

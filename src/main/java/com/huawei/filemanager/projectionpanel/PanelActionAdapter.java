package com.huawei.filemanager.projectionpanel;

import com.huawei.filemanager.projectionpanel.views.OnItemClickListener;

/**
 * OnItemClickListener bound to one ControlPanelActivity reference; the class declares no listener
 * methods of its own.
 */
public final class PanelActionAdapter implements OnItemClickListener {
    public final ControlPanelActivity activity;

    public PanelActionAdapter(ControlPanelActivity activity) {
        this.activity = activity;
    }
}

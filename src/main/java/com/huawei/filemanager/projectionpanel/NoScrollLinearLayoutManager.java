/*
 * Linear layout manager that reports it cannot scroll vertically, so a RecyclerView using it does
 * not scroll its rows vertically.
 */
package com.huawei.filemanager.projectionpanel;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

class NoScrollLinearLayoutManager extends LinearLayoutManager {
    NoScrollLinearLayoutManager(ControlPanelActivity panelActivity, Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}

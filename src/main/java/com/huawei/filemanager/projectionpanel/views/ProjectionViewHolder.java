/*
 * Base for the projection panel's RecyclerView holders: each subclass fills its views from a
 * PanelItem in bindHolder and handles clicks itself.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.filemanager.projectionpanel.PanelItem;

public abstract class ProjectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ProjectionViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindHolder(PanelItem controlPanelOptionItem);
}

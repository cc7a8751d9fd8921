/*
 * Binds a separate projection panel row with an icon and a label from a PanelItem. A click
 * anywhere on the row goes, with the adapter position, to the PanelActionAdapter's activity, and
 * is then logged.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.filemanager.projectionpanel.PanelActionAdapter;
import com.huawei.filemanager.projectionpanel.PanelItem;
import com.huawei.utils.PcUtils;

public class SeparateProjectionViewHolder extends ProjectionViewHolder {

    private OnItemClickListener listener;

    private ImageView iconView;

    private TextView titleView;

    public SeparateProjectionViewHolder(Context context, View itemView,
        OnItemClickListener listener) {
        super(itemView);
        // On a null argument, no views are looked up and no click listener is set.
        if (PcUtils.anyNull("SeparateProjectionViewHolder", context, itemView)) {
            PcUtils.logError("SeparateProjectionViewHolder", "construct param is null.");
            return;
        }
        this.listener = listener;
        iconView = itemView.findViewById(android.R.id.icon);
        titleView = itemView.findViewById(android.R.id.text2);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindHolder(PanelItem controlPanelOptionItem) {
        if (controlPanelOptionItem == null) {
            PcUtils.logError("SeparateProjectionViewHolder", "bindHolder controlPanelOptionItem is null.");
            return;
        }
        // getSize is used as the drawable resource id.
        iconView.setImageResource(controlPanelOptionItem.getSize());
        titleView.setText(controlPanelOptionItem.getLabel());
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Only reached with a listener. It is cast to PanelActionAdapter, so any other
            // listener type throws ClassCastException.
            int position = getAdapterPosition();
            ((PanelActionAdapter) listener).activity.onProjectionItemClick(v, position);
            PcUtils.logInfo("SeparateProjectionViewHolder", "Click Separate Projection.");
        }
    }

}

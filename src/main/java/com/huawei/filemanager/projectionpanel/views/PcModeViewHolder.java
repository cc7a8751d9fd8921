/*
 * Binds a PC mode panel row with an icon and a title, dimming the icon with the theme's secondary
 * content alpha. Clicks on the whole row are passed, with the adapter position, to the activity
 * held by the PanelActionAdapter listener.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.filemanager.projectionpanel.PanelActionAdapter;
import com.huawei.filemanager.projectionpanel.PanelItem;
import com.huawei.utils.PcUtils;

public class PcModeViewHolder extends ProjectionViewHolder {

    private static final String LOG_TAG = PcModeViewHolder.class.getSimpleName();

    private ImageView iconView;

    private TextView textView;

    private OnItemClickListener listener;

    public PcModeViewHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView);
        if (PcUtils.anyNull(LOG_TAG, context, itemView)) {
            PcUtils.logError(LOG_TAG, "PcModeViewHolder construct param is null.");
            return;
        }
        iconView = itemView.findViewById(android.R.id.icon);
        textView = itemView.findViewById(android.R.id.text2);
        this.listener = listener;
        itemView.setOnClickListener(this);
        // The theme attribute is resolved once at construction, so the icon alpha stays fixed for
        // the holder's life.
        TypedValue alphaIcon = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.secondaryContentAlpha, alphaIcon, true);
        iconView.setAlpha(alphaIcon.getFloat());
    }

    @Override
    public void bindHolder(PanelItem controlPanelOptionItem) {
        if (controlPanelOptionItem == null) {
            PcUtils.logError(LOG_TAG, "bindHolder controlPanelOptionItem is null.");
            return;
        }
        iconView.setImageResource(controlPanelOptionItem.getSize());
        // getPosition is used as a string resource id; a value of 0 or less leaves the old text in
        // place.
        if (controlPanelOptionItem.getPosition() > 0) {
            textView.setText(controlPanelOptionItem.getPosition());
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The listener is cast to PanelActionAdapter to reach its activity. The position can
            // be RecyclerView.NO_POSITION while the holder is not bound.
            int position = getAdapterPosition();
            ((PanelActionAdapter) listener).activity.onProjectionItemClick(v, position);
        }
    }

}

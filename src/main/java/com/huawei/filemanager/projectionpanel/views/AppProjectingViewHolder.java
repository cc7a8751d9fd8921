/*
 * Binds an app-projection panel row: an icon, a mode label and a mirror switch that appears as
 * either a normal or a big-font text view. Both mirror views forward clicks to the listener passed
 * in, and after layout only the one whose text fits is shown.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.projectionpanel.PanelItem;
import com.huawei.utils.PcUtils;

public class AppProjectingViewHolder extends ProjectionViewHolder {

    private View.OnClickListener listener;

    private ImageView iconView;

    private TextView modeTextView;

    private TextView mirrorView;

    private TextView mirrorBigFontView;

    /**
     * application projecting panel view
     *
     * @param context context
     * @param itemView item view
     * @param listener listener
     */
    public AppProjectingViewHolder(Context context, View itemView, View.OnClickListener listener) {
        super(itemView);
        // On a null context or itemView, the holder keeps no listener and looks up no views.
        if (PcUtils.anyNull("AppProjectingViewHolder", context, itemView)) {
            PcUtils.logError("AppProjectingViewHolder", "construct param is null.");
            return;
        }
        this.listener = listener;

        iconView = itemView.findViewById(android.R.id.icon);
        modeTextView = itemView.findViewById(R.id.option_show_mode_text);
        mirrorView = itemView.findViewById(R.id.switch_mirror);
        mirrorBigFontView = itemView.findViewById(R.id.switch_mirror_big_font);
    }

    @Override
    public void bindHolder(PanelItem controlPanelOptionItem) {
        if (controlPanelOptionItem == null) {
            PcUtils.logError("AppProjectingViewHolder", "bindHolder controlPanelOptionItem is null.");
            return;
        }
        iconView.setImageResource(controlPanelOptionItem.getSize());
        // An empty label leaves the previous mode text in place.
        if (!TextUtils.isEmpty(controlPanelOptionItem.getLabel())) {
            modeTextView.setText(controlPanelOptionItem.getLabel());
        }
        mirrorView.setOnClickListener(listener);
        mirrorBigFontView.setOnClickListener(listener);
        // Posted so the width check runs after the view is laid out. If the measured text, say 180
        // px, exceeds a 150 px view, the big-font view is shown and the normal one hidden;
        // otherwise the reverse.
        mirrorView.post(() -> {
            int transNameWidth = (int) Utils.measureTextWidth(mirrorView);
            mirrorView.setVisibility(transNameWidth > mirrorView.getWidth() ? View.GONE : View.VISIBLE);
            mirrorBigFontView.setVisibility(transNameWidth > mirrorView.getWidth() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Forwards to the listener once for each mirror view, the normal view first.
            listener.onClick(mirrorView);
            listener.onClick(mirrorBigFontView);
        }
    }

}

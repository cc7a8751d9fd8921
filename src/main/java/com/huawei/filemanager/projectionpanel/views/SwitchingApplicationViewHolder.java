/*
 * Binds the switch-application panel row: a row icon, the projecting app's icon and name, a status
 * text, a switch-application area and a switch-to-mirror action in normal and big-font forms. The
 * constructor sets the given listener directly on the three clickable views. After layout,
 * bindHolder picks which of the two mirror views is shown.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.projectionpanel.PanelItem;
import com.huawei.utils.PcUtils;

public class SwitchingApplicationViewHolder extends ProjectionViewHolder {
    private View.OnClickListener listener;

    private ImageView iconView;

    private ImageView appIconView;

    private TextView appNameView;

    private TextView projectingView;

    private TextView switchToMirrorView;

    private TextView switchToMirrorBigFontView;

    private LinearLayout switchApplicationView;

    /**
     * SwitchingApplicationViewHolder as the switch application option view
     *
     * @param context context
     * @param itemView item view
     * @param listener listener
     */
    public SwitchingApplicationViewHolder(Context context, View itemView,
        View.OnClickListener listener) {
        super(itemView);
        // On a null argument, the holder keeps no views and no listener.
        if (PcUtils.anyNull("SwitchingApplicationViewHolder", context, itemView)) {
            PcUtils.logError("SwitchingApplicationViewHolder", "construct param is null.");
            return;
        }
        this.listener = listener;
        iconView = itemView.findViewById(R.id.iv_icon);
        appIconView = itemView.findViewById(R.id.iv_app_projection);
        appNameView = itemView.findViewById(R.id.tv_app_name);
        projectingView = itemView.findViewById(R.id.tv_app_projecting);
        switchToMirrorView = itemView.findViewById(R.id.switch_to_mirror);
        switchApplicationView = itemView.findViewById(R.id.switch_application);
        switchToMirrorBigFontView = itemView.findViewById(R.id.switch_to_mirror_big_font);
        switchToMirrorView.setOnClickListener(this.listener);
        switchToMirrorBigFontView.setOnClickListener(this.listener);
        switchApplicationView.setOnClickListener(this.listener);
    }

    @Override
    public void bindHolder(PanelItem controlPanelOptionItem) {
        if (controlPanelOptionItem == null) {
            PcUtils.logError("SwitchingApplicationViewHolder", "bindHolder controlPanelOptionItem is null.");
            return;
        }
        iconView.setImageResource(controlPanelOptionItem.getSize());
        // Both icons get the same getSize resource.
        appIconView.setImageResource(controlPanelOptionItem.getSize());
        appNameView.setText(controlPanelOptionItem.getLabel());
        projectingView.setText(controlPanelOptionItem.getTitle());

        // Posted so widths are read after layout. When the normal label's text is wider than its
        // view, for example 200 px in a 160 px view, the big-font view replaces it; otherwise the
        // normal one shows. Exactly one of the two is visible afterwards.
        switchToMirrorView.post(() -> {
            int transNameWidth = (int) Utils.measureTextWidth(switchToMirrorView);
            switchToMirrorView.setVisibility(transNameWidth >
                switchToMirrorView.getWidth() ? View.GONE : View.VISIBLE);
            switchToMirrorBigFontView.setVisibility(transNameWidth > switchToMirrorView.getWidth() ?
                View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onClick(View v) {
        // Maps v by id to the matching field view and forwards that view to listener; any other id
        // is ignored.
        switch (v.getId()) {
            case R.id.switch_application:
                listener.onClick(switchApplicationView);
                break;
            case R.id.switch_to_mirror:
                listener.onClick(switchToMirrorView);
                break;
            case R.id.switch_to_mirror_big_font:
                listener.onClick(switchToMirrorBigFontView);
                break;
            default:
                break;
        }
    }

}

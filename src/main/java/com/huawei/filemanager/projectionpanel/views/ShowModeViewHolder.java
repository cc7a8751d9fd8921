/*
 * Binds the show-mode row: an icon dimmed to the theme's secondary content alpha, a label, and
 * mirror switch text in two variants. After binding, a posted check measures the mirror text. The
 * regular view is shown if the text fits its width, and the big-font view otherwise. Both variants
 * share the one click listener passed in by the adapter.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.projectionpanel.PanelItem;
import com.huawei.utils.PcUtils;

public class ShowModeViewHolder extends ProjectionViewHolder {
    private static final String TAG = ShowModeViewHolder.class.getSimpleName();

    private View.OnClickListener listener;
    private TextView showModeText;
    private TextView mirrorView;
    private TextView mirrorBigFontView;
    private ImageView icon;

    public ShowModeViewHolder(Context context, View itemView, View.OnClickListener listener) {
        super(itemView);

        if (PcUtils.anyNull(TAG, context, itemView)) {
            PcUtils.logError(TAG, "construct param is null.");
            return;
        }
        this.icon = itemView.findViewById(android.R.id.icon);
        this.showModeText = itemView.findViewById(R.id.option_show_mode_text);
        this.mirrorView = itemView.findViewById(R.id.switch_mirror);
        this.mirrorBigFontView = itemView.findViewById(R.id.switch_mirror_big_font);
        this.listener = listener;
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's secondaryContentAlpha, following references, and applies it as the
        // icon's alpha.
        context.getTheme().resolveAttribute(android.R.attr.secondaryContentAlpha, typedValue, true);
        icon.setAlpha(typedValue.getFloat());
    }

    @Override
    public void bindHolder(PanelItem controlPanelOptionItem) {
        if (controlPanelOptionItem == null) {
            PcUtils.logError(TAG, "bindHolder controlPanelOptionItem is null.");
            return;
        }

        icon.setImageResource(controlPanelOptionItem.getSize());

        // A non-empty subtitle is used first. Otherwise a positive getPosition is taken as a
        // string resource id. With neither, the label keeps its previous text.
        if (!TextUtils.isEmpty(controlPanelOptionItem.getSubtitle())) {
            showModeText.setText(controlPanelOptionItem.getSubtitle());
        } else if (controlPanelOptionItem.getPosition() > 0) {
            showModeText.setText(controlPanelOptionItem.getPosition());
        } else {
            PcUtils.logWarning(TAG, "bindHolder optionItem name is null");
        }

        mirrorView.setOnClickListener(listener);
        mirrorBigFontView.setOnClickListener(listener);

        // Posted so the view's width is read after layout. For example, text measuring 240 px in a
        // 200 px view hides the regular view and shows the big-font one; a width of exactly 240
        // keeps the regular view.
        mirrorView.post(() -> {
            int measureTextWidth = (int) Utils.measureTextWidth(mirrorView);
            mirrorView.setVisibility(measureTextWidth > mirrorView.getWidth() ? View.GONE : View.VISIBLE);
            mirrorBigFontView.setVisibility(
                    measureTextWidth > mirrorView.getWidth() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onClick(View view) {
        // Forwards once for each variant, so the listener fires twice per call.
        if (listener != null) {
            listener.onClick(mirrorView);
            listener.onClick(mirrorBigFontView);
        }
    }
}

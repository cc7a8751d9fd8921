/*
 * Binds the touch pad panel row and caps the name's width so it fits between the icon and the
 * arrow. After the first global layout, a one-shot listener subtracts the side margins, the icon,
 * the arrow, the icon margin and the paddings from the row width. The result becomes the name's
 * maximum width. Row clicks go, with the adapter position, to the PanelActionAdapter's activity.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.projectionpanel.PanelActionAdapter;
import com.huawei.filemanager.projectionpanel.PanelItem;
import com.huawei.utils.PcUtils;

public class TouchPadViewHolder extends ProjectionViewHolder {

    private ImageView iconView;

    private TextView nameView;

    private View arrowView;

    private TextView subtitleView;

    private OnItemClickListener listener;

    private Context context;

    public TouchPadViewHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView);
        if (PcUtils.anyNull("TouchPadViewHolder", context, itemView)) {
            PcUtils.logError("TouchPadViewHolder", "TouchPadViewHolder: params is null.");
            return;
        }
        this.context = context;
        this.listener = listener;
        iconView = itemView.findViewById(android.R.id.icon);
        arrowView = itemView.findViewById(R.id.button_arrow);
        nameView = itemView.findViewById(R.id.textview_icon_name);
        subtitleView = itemView.findViewById(android.R.id.text1);
        itemView.setOnClickListener(this);

        ViewTreeObserver textBoxObserver = itemView.getViewTreeObserver();
        textBoxObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first callback, so the limit is computed once, from the
                // first layout's sizes.
                ViewTreeObserver observer = itemView.getViewTreeObserver();
                if (observer != null && observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(this);
                }
                // Row width minus a start dimension on each side. A zero or negative result, such
                // as before the row has a width, sets no limit.
                int availableWidth = itemView.getMeasuredWidth() -
                    2 * context.getResources().getDimensionPixelSize(
                        com.huawei.uikit.hwbutton.R.dimen.emui_dimens_max_start);
                if (availableWidth > 0) {
                    nameView.setMaxWidth(computeMaxNameWidth(availableWidth));
                }
            }
        });
    }

    /**
     * Reads measured sizes, so it gives real values only after layout. For example, 552 available
     * with a 48 arrow, a 40 icon, a 16 end margin and paddings of 12 and 4 gives 432.
     */
    private int computeMaxNameWidth(int availableWidth) {
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        int marginWidth = 0;
        // The icon margin counts only if the icon's params carry margins; otherwise it is 0.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginWidth = ((ViewGroup.MarginLayoutParams) params).getMarginEnd();
        }

        int leftPadding = context.getResources().getDimensionPixelSize(
            com.huawei.uikit.hwbutton.R.dimen.padding_l);
        int rightPadding = context.getResources().getDimensionPixelSize(
            com.huawei.uikit.hwbutton.R.dimen.padding_s);
        return availableWidth - arrowView.getMeasuredWidth() - iconView.getMeasuredWidth() - marginWidth
            - leftPadding - rightPadding;
    }

    @Override
    public void bindHolder(PanelItem controlPanelOptionItem) {
        if (controlPanelOptionItem == null) {
            PcUtils.logError("TouchPadViewHolder", "bindHolder: controlPanelOptionItem is null.");
            return;
        }
        iconView.setImageResource(controlPanelOptionItem.getSize());
        nameView.setText(controlPanelOptionItem.getPosition());
        // The subtitle is always cleared on bind.
        subtitleView.setText("");
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Passes the tapped view and the current adapter position on to the activity.
            int position = getAdapterPosition();
            ((PanelActionAdapter) listener).activity.onProjectionItemClick(v, position);
            PcUtils.logInfo("TouchPadViewHolder", "Click touch pad.");
        }
    }

}

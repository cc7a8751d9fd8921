/*
 * RecyclerView adapter for the projection control panel that uses each PanelItem's getState value
 * as its view type. onCreateViewHolder maps types 1 through 8 to dedicated holders and layouts,
 * and binding delegates to ProjectionViewHolder.bindHolder. Listeners are handed to holders only
 * when a holder is created, so the setters must run before the first layout. Types 6, 7 and 8 get
 * method references that forward clicks, tagged with that type number, to the activity reached
 * through the option listener.
 */
package com.huawei.filemanager.projectionpanel.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.callback.DesktopCallback;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.filemanager.projectionpanel.PanelEventAdapter;
import com.huawei.filemanager.projectionpanel.PanelItem;
import com.huawei.utils.PcUtils;

import java.util.List;

public class OptionTypeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is kept by reference, not copied. Changes to it need the usual adapter
     * notifications before RecyclerView sees them.
     */
    private List<PanelItem> controlPanelOptionItemList;
    private OnOptionClickListener optionListener;
    private OnItemClickListener itemClickListener;
    private DesktopCallback mediaModeClickListener;
    private Context context;

    public OptionTypeRecyclerViewAdapter(List<PanelItem> list, Context context) {
        this.controlPanelOptionItemList = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position yields -1, which onCreateViewHolder maps to no holder (null).
        if (position >= 0 && position < controlPanelOptionItemList.size()) {
            return controlPanelOptionItemList.get(position).getState();
        }
        PcUtils.logError("OptionTypeRecyclerViewAdapter", "getItemViewType: list size is out of range.");
        return -1;
    }

    @Override
    public int getItemCount() {
        return controlPanelOptionItemList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            PcUtils.logWarning("OptionTypeRecyclerViewAdapter", "onBindViewHolder: holder is null.");
            return;
        }
        try {
            // Out-of-range positions and holders that are not ProjectionViewHolder are skipped
            // silently. An IndexOutOfBoundsException, including one thrown inside bindHolder, is
            // logged rather than propagated.
            if (position >= 0 && position < controlPanelOptionItemList.size() && (holder instanceof ProjectionViewHolder)) {
                ((ProjectionViewHolder) holder).bindHolder(controlPanelOptionItemList.get(position));
            }
        } catch (IndexOutOfBoundsException e) {
            PcUtils.logError("OptionTypeRecyclerViewAdapter", "On bind view holder exception!");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PcUtils.logDebug("OptionTypeRecyclerViewAdapter",
                "onCreateViewHolder viewType: " + viewType + ", size: " + controlPanelOptionItemList.size());
        if (parent == null) {
            PcUtils.logError("OptionTypeRecyclerViewAdapter", "onCreateViewHolder: parent is null.");
            return null;
        }
        // Only the media-mode type uses this choice. A font scale above 1.45, for example 1.5,
        // selects the big-font variant, while exactly 1.45 keeps the default.
        int layoutId = R.layout.control_panel_option_item_arrow;
        if (parent.getContext() != null && Utils.getFontScale(parent.getContext()) > 1.45f) {
            layoutId = R.layout.control_panel_option_item_arrow_big_font;
            PcUtils.logDebug("OptionTypeRecyclerViewAdapter", "use big font layout");
        }

        switch (viewType) {
            case 1:
                // The big-font switch layout is used only when font scale exceeds 2.0 and the
                // orientation value is not 2. For example, scale 2.2 with orientation 1 gets big
                // font, but scale 2.2 with orientation 2 gets the regular layout.
                return Utils.getFontScale(parent.getContext()) > 2.0f
                        && Utils.getOrientation(parent.getContext()) != 2
                        ? new PrivacyProtectionViewHolder(context, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.control_panel_option_item_switch_big_font, parent, false),
                        itemClickListener)
                        : new PrivacyProtectionViewHolder(context,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.control_panel_option_item_switch, parent, false),
                        itemClickListener);
            case 2:
                return new PcModeViewHolder(context,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.control_panel_option_item_pc_mode, parent, false),
                        itemClickListener);
            case 3:
                return new TouchPadViewHolder(context, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.control_panel_option_item_arrow_right, parent, false),
                        itemClickListener);
            case 4:
                // Receives the DesktopCallback rather than the item listener; MediaModeViewHolder
                // uses it to scroll when its info view expands.
                return new MediaModeViewHolder(context,
                        LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false),
                        mediaModeClickListener);
            case 5:
                return new SeparateProjectionViewHolder(context,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.control_panel_option_item_separate_projection, parent, false),
                        itemClickListener);
            case 6:
                return new AppProjectingViewHolder(context, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.control_panel_option_switch_mirror, parent, false),
                        this::onMirrorClick);
            case 7:
                return new SwitchingApplicationViewHolder(context,
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.control_panel_option_item_switching_application, parent, false),
                        this::onSwitchingApplicationClick);
            case 8:
                return new ShowModeViewHolder(context, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.control_panel_option_switch_mirror, parent, false),
                        this::onShowModeClick);
            // Unknown types, including -1, fall through to return null.
            default:
                break;
        }
        return null;
    }

    /**
     * Stored only, so it reaches media-mode holders created after this call.
     */
    public void setMediaModeClickListener(DesktopCallback desktopCallback) {
        this.mediaModeClickListener = desktopCallback;
    }

    public void setOnClickListener(OnOptionClickListener listener) {
        this.optionListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * These three forwarders cast the option listener to PanelEventAdapter and pass 7, 6 or 8, the
     * view type of the holder that owns the click.
     */
    public void onSwitchingApplicationClick(View view) {
        ((PanelEventAdapter) optionListener).activity.onMediaModeClick(view, 7);
    }

    public void onMirrorClick(View view) {
        ((PanelEventAdapter) optionListener).activity.onMediaModeClick(view, 6);
    }

    public void onShowModeClick(View view) {
        ((PanelEventAdapter) optionListener).activity.onMediaModeClick(view, 8);
    }
}

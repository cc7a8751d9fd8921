/*
 * Shows projection devices in a ListView. Each row has a protocol icon, the device name, an
 * optional arrow, and a status line driven by the device's priority and event. Rows reuse a view
 * holder stored in the view's tag. setDevices and clearDevices refill or empty the list before
 * notifying. setItemDisconnected marks a device found by address with event 3005 and then
 * refreshes.
 */
package com.huawei.filemanager.desktopinstruction.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PcUtils;
import projection.device.ProjectionDeviceData;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class WirelessDeviceListAdapter extends BaseAdapter {
    /**
     * Created once in the constructor and afterwards only cleared or refilled, so getDevices
     * always hands out this same backing list.
     */
    private CopyOnWriteArrayList<ProjectionDeviceData> devices;
    private Context context;

    /**
     * If either this flag or isCastMode is set, the arrow on every row is hidden.
     */
    private boolean isSelectable;

    /**
     * In cast mode, icons depend only on isCastPlusStream, and a connect event leaves the name
     * style unchanged.
     */
    private boolean isCastMode;

    private LayoutInflater inflater;

    /**
     * ViewHolder
     */
    static class DeviceViewHolder {
        View itemView;

        /**
         * A null item view is only logged; the holder still stores it.
         */
        DeviceViewHolder(View itemView) {
            if (itemView == null) {
                PcUtils.logError("WirelessDeviceListAdapter", "ViewHolder: ItemView is null.");
            }

            this.itemView = itemView;
        }
    }

    /**
     * WirelessDeviceHolder
     */
    static class WirelessDeviceHolder extends DeviceViewHolder {
        TextView nameView;
        ImageView iconView;
        ImageView arrowView;
        TextView connectionView;

        /**
         * With a null view the child view fields stay null. getView always inflates a view before
         * building a holder.
         */
        WirelessDeviceHolder(View itemView) {
            super(itemView);
            if (itemView == null) {
                return;
            }
            this.nameView = itemView.findViewById(R.id.wd_list_item_name);
            this.iconView = itemView.findViewById(R.id.wd_list_item_icon);
            this.arrowView = itemView.findViewById(R.id.icon_nextArrow);
            this.connectionView = itemView.findViewById(R.id.wd_list_item_connection);
        }
    }

    public WirelessDeviceListAdapter(Context context, boolean isSelectable, boolean isCastMode) {
        this.context = context;
        this.isSelectable = isSelectable;
        this.isCastMode = isCastMode;
        this.devices = new CopyOnWriteArrayList();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Notifies only when something was removed, so clearing an empty list causes no refresh.
     */
    public void clearDevices() {
        PcUtils.logInfo("WirelessDeviceListAdapter", "Clean list data.");
        if (devices != null && devices.size() > 0) {
            devices.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Get the devices
     *
     * @return devices
     */
    public List<ProjectionDeviceData> getDevices() {
        // Returns the live backing list. Changes made through it do not notify the adapter.
        return devices;
    }

    public boolean isDeviceListEmpty() {
        return devices == null || devices.size() == 0;
    }

    /**
     * A null list is ignored and does not clear. Otherwise the contents are replaced in full and
     * the view is refreshed.
     */
    public void setDevices(List<ProjectionDeviceData> list) {
        if (list != null && devices != null) {
            devices.clear();
            devices.addAll(list);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int i) {
        if (i < 0 || devices == null || devices.size() <= i) {
            return null;
        }
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // An empty list yields no view at all.
        if (devices == null || devices.size() == 0) {
            return null;
        }
        DeviceViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.wireless_device_list_item, null);
            viewHolder = new WirelessDeviceHolder(view);
            view.setTag(viewHolder);
        } else {
            // A recycled view without a DeviceViewHolder tag is returned unbound.
            if (view.getTag() instanceof DeviceViewHolder) {
                viewHolder = (DeviceViewHolder) view.getTag();
            }
        }
        if (viewHolder instanceof WirelessDeviceHolder) {
            if (devices == null || devices.size() <= i) {
                return view;
            }
            WirelessDeviceHolder deviceHolder = (WirelessDeviceHolder) viewHolder;
            ProjectionDeviceData data = devices.get(i);
            if (data == null) {
                return view;
            }
            if (isSelectable || isCastMode) {
                deviceHolder.arrowView.setVisibility(View.GONE);
            } else {
                deviceHolder.arrowView.setVisibility(View.VISIBLE);
            }
            // Alpha is reset first because a recycled row may still carry the 0.7 set for a car
            // device.
            deviceHolder.iconView.setAlpha(1.0F);
            // Outside cast mode: Miracast or Welink gets the miracast icon. Cast+ or Dvkit gets
            // the car resource dimmed to 0.7 for cars, or the Cast+ icon otherwise. Anything else
            // gets the DLNA icon.
            if (!isCastMode) {
                if (ProjectionDeviceData.isMiracast(data) || ProjectionDeviceData.isWelink(data)) {
                    deviceHolder.iconView.setImageResource(R.drawable.ic_tv_miracast);
                } else if (ProjectionDeviceData.isCastPlus(data)
                        || ProjectionDeviceData.isDvkit(data)) {
                    if (ProjectionDeviceData.isCar(data)) {
                        deviceHolder.iconView.setImageResource(33751879);
                        deviceHolder.iconView.setAlpha(0.7F);
                    } else {
                        deviceHolder.iconView.setImageResource(R.drawable.ic_tv_cast_plus);
                    }
                } else {
                    deviceHolder.iconView.setImageResource(R.drawable.ic_tv_dlna);
                }
            } else {
                if (ProjectionDeviceData.isCastPlusStream(data)) {
                    deviceHolder.iconView.setImageResource(R.drawable.ic_tv_cast_plus);
                } else {
                    deviceHolder.iconView.setImageResource(R.drawable.ic_tv_dlna);
                }
            }
            // The name starts in the not-connected style. Priority 0 or 1 shows the nearest label.
            // The event checks below can overwrite both.
            deviceHolder.nameView.setText(data.getDevName());
            deviceHolder.nameView.setTextAppearance(R.style.wireless_device_notConnect);
            if (data.getPriority() == 1 || data.getPriority() == 0) {
                deviceHolder.connectionView.setText(R.string.connected_nearest);
                deviceHolder.connectionView.setVisibility(View.VISIBLE);
            } else {
                deviceHolder.connectionView.setVisibility(View.GONE);
            }
            // A connect event shows wd_list_item_connection and, outside cast mode, the connected
            // name style. A disconnect event shows wd_connecting_dialog formatted with an empty
            // argument. A stream start event shows wd_list_item_connection_fail. Any other event
            // keeps the priority-based status.
            if (data.isConnectEvent()) {
                if (!isCastMode) {
                    deviceHolder.nameView.setTextAppearance(R.style.wireless_device_connected);
                }
                deviceHolder.connectionView.setText(R.string.wd_list_item_connection);
                deviceHolder.connectionView.setVisibility(View.VISIBLE);
            } else if (data.isDisconnectEvent()) {
                String mResourceString = context.getString(R.string.wd_connecting_dialog);
                mResourceString = String.format(Locale.ROOT, mResourceString, "");
                deviceHolder.connectionView.setText(mResourceString);
                deviceHolder.connectionView.setVisibility(View.VISIBLE);
            } else if (data.isStreamStartEvent()) {
                deviceHolder.connectionView.setText(R.string.wd_list_item_connection_fail);
                deviceHolder.connectionView.setVisibility(View.VISIBLE);
            } else {
                int defaultValue = Utils.DEFAULT_MODE;
            }
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        PcUtils.logInfo("WirelessDeviceListAdapter", "notifyDataSetChanged");
        super.notifyDataSetChanged();
    }
    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    /**
     * Set item status
     *
     */
    public void setItemDisconnected(ProjectionDeviceData data) {
        if (data == null) {
            PcUtils.logWarning("WirelessDeviceListAdapter", "setItemDisconnected data is null");
            return;
        }
        for (ProjectionDeviceData item : devices) {
            if (PcUtils.isSameValue(item.getDevAdr(), data.getDevAdr())) {
                item.setEventId(3005);

                break;
            }
        }
        notifyDataSetChanged();
    }
}

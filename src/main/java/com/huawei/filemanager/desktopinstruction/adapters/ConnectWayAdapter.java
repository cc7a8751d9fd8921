/*
 * Lists connection methods in a ListView, one text row per name, and opens a help page when a row
 * is tapped. Names and activity classes arrive as two parallel lists from the help activity. The
 * tapped name decides what happens; the activity list only gates the tap by index.
 */
package com.huawei.filemanager.desktopinstruction.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.activity.CommonUtils;

import com.huawei.desktop.explorer.R;
import com.huawei.filemanager.desktopinstruction.PCHelpHowToConnectWireActivity;
import com.huawei.filemanager.desktopinstruction.PCHelpHowToConnectWirelessActivity;
import com.huawei.filemanager.desktopinstruction.PCHelpInformationActivity;
import com.huawei.filemanager.helpers.TipsJumpHelper;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.PageTransitionHelper;
import com.huawei.utils.PcUtils;
import com.huawei.utils.ReportUtils;

import java.util.ArrayList;

/**
 * connect way list adapter
 *
 */
public class ConnectWayAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<String> names;

    private ArrayList<Class> activities;

    public ConnectWayAdapter(PCHelpInformationActivity context, ArrayList<String> names, ArrayList<Class> activities) {
        this.context = context;
        this.names = names;
        this.activities = activities;
    }

    /**
     * CLEAR_TOP brings an existing instance in the task forward and finishes the activities above
     * it. Transition 1 is then applied to the page change.
     */
    private void launchActivity(Class<?> clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CommonUtils.startActivitySafely(context, intent);
        new PageTransitionHelper(context).applyTransition(1);
    }


    @Override
    public int getCount() {
        return names != null ? names.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a negative or too-large index, or when either list is null. Otherwise
        // it returns the name, not the activity class.
        if (i < 0 || names == null || activities == null || names.size() <= i) {
            return null;
        }
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (names == null || activities == null) {
            return null;
        }

        // Reuses a recycled row when one is given; otherwise it inflates a new row without
        // attaching it, since ListView attaches it.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.connect_way_item, viewGroup, false);
        }

        TextView textView = view.findViewById(R.id.wire_wireless_open_text);
        // An out-of-range index leaves the text unchanged, which on a recycled row is the previous
        // name.
        if (Utils.isValidIndex(names, i)) {
            textView.setText(names.get(i));
        }

        view.setOnClickListener(view1 -> {
            if (context == null) {
                PcUtils.logError("HelpInfoConnectWayListAdapter", "context is null");
                return;
            }
            if (!Utils.isValidIndex(activities, i)) {
                PcUtils.logWarning("HelpInfoConnectWayListAdapter", "error index");
                return;
            }

            // Rows are told apart by comparing the name with the wireless label, so every other
            // name counts as wired. A wireless tap reports a help view and then, in the China
            // region, jumps to tips id "62" instead of the wireless help activity.
            if (context.getResources().getString(R.string.wireless_connection).equals(names.get(i))) {
                ReportUtils.reportViewHelp(context, "ProjectionFullActivity");
                if (Utils.isChinaRegion()) {
                    TipsJumpHelper.jumpToTips(context, "62");
                } else {
                    launchActivity(PCHelpHowToConnectWirelessActivity.class);
                }
            } else {
                ReportUtils.reportEvent(context, 20, "");
                launchActivity(PCHelpHowToConnectWireActivity.class);
            }
        });
        return view;
    }
}

package com.huawei.filemanager.desktopinstruction.views;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.projection.player.DlnaAppListView;

/**
 * ListView that shows all its rows, for lists placed inside a scrolling page: the DLNA guide's
 * expanded list.
 */
public class PcEasyListView extends DlnaAppListView {
    public PcEasyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

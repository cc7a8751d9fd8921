package com.huawei.filemanager.desktopinstruction.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.desktop.explorer.R;

/**
 * Banner telling that the network is not connected. Its start and end padding follow the page
 * content.
 */
public class NetworkErrorView extends TextView {
    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.network_not_connected);
    }

    /**
     * set the start and end padding of the banner text
     *
     * @param start start padding in px
     * @param end end padding in px
     */
    public void setContentPadding(int start, int end) {
        setPaddingRelative(start, getPaddingTop(), end, getPaddingBottom());
    }
}

package com.huawei.android.view;

import android.view.DisplayInfo;

/**
 * Stand-in for the vendor DisplayInfoEx, a view of the platform's hidden DisplayInfo.
 */
public class DisplayInfoEx {
    private final DisplayInfo info;

    DisplayInfoEx(DisplayInfo info) {
        this.info = info;
    }

    public int getLogicalWidth() {
        return info.logicalWidth;
    }

    public int getLogicalHeight() {
        return info.logicalHeight;
    }

    public int getNaturalWidth() {
        return info.getNaturalWidth();
    }

    public int getNaturalHeight() {
        return info.getNaturalHeight();
    }
}

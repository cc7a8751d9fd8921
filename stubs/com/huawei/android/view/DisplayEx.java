package com.huawei.android.view;

import android.hardware.display.DisplayManagerGlobal;
import android.view.DisplayInfo;

/**
 * Stand-in for the vendor DisplayEx, on the platform's hidden DisplayManagerGlobal.
 */
public final class DisplayEx {
    private DisplayEx() {
    }

    /**
     * Null when no display has this id.
     */
    public static DisplayInfoEx getDisplayInfo(int displayId) {
        DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(displayId);
        return info == null ? null : new DisplayInfoEx(info);
    }
}

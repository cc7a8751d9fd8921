package com.huawei.android.app;

import android.graphics.Point;
import android.hardware.display.DisplayManagerGlobal;
import android.os.RemoteException;
import android.view.DisplayInfo;

/**
 * Stand-in for the vendor app WindowManagerEx, on the platform's hidden display info.
 */
public final class WindowManagerEx {
    private WindowManagerEx() {
    }

    /**
     * Size type 1 is the panel's physical (natural) size, any other the current logical size.
     */
    public static void getDisplaySize(int sizeType, int displayId, Point outSize) throws RemoteException {
        DisplayInfo info = DisplayManagerGlobal.getInstance().getDisplayInfo(displayId);
        if (info == null) {
            throw new RemoteException("no display " + displayId);
        }
        if (sizeType == 1) {
            outSize.set(info.getNaturalWidth(), info.getNaturalHeight());
        } else {
            outSize.set(info.logicalWidth, info.logicalHeight);
        }
    }
}

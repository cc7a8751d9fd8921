package com.huawei.android.view;

import android.graphics.Rect;

/**
 * Stand-in for the vendor curved-screen side region. Compile-only: the build drops its class file,
 * so CurvedScreenUtils, which takes a loadable class for a curved screen, sees none on this host.
 */
public final class DisplaySideRegionEx {
    private final Rect sides;

    DisplaySideRegionEx(Rect sides) {
        this.sides = sides;
    }

    /**
     * Side 0 left, 1 top, 2 right, 3 bottom.
     */
    public int getSideWidth(int side) {
        return side == 0 ? sides.left : side == 1 ? sides.top : side == 2 ? sides.right : sides.bottom;
    }
}

package com.huawei.android.view;

/**
 * Stand-in for the vendor curved-screen side region. Compile-only: the build drops its class file,
 * so CurvedScreenUtils, which takes a loadable class for a curved screen, sees none on this host.
 */
public final class DisplaySideRegionEx {
    private DisplaySideRegionEx() {
    }

    /**
     * Side 0 left, 1 top, 2 right, 3 bottom; never called, as the class is not there at run time.
     */
    public int getSideWidth(int side) {
        return 0;
    }
}

package com.huawei.android.hardware.display;

/**
 * Stand-in for the vendor DisplayManagerEx. Its methods are reached by reflection only, and the
 * callers take a missing method as an unsupported device.
 */
public final class DisplayManagerEx {
    private DisplayManagerEx() {
    }
}

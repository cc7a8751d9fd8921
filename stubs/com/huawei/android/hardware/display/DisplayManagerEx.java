package com.huawei.android.hardware.display;

import android.hardware.display.DisplayManagerGlobal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor DisplayManagerEx. Its methods are reached by reflection only, and the
 * callers take a missing method as an unsupported device. The cast flag of a display (1 while
 * privacy protection hides it from the cast, 0 again after) is kept per display id, as the display
 * service keeps it.
 */
public final class DisplayManagerEx {
    private static final Map<Integer, Integer> CAST_FLAGS = new ConcurrentHashMap<>();

    private DisplayManagerEx() {
    }

    /**
     * Only a display that exists takes the flag.
     */
    public static boolean setDisplayCastFlag(int displayId, int flag) {
        if (DisplayManagerGlobal.getInstance().getDisplayInfo(displayId) == null) {
            return false;
        }
        CAST_FLAGS.put(displayId, flag);
        return true;
    }
}

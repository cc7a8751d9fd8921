package com.huawei.qrb.api;

import java.util.EnumSet;

/**
 * Gesture modes watched on a view. Bit i of the flags selects the type of ordinal i, e.g. 18
 * (bits 1 and 4) watches for idle time and clicks.
 */
public class QRBMode {
    private final EnumSet<Type> types = EnumSet.noneOf(Type.class);

    public QRBMode(int flags) {
        for (Type type : Type.values()) {
            if ((flags & (1 << type.ordinal())) != 0) {
                types.add(type);
            }
        }
    }

    public EnumSet<Type> getTypes() {
        return types;
    }

    /**
     * The order is the one DetectorFactory switches on: 1 timer, 2 and 3 slide, 4 click; any other
     * ordinal reports at once.
     */
    public enum Type {
        INSTANT,
        STAY,
        SCROLL_LR,
        SCROLL_UD,
        CLICK
    }
}

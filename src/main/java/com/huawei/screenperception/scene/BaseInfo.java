package com.huawei.screenperception.scene;

/**
 * Information an activator hands to the scene tracker; scenes from one sender are ordered by its
 * timestamp.
 */
public class BaseInfo {
    private final long timestamp;

    public BaseInfo(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}

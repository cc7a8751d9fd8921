package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's capability requests.
 */
public enum ERequestedCapability {
    RENDERING_ON_VIRTUAL_DISPLAY_SYSTEM
}

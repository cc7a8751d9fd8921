package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's projection modes: screen mirror or media stream (DLNA).
 */
public enum EProjectionMode {
    MIRROR, MEDIA_RESOURCE
}

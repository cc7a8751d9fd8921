package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's media types.
 */
public enum EHwMediaInfoType {
    IMAGE, VIDEO, AUDIO
}

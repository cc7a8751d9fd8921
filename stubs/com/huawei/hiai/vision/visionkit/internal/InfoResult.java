package com.huawei.hiai.vision.visionkit.internal;

/**
 * Stand-in for the HiAI vision engine's info result type.
 */
public class InfoResult {
}

package com.huawei.hiai.vision.visionkit.internal;

/**
 * Stand-in for the HiAI vision engine's error result type.
 */
public class ErrorResult {
}

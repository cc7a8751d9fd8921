package com.huawei.hiai.vision.visionkit.common;

/**
 * Stand-in for the HiAI vision SDK's (obfuscated) bounding box of a text block.
 */
public class a {
}

package com.huawei.screenperception.scene;

/**
 * No constructor or accessor is declared, so within this class every field keeps its Java default.
 */
public class ConfigItem {
    private String label;

    private int minValue;

    private int maxValue;

    private int step;

}

package com.huawei.screenperception.scene;

import java.util.List;

/**
 * Holds the data gathered from each source, plus one flag per source saying whether that data can
 * be used. All flags start false, so a source counts as unavailable until its setter is called.
 */
public class IntegrateData {

    // 无障碍获取的数据是否可用
    private boolean accessibilitySupplier = false;
    // 无障碍获取的数据
    private RawData accessibilityRawData;

    // ContentSensor获取的数据是否可用
    private boolean contentSensorSupplier = false;
    // ContentSensor获取的数据
    private RawData contentSensorRawData;

    // 本地获取的数据
    private List<RawData> localRawData;
    // 本地获取的数据是否可用
    private boolean localSupplier = false;

    public boolean isContentSensorSupplier() {
        return contentSensorSupplier;
    }

    public boolean isAccessibilitySupplier() {
        return accessibilitySupplier;
    }

    public RawData getAccessibilityRawData() {
        return accessibilityRawData;
    }

    public RawData getContentSensorRawData() {
        return contentSensorRawData;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up here.
     */
    public List<RawData> getLocalRawData() {
        return localRawData;
    }

    public boolean isLocalSupplier() {
        return localSupplier;
    }

    @Override
    public String toString() {
        // localSupplier is left out of this text.
        return "IntegrateData{" +
                "accessibilityRawData=" + accessibilityRawData +
                ", contentSensorRawData=" + contentSensorRawData +
                ", localRawData=" + localRawData +
                ", isContentSensorSupplier=" + contentSensorSupplier +
                ", isAccessibilitySupplier=" + accessibilitySupplier +
                '}';
    }

    public void setContentSensorSupplier(boolean contentSensorSupplier) {
        this.contentSensorSupplier = contentSensorSupplier;
    }

    public void setAccessibilitySupplier(boolean accessibilitySupplier) {
        this.accessibilitySupplier = accessibilitySupplier;
    }

    public void setLocalSupplier(boolean localSupplier) {
        this.localSupplier = localSupplier;
    }

    public void setAccessibilityRawData(RawData accessibilityRawData) {
        this.accessibilityRawData = accessibilityRawData;
    }

    public void setContentSensorRawData(RawData contentSensorRawData) {
        this.contentSensorRawData = contentSensorRawData;
    }

    public void setLocalRawData(List<RawData> localRawData) {
        this.localRawData = localRawData;
    }
}

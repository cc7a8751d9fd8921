package com.huawei.android.airsharing.api;

/**
 * Stand-in for the cast stack's display device: name, address (indication), priority, capability
 * bits, type, and the IP addresses of a connection.
 */
public class ProjectionDevice {
    private final String deviceName;

    private final String indication;

    private final int priority;

    private final int capability;

    private final int deviceType;

    private String remoteIpAddress;

    private String localIpAddress;

    public ProjectionDevice(String deviceName, String indication, int priority, int capability, int deviceType) {
        this.deviceName = deviceName;
        this.indication = indication;
        this.priority = priority;
        this.capability = capability;
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIndication() {
        return indication;
    }

    public int getPriority() {
        return priority;
    }

    public int getCapability() {
        return capability;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * No device here has a subtype.
     */
    public int getDeviceSubtype() {
        return 0;
    }

    /**
     * No device here names the media types it supports.
     */
    public int getSupportedMediaTypes() {
        return 0;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public void setRemoteIpAddress(String remoteIpAddress) {
        this.remoteIpAddress = remoteIpAddress;
    }

    public String getLocalIpAddress() {
        return localIpAddress;
    }

    public void setLocalIpAddress(String localIpAddress) {
        this.localIpAddress = localIpAddress;
    }
}

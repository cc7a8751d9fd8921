/*
 * Holds one connection record as plain fields that mirror the stored columns, with the device
 * address kept in plain text. DataBaseManager fills it from a row after decrypting the address and
 * reads it back when writing. toString passes the name and address through Utils.maskString.
 */
package com.huawei.filemanager.desktopinstruction.crypto;

import com.huawei.filemanager.helpers.Utils;

/**
 * device bean
 */
public class DeviceBean {
    /**
     * Database Key
     */
    private int id;

    /**
     * device name
     */
    private String devName;

    /**
     * device address
     */
    private String devAddress;

    /**
     * priority
     */
    private int devPriority;

    /**
     * device capability
     */
    private int devCapability;

    /**
     * device type
     */
    private int devType;

    /**
     * connect Status
     */
    private int connectStatus;

    /**
     * isDlna
     */
    private int isDlna;
    /**
     * Kept as text; DataBaseManager orders rows by this value using string comparison.
     */
    private String connectTime;

    public int getConnectStatus() {
        return connectStatus;
    }

    public String getConnectTime() {
        return connectTime;
    }

    public String getDevAddress() {
        return devAddress;
    }

    public int getDevCapability() {
        return devCapability;
    }

    public String getDevName() {
        return devName;
    }

    public int getDevPriority() {
        return devPriority;
    }

    public int getDevType() {
        return devType;
    }

    /**
     * The row id assigned by the database; updateDevice writes it back so the same row is
     * overwritten.
     */
    public int getId() {
        return id;
    }

    /**
     * Stored in an int column that defaults to 0 when not given.
     */
    public int getIsDlna() {
        return isDlna;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public void setConnectTime(String connectTime) {
        this.connectTime = connectTime;
    }

    public void setDevAddress(String devAddress) {
        this.devAddress = devAddress;
    }

    public void setDevCapability(int devCapability) {
        this.devCapability = devCapability;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setDevPriority(int devPriority) {
        this.devPriority = devPriority;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDlna(int isDlna) {
        this.isDlna = isDlna;
    }

    /**
     * This class has no IV field, so maskString is called with null for devAddressIv; connectTime
     * and the numeric fields are printed as they are.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DeviceBean{");
        sb.append("id=").append(id);
        sb.append(", devName='").append(Utils.maskString(devName)).append('\'');
        sb.append(", devAddress='").append(Utils.maskString(devAddress)).append('\'');
        sb.append(", devAddressIv='").append(Utils.maskString(null)).append('\'');
        sb.append(", devPriority=").append(devPriority);
        sb.append(", devCapability=").append(devCapability);
        sb.append(", devType=").append(devType);
        sb.append(", connectStatus=").append(connectStatus);
        sb.append(", isDlna=").append(isDlna);
        sb.append(", connectTime='").append(connectTime).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

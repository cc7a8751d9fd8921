/*
 * Value object for a collaboration device that can be sent between Android components as a
 * Parcelable and converted into a DeviceBean. Fields are filled through setters or rebuilt from a
 * Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order.
 * deviceMac has no accessor, so it only travels through the parcel.
 */
package com.huawei.pcassistant.collaboration.devicecollaboration.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.filemanager.desktopinstruction.crypto.DeviceBean;
import com.huawei.filemanager.helpers.Utils;
import com.huawei.utils.WirelessProjectionUtils;

public class CollaborationDevice implements Parcelable {
    private String deviceId;
    private int deviceType;
    private String deviceName;
    private String deviceIp;
    private String deviceMac;
    private boolean connected;

    public CollaborationDevice() {

    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public DeviceBean toDesktopInstructionDevice() {
        DeviceBean device = new DeviceBean();
        device.setDevName(deviceName);
        device.setDevType(deviceType);
        // deviceId, not deviceIp, becomes the DeviceBean address.
        device.setDevAddress(deviceId);
        // The DLNA flag comes from the WirelessProjectionUtils singleton when this is called (1 in
        // DLNA mode, otherwise 0), so two conversions of the same device can differ if the mode
        // changes in between.
        device.setIsDlna(WirelessProjectionUtils.getInstance().isDlnaMode() ? 1 : 0);
        return device;
    }

    @Override
    public String toString() {
        // Only the name is printed, and it is passed through Utils.maskString first.
        return "mDeviceName : " + Utils.maskString(deviceName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, type, name, ip, mac, connected) must match the reads in the Parcel
        // constructor; any field added or reordered here must change there too.
        dest.writeString(deviceId);
        dest.writeInt(deviceType);
        dest.writeString(deviceName);
        dest.writeString(deviceIp);
        dest.writeString(deviceMac);
        dest.writeBoolean(connected);
    }

    /**
     * The Creator is declared raw, so createFromParcel and newArray return Object and Object[];
     * both hand back CollaborationDevice instances built by the Parcel constructor.
     */
    public static final Parcelable.Creator<CollaborationDevice> CREATOR = new Creator() {
        /**
         * 从Parcel容器中读取传递数据值，封装成Parcelable对象返回
         */
        @Override
        public Object createFromParcel(Parcel source) {
            return new CollaborationDevice(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new CollaborationDevice[size];
        }
    };

    /**
     * 从Parcel容器中读取数据赋值给成员变量
     * @param in （read）包含数据的Parcel
     */
    public CollaborationDevice(Parcel in) {
        deviceId = in.readString();
        deviceType = in.readInt();
        deviceName = in.readString();
        deviceIp = in.readString();
        deviceMac = in.readString();
        connected = in.readBoolean();
    }
}

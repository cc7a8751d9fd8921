/*
 * Device record for projection that can be parcelled, sorted and compared. Devices sort by
 * ascending priority, then by name using a Chinese-locale collator. Equality and hashCode depend
 * only on deviceAddress, so the sort order and equality use different fields: two devices with the
 * same address are equal but may still compare as non-zero. toString goes through a shared Gson
 * instance with ProjectionDeviceInfoAdapter, which writes a reduced, masked JSON form. The Parcel
 * write and read sequences must stay field-for-field aligned.
 */
package com.huawei.projection.manager.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.huawei.projection.manager.bean.adapter.ProjectionDeviceInfoAdapter;
import com.huawei.utils.PcUtils;

import java.text.Collator;
import java.util.Locale;
import java.util.Objects;

/**
 * 设备信息bean
 *
 */
public class ProjectionDeviceInfo implements Parcelable, Comparable {

    /**
     * Shared by every instance. Registering the adapter for this class means toString output is
     * produced by ProjectionDeviceInfoAdapter, not by the annotated fields below.
     */
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(ProjectionDeviceInfo.class,
            new ProjectionDeviceInfoAdapter()).create();

    @Expose
    @SerializedName("Priority")
    private int priority;
    @Expose
    private int localId;
    @Expose
    @SerializedName("DeviceId")
    private String deviceId;
    @Expose
    @SerializedName("DeviceType")
    private int deviceType;
    @Expose
    @SerializedName("Capability")
    private int capability;
    @Expose
    @SerializedName("DeviceName")
    private String deviceName;
    @Expose
    @SerializedName("DeviceAddress")
    private String deviceAddress;

    @Expose
    @SerializedName("LocalIp")
    private String localIp;
    @Expose
    @SerializedName("RemoteIp")
    private String remoteIp;

    @Expose
    @SerializedName("DeviceSubType")
    private int deviceSubType;

    @Expose
    @SerializedName("SupportedMediaTypes")
    private int supportedMediaTypes;

    /**
     * Not annotated, so it only round-trips through the Parcel.
     */
    private boolean selected;

    public ProjectionDeviceInfo() {

    }

    public int getLocalId() {
        return this.localId;
    }

    public String getDeviceAddress() {
        return this.deviceAddress;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    @Override
    public int compareTo(Object obj) {
        // A null argument casts cleanly and then sorts this device after it. Any other
        // non-ProjectionDeviceInfo type fails at the cast.
        ProjectionDeviceInfo deviceInfo = (ProjectionDeviceInfo) obj;
        if (deviceInfo == null) {
            return 1;
        }
        // Lower priority sorts first: priorities 1 and 3 give 1 - 3 = -2. Only when priorities are
        // equal are the names compared.
        if (this.priority == deviceInfo.priority) {
            // A collator is fetched on every comparison, so names are ordered by Chinese-locale
            // rules rather than by raw character codes.
            Collator collator = Collator.getInstance(Locale.CHINESE);
            return collator.compare(deviceName, deviceInfo.deviceName);
        } else {
            return this.priority - deviceInfo.priority;
        }
    }

    /**
     * 重写equals方法
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ProjectionDeviceInfo) {
            ProjectionDeviceInfo deviceInfo = (ProjectionDeviceInfo)object;
            // Only the address decides equality; name, id and priority are ignored.
            return PcUtils.isSameValue(this.deviceAddress, deviceInfo.deviceAddress);
        }
        return false;
    }

    /**
     * 重写hashCode方法
     */
    @Override
    public int hashCode() {
        // Hashes the same single field used by equals, so equal devices always share a hash.
        return Objects.hash(this.deviceAddress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve values in a fixed order; the protected Parcel constructor reads them back in
        // exactly this sequence.
        dest.writeInt(this.localId);
        dest.writeString(this.deviceId);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.capability);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceAddress);
        dest.writeInt(this.priority);
        // The boolean is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(this.localIp);
        dest.writeString(this.remoteIp);
        dest.writeInt(this.deviceSubType);
        dest.writeInt(supportedMediaTypes);
    }

    protected ProjectionDeviceInfo(Parcel in) {
        this.localId = in.readInt();
        this.deviceId = in.readString();
        this.deviceType = in.readInt();
        this.capability = in.readInt();
        this.deviceName = in.readString();
        this.deviceAddress = in.readString();
        this.priority = in.readInt();
        this.selected = in.readByte() != 0;
        this.localIp = in.readString();
        this.remoteIp = in.readString();
        this.deviceSubType = in.readInt();
        this.supportedMediaTypes = in.readInt();
    }

    public static final Creator<ProjectionDeviceInfo> CREATOR = new Creator<ProjectionDeviceInfo>() {
        @Override
        public ProjectionDeviceInfo createFromParcel(Parcel in) {
            return new ProjectionDeviceInfo(in);
        }

        @Override
        public ProjectionDeviceInfo[] newArray(int size) {
            return new ProjectionDeviceInfo[size];
        }
    };

    @Override
    public String toString() {
        // The output holds only id, a masked name and a truncated address, as written by the
        // registered adapter.
        return gson.toJson(this);
    }
}

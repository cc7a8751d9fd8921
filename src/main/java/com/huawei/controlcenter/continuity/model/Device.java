/*
 * Holds a device's id, name, type, stereo mode, address, source number and extra string, and
 * carries them between processes as a Parcelable. writeToParcel writes the seven fields in one
 * fixed order. CREATOR reads them back in the same order, passing the first three to the
 * constructor and the rest to the setters.
 */
package com.huawei.controlcenter.continuity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.filemanager.helpers.Utils;

import java.util.Locale;

public class Device implements Parcelable {
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {

        @Override // android.os.Parcelable.Creator
        public Device createFromParcel(Parcel in) {
            // A null parcel gives a device with empty id, name and type, while stereoMode,
            // brMacAddress and extra stay null and source stays 0.
            if (in == null) {
                return new Device("", "", "");
            }
            // Reads must follow writeToParcel exactly: id, name, type, stereoMode, brMacAddress,
            // the source int, then extra. One shifted read gives every later field the wrong
            // value.
            String tempStr1 = in.readString();
            String tempStr2 = in.readString();
            String tempStr3 = in.readString();
            String stereoMode = in.readString();
            String brMacAddress = in.readString();
            int source = in.readInt();
            String extra = in.readString();
            Device tempDevice = new Device(tempStr1, tempStr2, tempStr3);
            tempDevice.setStereoMode(stereoMode);
            tempDevice.setBrMacAddress(brMacAddress);
            tempDevice.setSource(source);
            tempDevice.setExtra(extra);
            return tempDevice;
        }

        @Override // android.os.Parcelable.Creator
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
    private String brMacAddress;
    private String deviceId;
    private String extra;
    private String name;
    private int source;
    private String stereoMode;
    private String type;

    public Device(String id, String name, String type) {
        this.deviceId = id;
        this.name = name;
        this.type = type;
    }

    public void setBrMacAddress(String brMacAddress) {
        this.brMacAddress = brMacAddress;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStereoMode(String stereoMode) {
        this.stereoMode = stereoMode;
    }

    @Override // java.lang.Object
    public String toString() {
        // Locale.ENGLISH keeps %d digits ASCII under any default locale. The id and brMacAddress
        // pass through Utils.maskString, and extra is not printed.
        return String.format(Locale.ENGLISH, "Device:[id|%s,name|%s,type|%s,stereoMode|%s,brMac|%s,source|%d]", Utils.maskString(this.deviceId), this.name, this.type, this.stereoMode, Utils.maskString(this.brMacAddress), Integer.valueOf(this.source));
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // A new field needs its write here and its read in createFromParcel at the same position.
        dest.writeString(this.deviceId);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.stereoMode);
        dest.writeString(this.brMacAddress);
        dest.writeInt(this.source);
        dest.writeString(this.extra);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}

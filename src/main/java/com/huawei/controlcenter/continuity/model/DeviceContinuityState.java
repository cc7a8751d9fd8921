/*
 * Parcelable record of a device id, a type string and an int state, written and read as string,
 * string, int. toString masks the id with Utils.maskString and formats digits with Locale.ENGLISH.
 */
package com.huawei.controlcenter.continuity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.filemanager.helpers.Utils;

import java.util.Locale;

public class DeviceContinuityState implements Parcelable {
    public static final Parcelable.Creator<DeviceContinuityState> CREATOR = new Parcelable.Creator<DeviceContinuityState>() {

        @Override // android.os.Parcelable.Creator
        public DeviceContinuityState createFromParcel(Parcel in) {
            // A null parcel yields an empty id and type with state 0.
            if (in == null) {
                return new DeviceContinuityState("", "", 0);
            }
            // Java evaluates arguments left to right, so the three reads take id, type and state
            // in the order writeToParcel wrote them.
            return new DeviceContinuityState(in.readString(), in.readString(), in.readInt());
        }

        @Override // android.os.Parcelable.Creator
        public DeviceContinuityState[] newArray(int size) {
            return new DeviceContinuityState[size];
        }
    };
    private String deviceId;
    private int state;
    private String type;

    public DeviceContinuityState(String id, String type, int state) {
        this.deviceId = id;
        this.type = type;
        this.state = state;
    }

    @Override // java.lang.Object
    public String toString() {
        return String.format(Locale.ENGLISH, "DeviceContinuityState:[id|%s,type|%s,state|%d]", Utils.maskString(this.deviceId), this.type, Integer.valueOf(this.state));
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.type);
        dest.writeInt(this.state);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }
}

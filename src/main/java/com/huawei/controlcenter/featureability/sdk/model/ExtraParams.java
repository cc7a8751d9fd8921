/*
 * Parcelable holder for a string array plus name, value and extra strings. It has setters only,
 * and writeToParcel and CREATOR move the four fields in the order values, name, value, extra.
 */
package com.huawei.controlcenter.featureability.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtraParams implements Parcelable {
    public static final Parcelable.Creator<ExtraParams> CREATOR = new Parcelable.Creator<ExtraParams>() {

        @Override // android.os.Parcelable.Creator
        public ExtraParams createFromParcel(Parcel in) {
            // Starting from an empty instance means a null parcel yields an object whose four
            // fields are all null.
            ExtraParams tempValue = new ExtraParams();
            if (in != null) {
                // createStringArray pairs with writeStringArray, so a null array written by
                // writeToParcel comes back as null rather than as an empty array.
                tempValue.setValues(in.createStringArray());
                tempValue.setName(in.readString());
                tempValue.setValue(in.readString());
                tempValue.setExtra(in.readString());
            }
            return tempValue;
        }

        @Override // android.os.Parcelable.Creator
        public ExtraParams[] newArray(int size) {
            return new ExtraParams[size];
        }
    };
    private String extra;
    private String name;
    private String value;
    private String[] values;

    public void setValue(String value) {
        this.value = value;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(this.values);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.extra);
    }
}

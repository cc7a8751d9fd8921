/*
 * Holds one response, made of a request id, an integer result code, a message and a list of data
 * values, and flattens it into a parcel field by field. writeToParcel and the parcel constructor
 * must use the same order (id, code, message, values), because a parcel is read by position.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsResponseData implements Parcelable {
    private String message;
    private String requestId;
    private int resultCode;
    private List<IdsMainData.IdsDataValues> dataValues = new ArrayList();

    public IdsResponseData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.requestId);
        parcel.writeInt(this.resultCode);
        parcel.writeString(this.message);
        // writeTypedList writes no per-element type tag, so the reader has to name the element
        // CREATOR, as the parcel constructor does.
        parcel.writeTypedList(this.dataValues);
    }

    protected IdsResponseData(Parcel parcel) {
        this.requestId = parcel.readString();
        this.resultCode = parcel.readInt();
        this.message = parcel.readString();
        // createTypedArrayList returns null for a list that was written as null, so dataValues can
        // be null after reading even though it starts as an empty list.
        this.dataValues = parcel.createTypedArrayList(IdsMainData.IdsDataValues.CREATOR);
    }

    public static final Creator<IdsResponseData> CREATOR = new Creator<IdsResponseData>() {
        public IdsResponseData createFromParcel(Parcel parcel) {
            return new IdsResponseData(parcel);
        }

        public IdsResponseData[] newArray(int i) {
            return new IdsResponseData[i];
        }
    };
}

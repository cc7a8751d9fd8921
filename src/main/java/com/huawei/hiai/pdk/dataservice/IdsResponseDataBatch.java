/*
 * Groups response objects under a batch-level code and description so they travel over Binder in
 * one parcel. Responses are added one at a time with appendIdsResponseData. They are written with
 * writeList after the code and description, and the parcel constructor reads the same three parts
 * in the same order.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsResponseDataBatch implements Parcelable {
    private int code;
    private String description;
    private List<IdsResponseData> responseDataList = new ArrayList();

    protected IdsResponseDataBatch(Parcel parcel) {
        this.code = parcel.readInt();
        this.description = parcel.readString();
        // readArrayList replaces the initial empty list with a new one, so later appends go into
        // the list read from the parcel.
        this.responseDataList = parcel.readArrayList(getClass().getClassLoader());
    }

    public IdsResponseDataBatch() {
    }

    public void appendIdsResponseData(IdsResponseData idsResponseData) {
        // Null and duplicate entries are added as given; nothing is checked.
        this.responseDataList.add(idsResponseData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.code);
        parcel.writeString(this.description);
        parcel.writeList(this.responseDataList);
    }

    public static final Creator<IdsResponseDataBatch> CREATOR = new Creator<IdsResponseDataBatch>() {
        public IdsResponseDataBatch createFromParcel(Parcel parcel) {
            return new IdsResponseDataBatch(parcel);
        }

        public IdsResponseDataBatch[] newArray(int i) {
            return new IdsResponseDataBatch[i];
        }
    };
}

/*
 * Wraps a list of request objects so a whole batch crosses Binder in one parcel. The list is
 * written with writeList and read with readArrayList, so each element carries its own type tag.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IdsRequestDataBatch implements Parcelable {
    private List<IdsRequestData> requestDataList = new ArrayList();

    protected IdsRequestDataBatch(Parcel parcel) {
        // readArrayList builds a new list that replaces the empty default. Its elements come back
        // as whatever types were written, resolved with this class's loader.
        this.requestDataList = parcel.readArrayList(getClass().getClassLoader());
    }

    public IdsRequestDataBatch() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(this.requestDataList);
    }

    public static final Creator<IdsRequestDataBatch> CREATOR = new Creator<IdsRequestDataBatch>() {
        public IdsRequestDataBatch createFromParcel(Parcel parcel) {
            return new IdsRequestDataBatch(parcel);
        }

        public IdsRequestDataBatch[] newArray(int i) {
            return new IdsRequestDataBatch[i];
        }
    };
}

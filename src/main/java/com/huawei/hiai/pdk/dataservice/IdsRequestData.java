/*
 * Carries a main-data object and a controls object across Binder as one parcel. Only the controls
 * value can be set from outside, so mainData stays null unless the object was read from a parcel.
 */
package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

public class IdsRequestData implements Parcelable {
    private IdsMainData mainData;
    private IdsControls idsControls;

    public IdsRequestData() {
    }

    public void setIdsControls(IdsControls idsControls) {
        this.idsControls = idsControls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.mainData, i);
        parcel.writeParcelable(this.idsControls, i);
    }

    protected IdsRequestData(Parcel parcel) {
        // Reads in the same order writeToParcel writes, main data then controls; swapping either
        // side would give each field the other's bytes. This class's loader resolves both types.
        this.mainData = parcel.readParcelable(getClass().getClassLoader());
        this.idsControls = parcel.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<IdsRequestData> CREATOR = new Creator<IdsRequestData>() {
        public IdsRequestData createFromParcel(Parcel parcel) {
            return new IdsRequestData(parcel);
        }

        public IdsRequestData[] newArray(int i) {
            return new IdsRequestData[i];
        }
    };
}

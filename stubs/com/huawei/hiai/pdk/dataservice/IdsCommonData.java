package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the HiAI data service SDK's common request data parcel (no data service here; it carries no data).
 */
public class IdsCommonData implements Parcelable {
    public static final Creator<IdsCommonData> CREATOR = new Creator<IdsCommonData>() {
        @Override
        public IdsCommonData createFromParcel(Parcel parcel) {
            return new IdsCommonData();
        }

        @Override
        public IdsCommonData[] newArray(int size) {
            return new IdsCommonData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}

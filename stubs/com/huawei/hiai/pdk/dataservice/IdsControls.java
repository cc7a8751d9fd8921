package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the HiAI data service SDK's request controls parcel (no data service here; it carries no data).
 */
public class IdsControls implements Parcelable {
    public static final Creator<IdsControls> CREATOR = new Creator<IdsControls>() {
        @Override
        public IdsControls createFromParcel(Parcel parcel) {
            return new IdsControls();
        }

        @Override
        public IdsControls[] newArray(int size) {
            return new IdsControls[size];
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

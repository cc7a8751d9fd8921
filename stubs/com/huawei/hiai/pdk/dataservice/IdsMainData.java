package com.huawei.hiai.pdk.dataservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the HiAI data service SDK's main data parcel and its data values (no data service
 * here; they carry no data).
 */
public class IdsMainData implements Parcelable {
    public static final Creator<IdsMainData> CREATOR = new Creator<IdsMainData>() {
        @Override
        public IdsMainData createFromParcel(Parcel parcel) {
            return new IdsMainData();
        }

        @Override
        public IdsMainData[] newArray(int size) {
            return new IdsMainData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static class IdsDataValues implements Parcelable {
        public static final String TAG = "IdsDataValues";

        public static final Creator<IdsDataValues> CREATOR = new Creator<IdsDataValues>() {
            @Override
            public IdsDataValues createFromParcel(Parcel parcel) {
                return new IdsDataValues();
            }

            @Override
            public IdsDataValues[] newArray(int size) {
                return new IdsDataValues[size];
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
}

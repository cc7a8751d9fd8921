package com.huawei.hiai.vision.visionkit.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the HiAI vision engine's annotate result parcel (no engine here; it carries no data).
 */
public class AnnotateResult implements Parcelable {
    public static final Creator<AnnotateResult> CREATOR = new Creator<AnnotateResult>() {
        @Override
        public AnnotateResult createFromParcel(Parcel parcel) {
            return new AnnotateResult();
        }

        @Override
        public AnnotateResult[] newArray(int size) {
            return new AnnotateResult[size];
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

/*
 * Carries common request data and a map from string keys to integer values across Binder. Apart
 * from subclasses, instances come only from the parcel constructor through CREATOR. Writer and
 * reader both handle the common data first and the map second.
 */
package com.huawei.hiai.pdk.dataservice.authority;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.IdsCommonData;

import java.util.Map;

public class AuthorityRequest implements Parcelable {
    private IdsCommonData commonData;
    private Map<String, Integer> authorityMap;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.commonData, i);
        parcel.writeMap(this.authorityMap);
    }

    protected AuthorityRequest(Parcel parcel) {
        this.commonData = parcel.readParcelable(getClass().getClassLoader());
        // readHashMap always returns a HashMap, whatever map type was written. Its values are
        // whatever the sender wrote and are not checked against Integer.
        this.authorityMap = parcel.readHashMap(getClass().getClassLoader());
    }

    public static final Creator<AuthorityRequest> CREATOR = new Creator<AuthorityRequest>() {
        public AuthorityRequest createFromParcel(Parcel parcel) {
            return new AuthorityRequest(parcel);
        }

        public AuthorityRequest[] newArray(int i) {
            return new AuthorityRequest[i];
        }
    };
}

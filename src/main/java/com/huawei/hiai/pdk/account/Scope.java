/*
 * Parcelable wrapper around a single string value, which alone decides equality, hash code and
 * string form. Its only constructor reads from a Parcel, so instances come from CREATOR.
 */
package com.huawei.hiai.pdk.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** The Scope class is used to describe what data and functionality can be accessed. */
public class Scope implements Parcelable {
    private String value;

    protected Scope(Parcel parcel) {
        value = parcel.readString();
    }

    public static final Creator<Scope> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new Scope(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new Scope[i];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test lets an instance of a subclass compare equal when its value matches.
        if (!(obj instanceof Scope)) {
            return false;
        }
        Scope scope = (Scope) obj;
        // Objects.equals treats two null values as equal.
        return Objects.equals(value, scope.value);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public final String toString() {
        // Returns null when the value read from the Parcel was null.
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null parcel is skipped without error.
        if (parcel == null) {
            return;
        }
        parcel.writeString(value);
    }
}

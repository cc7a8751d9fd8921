/*
 * Parcelable holder for an authenticated account's profile, tokens, scope list and session data.
 * Instances come from the no-argument constructor or from CREATOR, which rebuilds one from a
 * Parcel through the protected constructor. writeToParcel and that constructor walk the fields in
 * the same order. The only setter is for the expiration time, and toString prints a subset of the
 * fields.
 */
package com.huawei.hiai.pdk.account;

import android.os.Parcel;
import android.os.Parcelable;

/** Represents a successfully authenticated user */
public class AuthAccount implements Parcelable {
    private String uid;

    private String email;

    private String displayName;

    private String photoUriString;

    private String idToken;

    private int status;

    private int gender;

    private String serviceCode;

    private String serviceCountryCode;

    private String countryCode;

    private String accessToken;

    private String refreshToken;

    private String scopeList;

    private long expirationTimeSecs;

    private String serverAuthCode;

    private String sessionId;

    private String clientId;

    private int versionCode;

    private int flags;

    public AuthAccount() {
        // Starts status at 0 and gender at -1; every other field keeps its Java default of null or
        // zero.
        this.status = 0;
        this.gender = -1;
    }

    public void setExpirationTimeSecs(long expirationTimeSecs) {
        this.expirationTimeSecs = expirationTimeSecs;
    }

    @Override
    public String toString() {
        // Prints only uid, displayName, photoUriString, status, gender and the two country codes,
        // leaving out email, tokens, session and client ids.
        StringBuilder strb = new StringBuilder();
        strb.append("{");
        strb.append("uid: ").append(uid).append(',');
        strb.append("displayName: ").append(displayName).append(',');
        strb.append("photoUriString: ").append(photoUriString).append(',');
        strb.append("status: ").append(status).append(',');
        strb.append("gender: ").append(gender).append(',');
        strb.append("serviceCountryCode: ").append(serviceCountryCode).append(',');
        strb.append("countryCode: ").append(countryCode).append('}');
        return strb.toString();
    }

    @Override
    public int describeContents() {
        // None of the parceled values are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes nineteen values in a fixed order that the Parcel constructor reads back one for
        // one; adding, removing or reordering a field here without the same change there shifts
        // every later value.
        parcel.writeString(uid);
        parcel.writeString(email);
        parcel.writeString(displayName);
        parcel.writeString(photoUriString);
        parcel.writeString(idToken);
        parcel.writeInt(status);
        parcel.writeInt(gender);
        parcel.writeString(serviceCode);
        parcel.writeString(serviceCountryCode);
        parcel.writeString(countryCode);
        parcel.writeString(accessToken);
        parcel.writeString(refreshToken);
        parcel.writeString(scopeList);
        parcel.writeLong(expirationTimeSecs);
        parcel.writeString(serverAuthCode);
        parcel.writeString(sessionId);
        parcel.writeString(clientId);
        parcel.writeInt(versionCode);
        // this.flags is the field; the flags parameter shadows it and is not written.
        parcel.writeInt(this.flags);
    }

    protected AuthAccount(Parcel parcel) {
        // Reads in exactly the order writeToParcel wrote, so a round trip restores all nineteen
        // fields.
        uid = parcel.readString();
        email = parcel.readString();
        displayName = parcel.readString();
        photoUriString = parcel.readString();
        idToken = parcel.readString();
        status = parcel.readInt();
        gender = parcel.readInt();
        serviceCode = parcel.readString();
        serviceCountryCode = parcel.readString();
        countryCode = parcel.readString();
        accessToken = parcel.readString();
        refreshToken = parcel.readString();
        scopeList = parcel.readString();
        expirationTimeSecs = parcel.readLong();
        serverAuthCode = parcel.readString();
        sessionId = parcel.readString();
        clientId = parcel.readString();
        versionCode = parcel.readInt();
        flags = parcel.readInt();
    }

    /**
     * Raw Creator whose createFromParcel delegates to the protected constructor and whose newArray
     * returns a typed AuthAccount array.
     */
    public static final Creator<AuthAccount> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new AuthAccount(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new AuthAccount[i];
        }
    };
}

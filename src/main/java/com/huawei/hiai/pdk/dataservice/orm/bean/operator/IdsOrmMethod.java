package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Travels across a Parcel by its string name rather than its ordinal. Changing a constant's string
 * breaks decoding of values written with the old one.
 */
public enum IdsOrmMethod implements Parcelable {

    /**
     * ERROR.
     */
    ERROR("ERROR"),
    /**
     * INSERT.
     */
    INSERT("INSERT"),

    /**
     * UPDATE.
     */
    UPDATE("UPDATE"),

    /**
     * DELETE.
     */
    DELETE("DELETE"),
    /**
     * QUERY_COUNT.
     */
    QUERY_COUNT("QUERY_COUNT"),

    /**
     * QUERY_LIST.
     */
    QUERY_LIST("QUERY_LIST");

    /**
     * Creator for the Parcelable.
     */
    public static final Creator<IdsOrmMethod> CREATOR = new Creator() {
        public IdsOrmMethod createFromParcel(Parcel in) {
            return IdsOrmMethod.fromOrmMethod(in.readString());
        }

        public IdsOrmMethod[] newArray(int size) {
            return new IdsOrmMethod[size];
        }
    };

    /**
     * mOrmMethod.
     */
    private final String mOrmMethod;

    IdsOrmMethod(String method) {
        this.mOrmMethod = method;
    }

    /**
     * Get the IdsOrmMethod by input ormMethod.
     *
     * @param ormMethod The ormMethod of IdsOrmMethod.
     * @return IdsOrmMethod.
     */
    public static IdsOrmMethod fromOrmMethod(String ormMethod) {
        IdsOrmMethod[] methods = values();
        for (int i = 0; i < methods.length; ++i) {
            // Calling equals on the constant's string keeps a null input from throwing. Null,
            // empty and unknown names all fall through to ERROR.
            if (methods[i].mOrmMethod.equals(ormMethod)) {
                return methods[i];
            }
        }

        return ERROR;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the string rather than the ordinal means reordering the constants does not
        // change what createFromParcel returns.
        dest.writeString(this.mOrmMethod);
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    public int describeContents() {
        return 0;
    }
}

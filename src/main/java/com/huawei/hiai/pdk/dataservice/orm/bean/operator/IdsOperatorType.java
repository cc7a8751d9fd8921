package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

import app.module.vision.common.log.Logger;

/**
 * Represent operator type.
 */
public enum IdsOperatorType implements Parcelable {
    /**
     * ERROR representing not correct an operator type.
     */
    ERROR(0),
    /**
     * NO_ELEMENT_OPERATOR includes and or or.
     */
    NO_ELEMENT_OPERATOR(1),
    ONE_ELEMENT_OPERATOR(2),
    /**
     * TWO_ELEMENT_OPERATOR includes < <> > <= >= =.
     */
    TWO_ELEMENT_OPERATOR(3),
    /**
     * SORT_ORDER_OPERATOR includes desc and asc.
     */
    SORT_ORDER_OPERATOR(4);

    /**
     * Represent Creator for the Parcelable.
     */
    public static final Creator<IdsOperatorType> CREATOR = new Creator() {
        public IdsOperatorType createFromParcel(Parcel in) {
            // The int written by writeToParcel is looked up by position in values(). This works
            // only because each constant's sqlOperatorType equals its ordinal, from ERROR at 0 to
            // SORT_ORDER_OPERATOR at 4.
            return IdsOperatorType.fromOrdinal(in.readInt());
        }

        public IdsOperatorType[] newArray(int size) {
            return new IdsOperatorType[size];
        }
    };

    /**
     * TAG.
     */
    private static final String TAG = IdsOperatorType.class.getSimpleName();

    /**
     * sqlOperatorType.
     */
    private final int sqlOperatorType;

    IdsOperatorType(int sqlOperatorType) {
        this.sqlOperatorType = sqlOperatorType;
    }

    /**
     * Get the IdsOperatorType by input ordinal.
     *
     * @param ordinal The ordinal of IdsOperatorType.
     * @return IdsOperatorType.
     */
    public static IdsOperatorType fromOrdinal(int ordinal) {
        IdsOperatorType[] sqlOperatorTypes = values();
        // The bound 5 is the number of constants. A new constant needs it raised, or it will
        // decode as ERROR. Negative or too-large input logs a warning and returns ERROR instead of
        // throwing.
        if (ordinal < 0 || ordinal >= 5) {
            Logger.warn(TAG, "unknown type of operator!");
            return ERROR;
        }
        return sqlOperatorTypes[ordinal];
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sqlOperatorType);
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

package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represent no element operator.
 */
public enum NoElementOperator implements IdsOperator {
    /**
     * ERROR representing not correct an operator.
     */
    ERROR(-1, " ERROR"),

    /**
     * AND = 0.
     */
    AND(0, " AND"),
    /**
     * OR = 1.
     */
    OR(1, " OR");

    /**
     * Represent Creator for the Parcelable.
     */
    public static final Creator<NoElementOperator> CREATOR = new Creator() {
        public NoElementOperator createFromParcel(Parcel in) {
            // The cast cannot fail, because fromOperatorId only returns constants of this enum.
            // Any id other than 0 or 1 gives ERROR.
            return (NoElementOperator) NoElementOperator.fromOperatorId(in.readInt());
        }

        public NoElementOperator[] newArray(int size) {
            return new NoElementOperator[size];
        }
    };
    private final int operatorId;
    private final String sqlOperator;

    NoElementOperator(int operatorId, String sqlOperator) {
        this.operatorId = operatorId;
        this.sqlOperator = sqlOperator;
    }

    /**
     * Get the IdsOperator by input operatorId.
     *
     * @param operatorId operatorId
     * @return IdsOperator The IdsOperator.
     */
    public static IdsOperator fromOperatorId(int operatorId) {
        NoElementOperator[] operators = values();
        for (int i = 0; i < operators.length; i++) {
            // operatorId, not the ordinal, is the value on the wire. ERROR (-1) can therefore stay
            // first without shifting AND to 1.
            if (operators[i].operatorId == operatorId) {
                return operators[i];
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
        dest.writeInt(this.operatorId);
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

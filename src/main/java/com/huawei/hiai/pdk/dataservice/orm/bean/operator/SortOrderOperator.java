package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sort direction operator. ASC travels as 0 and DESC as 1, and any other id decodes as ERROR.
 */
public enum SortOrderOperator implements IdsOperator {
    /**
     * ERROR.
     */
    ERROR(-1, " ERROR"),

    /**
     * ASC.
     */
    ASC(0, " ASC"),

    /**
     * DESC.
     */
    DESC(1, " DESC");

    private final int operatorId;

    /**
     * Creator for the Parcelable.
     */
    public static final Creator<SortOrderOperator> CREATOR = new Creator() {
        public SortOrderOperator createFromParcel(Parcel in) {
            // The cast cannot fail, because fromOperatorId returns only constants of this enum,
            // with ERROR for unknown ids.
            return (SortOrderOperator) SortOrderOperator.fromOperatorId(in.readInt());
        }

        public SortOrderOperator[] newArray(int size) {
            return new SortOrderOperator[size];
        }
    };

    private final String sqlSortOrder;

    SortOrderOperator(int operatorId, String sqlOperator) {
        this.operatorId = operatorId;
        this.sqlSortOrder = sqlOperator;
    }

    /**
     * Get the IdsOperator by input operatorId.
     *
     * @param operatorId operatorId.
     * @return IdsOperator.
     */
    public static IdsOperator fromOperatorId(int operatorId) {
        SortOrderOperator[] operators = values();
        for (int i = 0; i < operators.length; ++i) {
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
        // The explicit operatorId is written, not the ordinal, so ERROR's place at the top of the
        // list has no effect on the encoding.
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

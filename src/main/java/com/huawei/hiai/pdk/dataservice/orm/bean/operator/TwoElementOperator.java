package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represent TwoElementOperator.
 */
public enum TwoElementOperator implements IdsOperator {
    /**
     * ERROR.
     */
    ERROR(-1, "ERROR"),

    /**
     * EQUAL.
     */
    EQUAL(0, "=?"),

    /**
     * NOT_EQUAL.
     */
    NOT_EQUAL(1, "<>?"),

    /**
     * GREATER_OR_EQUAL.
     */
    GREATER_OR_EQUAL(2, ">=?"),

    /**
     * SMALLER_OR_EQUAL.
     */
    SMALLER_OR_EQUAL(3, "<=?"),

    /**
     * GREATER_THAN.
     */
    GREATER_THAN(4, ">?"),

    /**
     * SMALLER_THAN.
     */
    SMALLER_THAN(5, "<?");

    /**
     * Creator for the Parcelable.
     */
    public static final Creator<TwoElementOperator> CREATOR = new Creator() {
        public TwoElementOperator createFromParcel(Parcel in) {
            // The cast cannot fail, because fromOperatorId returns only constants of this enum.
            // Ids outside 0 to 5 give ERROR.
            return (TwoElementOperator) TwoElementOperator.fromOperatorId(in.readInt());
        }

        public TwoElementOperator[] newArray(int size) {
            return new TwoElementOperator[size];
        }
    };

    private final int operatorId;
    /**
     * Every fragment except ERROR's ends with the ? placeholder, so each comparison takes one
     * bound argument for its right-hand value.
     */
    private final String sqlOperator;

    TwoElementOperator(int operatorId, String sqlOperator) {
        this.operatorId = operatorId;
        this.sqlOperator = sqlOperator;
    }

    /**
     * Get the IdsOperator by input operatorId.
     *
     * @param operatorId operatorId.
     * @return IdsOperator.
     */
    public static IdsOperator fromOperatorId(int operatorId) {
        TwoElementOperator[] operators = values();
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
        // operatorId, not the ordinal, is the wire value. Ordinals here are one higher than ids
        // because ERROR comes first with -1. For example, EQUAL has ordinal 1 but id 0.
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

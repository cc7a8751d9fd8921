/*
 * Describes one filter condition: a column name, an operator, an operator type and a typed
 * comparison value, sent across Binder. The value's class is written as a Serializable ahead of
 * the value so the reader can pick a class loader for it. The no-argument constructor is private,
 * so outside this class instances come from the parcel constructor through CREATOR. Fields are
 * written in the order operator type, column, operator, value class, value, and are read in that
 * same order.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperator;
import com.huawei.hiai.pdk.dataservice.orm.bean.operator.IdsOperatorType;

import java.io.Serializable;

public class IdsOrmFilter<T> implements Parcelable {
    private String column;
    private IdsOperator operator;
    private T value;
    private Class valueType;
    private IdsOperatorType idsOperatorType;

    private IdsOrmFilter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("IdsOrmFilter{idsOperatorType=");
        builder.append(this.idsOperatorType);
        builder.append(", column='");
        builder.append(this.column);
        builder.append('\'');
        builder.append(", operator=");
        builder.append(this.operator);
        builder.append(", valueType=");
        builder.append(this.valueType);
        builder.append(", value=");
        builder.append(this.value);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.idsOperatorType, i);
        parcel.writeString(this.column);
        parcel.writeParcelable(this.operator, i);
        // Class implements Serializable, so the class object itself is sent; a null class is
        // written as a null serializable.
        parcel.writeSerializable(this.valueType);
        parcel.writeValue(this.value);
    }

    protected IdsOrmFilter(Parcel parcel) {
        this.idsOperatorType = parcel.readParcelable(IdsOperatorType.class.getClassLoader());
        this.column = parcel.readString();
        this.operator = parcel.readParcelable(IdsOperator.class.getClassLoader());
        Serializable readSerializable = parcel.readSerializable();
        if (readSerializable instanceof Class) {
            this.valueType = (Class) readSerializable;
        } else {
            // When no class came through, this class is used instead, so valueType is never null
            // and the next line can always ask it for a class loader.
            this.valueType = getClass();
        }
        // readValue uses the loader to resolve Parcelable and Serializable values; strings and
        // boxed primitives do not need it.
        Object readValue = parcel.readValue(this.valueType.getClassLoader());
        if (readValue != null) {
            // The cast to T is unchecked. A null value leaves the field at null.
            this.value = (T) readValue;
        }
    }

    public static final Creator<IdsOrmFilter> CREATOR = new Creator<IdsOrmFilter>() {
        public IdsOrmFilter createFromParcel(Parcel parcel) {
            return new IdsOrmFilter(parcel);
        }

        public IdsOrmFilter[] newArray(int i) {
            return new IdsOrmFilter[i];
        }
    };
}

/*
 * Wraps a request made of a version number, a class, an optional Parcelable value, an optional
 * select description and an extended string field. The class is sent ahead of the value so the
 * reader can load the value with that class's loader. The select is written with writeValue and
 * checked by type when read. Fields go into the parcel as version, class, value, select, extended
 * field, and come back in that order.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class IdsOrmRequest<T extends Parcelable> implements Parcelable {
    private String extendedField = null;
    private IdsSelect<T> idsSelect;
    private Class classType;
    private T value;
    /**
     * Starts at 1 for requests built locally; a request read from a parcel takes whatever version
     * the sender wrote.
     */
    private int version = 1;

    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("IdsOrmRequest{version=");
        builder.append(this.version);
        builder.append(", classType=");
        builder.append(this.classType);
        builder.append(", value=");
        builder.append(this.value);
        builder.append(", idsSelect=");
        builder.append(this.idsSelect);
        builder.append(", extendedField='");
        builder.append(this.extendedField);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.version);
        parcel.writeSerializable(this.classType);
        parcel.writeValue(this.value);
        // writeValue tags the select as a Parcelable and records its class name, so the reader can
        // rebuild it through IdsSelect's CREATOR.
        parcel.writeValue(this.idsSelect);
        parcel.writeString(this.extendedField);
    }

    protected IdsOrmRequest(Parcel parcel) {
        this.version = parcel.readInt();
        Serializable readSerializable = parcel.readSerializable();
        if (readSerializable instanceof Class) {
            this.classType = (Class) readSerializable;
        } else {
            // If no class came through, this class is used so that a class loader is always
            // available for reading the value.
            this.classType = getClass();
        }
        Object readValue = parcel.readValue(this.classType.getClassLoader());
        if (readValue != null) {
            this.value = (T) readValue;
        }
        Object selectValue = parcel.readValue(IdsSelect.class.getClassLoader());
        // Anything read that is not an IdsSelect, null included, leaves idsSelect null.
        if (selectValue instanceof IdsSelect) {
            this.idsSelect = (IdsSelect) selectValue;
        }
        this.extendedField = parcel.readString();
    }

    public IdsOrmRequest() {
    }

    public static final Creator<IdsOrmRequest> CREATOR = new Creator<IdsOrmRequest>() {
        public IdsOrmRequest createFromParcel(Parcel parcel) {
            return new IdsOrmRequest(parcel);
        }

        public IdsOrmRequest[] newArray(int i) {
            return new IdsOrmRequest[i];
        }
    };
}

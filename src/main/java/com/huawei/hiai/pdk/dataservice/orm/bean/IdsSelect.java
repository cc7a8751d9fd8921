/*
 * Describes a query over a data class: filter conditions, sort conditions, group-by conditions, a
 * limit and an offset. Every field except limit and offset is final, and the class declares only
 * the parcel constructor, which creates each list fresh and fills it with readList. The write
 * order (class, filters, sorting, grouping, limit, offset) must match the read order exactly.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class IdsSelect<BeanClass> implements Parcelable {
    private final List<IdsOrmFilter> idsOrmFilterList;
    private final List<IdsOrmFilter> groupByFilterList;
    private int limit;
    private int offset;
    private final Class<BeanClass> dataClass;
    private final List<IdsOrmFilter> sortingOrderFilterList;

    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("IdsSelect{mDataClass=");
        builder.append(this.dataClass);
        builder.append(", mIdsOrmFilterList=");
        builder.append(this.idsOrmFilterList);
        builder.append(", mSortingOrderFilterList=");
        builder.append(this.sortingOrderFilterList);
        builder.append(", mGroupByFilterList=");
        builder.append(this.groupByFilterList);
        builder.append(", mOffset=");
        builder.append(this.offset);
        builder.append(", mLimit=");
        builder.append(this.limit);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The class object is written as a Serializable. A null class reads back as null.
        parcel.writeSerializable(this.dataClass);
        parcel.writeList(this.idsOrmFilterList);
        parcel.writeList(this.sortingOrderFilterList);
        parcel.writeList(this.groupByFilterList);
        parcel.writeInt(this.limit);
        parcel.writeInt(this.offset);
    }

    IdsSelect(Parcel parcel) {
        Serializable readSerializable = parcel.readSerializable();
        if (readSerializable instanceof Class) {
            this.dataClass = (Class) readSerializable;
        } else {
            // Any object read that is not a Class also leaves dataClass null, so readers of this
            // field must allow for null.
            this.dataClass = null;
        }
        this.idsOrmFilterList = new ArrayList();
        // readList appends to the list it is given, which is why each list is created empty just
        // before. A list written as null reads back empty, and each element's type is taken from
        // the parcel and resolved with IdsOrmFilter's loader.
        parcel.readList(this.idsOrmFilterList, IdsOrmFilter.class.getClassLoader());
        this.sortingOrderFilterList = new ArrayList();
        parcel.readList(this.sortingOrderFilterList, IdsOrmFilter.class.getClassLoader());
        this.groupByFilterList = new ArrayList();
        parcel.readList(this.groupByFilterList, IdsOrmFilter.class.getClassLoader());
        // limit and offset are plain ints with no range check. They are read in the order they
        // were written, limit first.
        this.limit = parcel.readInt();
        this.offset = parcel.readInt();
    }

    public static final Creator<IdsSelect> CREATOR = new Creator<IdsSelect>() {
        public IdsSelect createFromParcel(Parcel parcel) {
            return new IdsSelect(parcel);
        }

        public IdsSelect[] newArray(int i) {
            return new IdsSelect[i];
        }
    };
}

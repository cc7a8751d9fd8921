/*
 * Describes a set of changes as three lists of key/value entries: inserted, updated and deleted.
 * Each list is written as a typed list and read back with Entry.CREATOR, so writeToParcel and the
 * parcel constructor must both use the order inserted, updated, deleted. toString prints the lists
 * in that order using each entry's own toString.
 */
package com.huawei.hiai.pdk.dataservice.dds;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DdsChangedData implements Parcelable {
    /**
     * All three lists start empty. Only reading from a parcel replaces them; nothing in this class
     * adds entries.
     */
    private List<Entry> deletedData = new ArrayList();
    private List<Entry> insertedData = new ArrayList();
    private List<Entry> updatedData = new ArrayList();

    /**
     * A single string key with a string value, written key first. Either may be null, because
     * writeString and readString carry null through.
     */
    public static class Entry implements Parcelable {
        private String key;
        private String value;

        @Override
        public int describeContents() {
            return 0;
        }

        protected Entry(Parcel parcel) {
            this.key = parcel.readString();
            this.value = parcel.readString();
        }

        public Entry() {
        }

        @Override
        public String toString() {
            // Example: key "a" with value "1" gives Entry{key='a', value='1'}; a null key prints
            // as null inside the quotes.
            StringBuilder builder = new StringBuilder("Entry{key='");
            builder.append(this.key);
            builder.append('\'');
            builder.append(", value='");
            builder.append(this.value);
            builder.append('\'');
            builder.append('}');
            return builder.toString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.key);
            parcel.writeString(this.value);
        }

        public static final Creator<Entry> CREATOR = new Creator<Entry>() {
            public Entry createFromParcel(Parcel parcel) {
                return new Entry(parcel);
            }

            public Entry[] newArray(int i) {
                return new Entry[i];
            }
        };
    }

    public DdsChangedData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("DdsChangedData{insertedData=");
        builder.append(this.insertedData);
        builder.append(", updatedData=");
        builder.append(this.updatedData);
        builder.append(", deletedData=");
        builder.append(this.deletedData);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Typed lists carry no per-element class name, which is why the reader passes
        // Entry.CREATOR for each list.
        parcel.writeTypedList(this.insertedData);
        parcel.writeTypedList(this.updatedData);
        parcel.writeTypedList(this.deletedData);
    }

    protected DdsChangedData(Parcel parcel) {
        // A list written as null reads back as null here and replaces the empty default.
        this.insertedData = parcel.createTypedArrayList(Entry.CREATOR);
        this.updatedData = parcel.createTypedArrayList(Entry.CREATOR);
        this.deletedData = parcel.createTypedArrayList(Entry.CREATOR);
    }

    public static final Creator<DdsChangedData> CREATOR = new Creator<DdsChangedData>() {
        public DdsChangedData createFromParcel(Parcel parcel) {
            return new DdsChangedData(parcel);
        }

        public DdsChangedData[] newArray(int i) {
            return new DdsChangedData[i];
        }
    };
}

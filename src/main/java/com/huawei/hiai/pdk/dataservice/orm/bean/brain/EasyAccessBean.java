/*
 * Holds one record of ten values and moves it across Android Parcel boundaries. writeToParcel
 * flattens the fields in a fixed order, and CREATOR rebuilds an instance by passing the Parcel to
 * the protected constructor, which reads them back in that same order. Only id, tm, freq and
 * groupId have setters; every other field is filled only when an instance is read from a Parcel.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

public class EasyAccessBean implements Parcelable {
    /**
     * The Parcel framework calls createFromParcel to rebuild an instance. newArray only allocates
     * an array of the requested size, with every slot null.
     */
    public static final Creator<EasyAccessBean> CREATOR = new Creator() {
        public EasyAccessBean createFromParcel(Parcel in) {
            return new EasyAccessBean(in);
        }

        public EasyAccessBean[] newArray(int size) {
            return new EasyAccessBean[size];
        }
    };
    private int confidence;
    private long freq;
    private String extendedField;
    private long groupId;
    private long id;
    private String intent;
    private String origText;
    private String scenes;
    private double score;
    private long tm;

    public EasyAccessBean() {
    }

    public void setFreq(long freq) {
        this.freq = freq;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    /**
     * Each String field is wrapped in single quotes, and a null field prints as null, for example
     * origText='null'.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("EasyAccessBean{id=");
        builder.append(this.id);
        builder.append(", tm=");
        builder.append(this.tm);
        builder.append(", origText='");
        builder.append(this.origText);
        builder.append('\'');
        builder.append(", intent='");
        builder.append(this.intent);
        builder.append('\'');
        builder.append(", scenes='");
        builder.append(this.scenes);
        builder.append('\'');
        builder.append(", confidence=");
        builder.append(this.confidence);
        builder.append(", freq=");
        builder.append(this.freq);
        builder.append(", score=");
        builder.append(this.score);
        builder.append(", groupId=");
        builder.append(this.groupId);
        builder.append(", extendedField='");
        builder.append(this.extendedField);
        builder.append('\'');
        builder.append('}');
        return builder.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly. A new field has
     * to be added at the same position in both methods; otherwise every value after it is read
     * from the wrong bytes.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.tm);
        dest.writeString(this.origText);
        dest.writeString(this.intent);
        dest.writeString(this.scenes);
        dest.writeInt(this.confidence);
        dest.writeLong(this.freq);
        dest.writeDouble(this.score);
        dest.writeLong(this.groupId);
        dest.writeString(this.extendedField);
    }

    /**
     * Reads each field in the same order writeToParcel wrote it. A String that was null when
     * written comes back as null.
     */
    protected EasyAccessBean(Parcel in) {
        this.id = in.readLong();
        this.tm = in.readLong();
        this.origText = in.readString();
        this.intent = in.readString();
        this.scenes = in.readString();
        this.confidence = in.readInt();
        this.freq = in.readLong();
        this.score = in.readDouble();
        this.groupId = in.readLong();
        this.extendedField = in.readString();
    }
}

/*
 * Holds one record of fourteen values and moves it across Android Parcel boundaries. writeToParcel
 * flattens the fields in a fixed order, and CREATOR rebuilds an instance through the protected
 * Parcel constructor, which reads them back in that order. Only id, tm and feedbackValue have
 * setters; every other field is filled only from a Parcel. toString lists every field.
 */
package com.huawei.hiai.pdk.dataservice.orm.bean.brain;

import android.os.Parcel;
import android.os.Parcelable;

public class IntentionInformationBean implements Parcelable {
    /**
     * createFromParcel passes the Parcel straight to the protected constructor. newArray returns
     * an array whose slots are all null.
     */
    public static final Creator<IntentionInformationBean> CREATOR = new Creator() {
        public IntentionInformationBean createFromParcel(Parcel in) {
            return new IntentionInformationBean(in);
        }

        public IntentionInformationBean[] newArray(int size) {
            return new IntentionInformationBean[size];
        }
    };
    private String app;
    private long feedbackValue;
    private int feedbackStatus;
    private String extendedField;
    private String ground;
    private long id;
    private String intent;
    private String origText;
    private String scenes;
    private String session;
    private int sessionStatus;
    private int predictedSessionStatus;
    private long tm;
    private boolean viaGreen;

    public IntentionInformationBean() {
    }

    public void setFeedbackValue(long feedbackValue) {
        this.feedbackValue = feedbackValue;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    /**
     * The fields are printed in the same order they are parcelled. String fields are quoted, so a
     * null one shows as 'null'.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("IntentionInformationBean{id=");
        builder.append(this.id);
        builder.append(", tm=");
        builder.append(this.tm);
        builder.append(", app='");
        builder.append(this.app);
        builder.append('\'');
        builder.append(", origText='");
        builder.append(this.origText);
        builder.append('\'');
        builder.append(", session='");
        builder.append(this.session);
        builder.append('\'');
        builder.append(", intent='");
        builder.append(this.intent);
        builder.append('\'');
        builder.append(", viaGreen=");
        builder.append(this.viaGreen);
        builder.append(", scenes='");
        builder.append(this.scenes);
        builder.append('\'');
        builder.append(", sessionStatus=");
        builder.append(this.sessionStatus);
        builder.append(", predictedSessionStatus=");
        builder.append(this.predictedSessionStatus);
        builder.append(", feedbackStatus=");
        builder.append(this.feedbackStatus);
        builder.append(", ground='");
        builder.append(this.ground);
        builder.append('\'');
        builder.append(", feedbackValue=");
        builder.append(this.feedbackValue);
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
     * This write order must mirror the constructor's read order one-for-one: id, tm, app,
     * origText, session, intent, viaGreen, scenes, the three status ints, ground, feedbackValue,
     * extendedField. If one method is reordered without the other, every later value is decoded
     * from the wrong bytes.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.tm);
        dest.writeString(this.app);
        dest.writeString(this.origText);
        dest.writeString(this.session);
        dest.writeString(this.intent);
        // The boolean is written as a single byte, 1 for true and 0 for false, because it is
        // stored on the Parcel as a byte.
        dest.writeByte(this.viaGreen ? (byte) 1 : 0);
        dest.writeString(this.scenes);
        dest.writeInt(this.sessionStatus);
        dest.writeInt(this.predictedSessionStatus);
        dest.writeInt(this.feedbackStatus);
        dest.writeString(this.ground);
        dest.writeLong(this.feedbackValue);
        dest.writeString(this.extendedField);
    }

    /**
     * Reads each field in exactly the order writeToParcel wrote it. Any String that was null when
     * written is read back as null.
     */
    protected IntentionInformationBean(Parcel in) {
        this.id = in.readLong();
        this.tm = in.readLong();
        this.app = in.readString();
        this.origText = in.readString();
        this.session = in.readString();
        this.intent = in.readString();
        // The flag starts as true and is cleared only when the byte read is 0. Any other byte
        // value, such as 1 or 5, gives true, which matches the 1/0 encoding used on write.
        boolean isViaGreen = true;
        if (in.readByte() == (byte) 0) {
            isViaGreen = false;
        }
        this.viaGreen = isViaGreen;
        this.scenes = in.readString();
        this.sessionStatus = in.readInt();
        this.predictedSessionStatus = in.readInt();
        this.feedbackStatus = in.readInt();
        this.ground = in.readString();
        this.feedbackValue = in.readLong();
        this.extendedField = in.readString();
    }
}

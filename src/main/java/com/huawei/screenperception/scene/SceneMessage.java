/*
 * Message data carried between processes: notification id, integer type, group flag, group name,
 * source and content. Objects are filled either through the nested Builder or through setters. The
 * Builder writes straight into one instance, and build hands out that same instance. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and SceneState
 * carries this type as a nested Parcelable.
 */
package com.huawei.screenperception.scene;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SceneMessage
 */
public class SceneMessage implements Parcelable {
    private int notifyId;

    private int type;

    private boolean groupMsg;

    /**
     * groupName, msgSource and msgContent stay null unless set, and a null string is read back
     * from the parcel as null.
     */
    private String groupName;

    private String msgSource;

    private String msgContent;

    public SceneMessage() {

    }

    /**
     * Builder
     */
    public static class Builder {
        /**
         * The single object that every with-call fills in, created once per Builder.
         */
        private SceneMessage result;

        /**
         * Builder
         */
        public Builder() {
            result = new SceneMessage();
        }

        /**
         * withNotifyId
         * @param notifyId notifyId
         * @return Builder
         */
        public Builder withNotifyId(int notifyId) {
            result.notifyId = notifyId;
            return this;
        }

        /**
         * withType
         * @param type type
         * @return Builder
         */
        public Builder withType(int type) {
            result.type = type;
            return this;
        }

        /**
         * withMsgContent
         * @param msgContent msgContent
         * @return Builder
         */
        public Builder withMsgContent(String msgContent) {
            result.msgContent = msgContent;
            return this;
        }

        /**
         * withGroupMsg
         * @param isGroupMsg groupMsg
         * @return Builder
         */
        public Builder withGroupMsg(boolean isGroupMsg) {
            result.groupMsg = isGroupMsg;
            return this;
        }

        /**
         * withMsgSource
         * @param msgSource msgSource
         * @return Builder
         */
        public Builder withMsgSource(String msgSource) {
            result.msgSource = msgSource;
            return this;
        }

        /**
         * withGroupName
         * @param groupName groupName
         * @return Builder
         */
        public Builder withGroupName(String groupName) {
            result.groupName = groupName;
            return this;
        }

        /**
         * build
         * @return SceneMessage
         */
        public SceneMessage build() {
            // Returns that same object, not a copy, so any later with-call on this Builder changes
            // the message already returned.
            return result;
        }
    }

    protected SceneMessage(Parcel in) {
        // These six reads must match writeToParcel in order and type; a mismatch would shift every
        // field read after it.
        notifyId = in.readInt();
        type = in.readInt();
        groupMsg = in.readBoolean();
        groupName = in.readString();
        msgSource = in.readString();
        msgContent = in.readString();
    }

    /**
     * SceneState's readParcelable finds this CREATOR through the class loader to rebuild nested
     * messages.
     */
    public static final Creator<SceneMessage> CREATOR = new Creator<SceneMessage>() {
        @Override
        public SceneMessage createFromParcel(Parcel in) {
            return new SceneMessage(in);
        }

        @Override
        public SceneMessage[] newArray(int size) {
            return new SceneMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMsgSource() {
        return msgSource;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public int getType() {
        return type;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public boolean isGroupMsg() {
        return groupMsg;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setMsgSource(String msgSource) {
        this.msgSource = msgSource;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setGroupMsg(boolean groupMsg) {
        this.groupMsg = groupMsg;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is notifyId, type, groupMsg, then the three strings, which is what the
        // Parcel constructor expects.
        dest.writeInt(this.notifyId);
        dest.writeInt(this.type);
        dest.writeBoolean(this.groupMsg);
        dest.writeString(this.groupName);
        dest.writeString(this.msgSource);
        dest.writeString(this.msgContent);
    }
}

/*
 * Pairs an optional state string with one SceneMessage and carries both between processes. Like
 * SceneMessage, it is filled through a Builder that returns its one mutable instance, or through
 * setters. The scene is written as a nested Parcelable, so reading it needs SceneMessage's class
 * loader. toString prints each scene field by hand.
 */
package com.huawei.screenperception.scene;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SceneState
 */
public class SceneState implements Parcelable {
    private String state;

    private SceneMessage scene;

    /**
     * SceneState
     */
    public SceneState() {

    }

    /**
     * Builder
     */
    public static class Builder {
        private SceneState result;

        /**
         * Builder
         */
        public Builder() {
            result = new SceneState();
        }

        /**
         * withState
         * @param state state
         * @return Builder
         */
        public Builder withState(String state) {
            result.state = state;
            return this;
        }

        /**
         * withScene
         * @param scene scene
         * @return Builder
         */
        public Builder withScene(SceneMessage scene) {
            result.scene = scene;
            return this;
        }

        public SceneState build() {
            // Returns the built instance itself; SceneInfoConverter builds one with a null state.
            return result;
        }
    }

    protected SceneState(Parcel in) {
        state = in.readString();
        // The class loader lets readParcelable locate SceneMessage.CREATOR; a scene written as
        // null comes back as null.
        scene = (SceneMessage) in.readParcelable(SceneMessage.class.getClassLoader());
    }

    public static final Creator<SceneState> CREATOR = new Creator<SceneState>() {
        @Override
        public SceneState createFromParcel(Parcel in) {
            return new SceneState(in);
        }

        @Override
        public SceneState[] newArray(int size) {
            return new SceneState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public SceneMessage getScene() {
        return scene;
    }

    public void setScene(SceneMessage scene) {
        this.scene = scene;
    }

    @Override
    public String toString() {
        // A null scene is printed as null; otherwise every scene field is read.
        StringBuilder sb = new StringBuilder();
        sb.append("state:");
        sb.append(state);
        // Checked first because every later line calls a getter on scene.
        if (this.scene == null) {
            sb.append(", scene:null");
            return sb.toString();
        }
        sb.append(", scene:{");
        sb.append("notifyId:");
        sb.append(this.scene.getNotifyId());
        sb.append(", type:");
        sb.append(this.scene.getType());
        sb.append(", isGroupMsg:");
        sb.append(this.scene.isGroupMsg());
        sb.append(", groupName:");
        sb.append(this.scene.getGroupName());
        sb.append(", msgSource:");
        sb.append(this.scene.getMsgSource());
        sb.append(", msgContent:");
        sb.append(this.scene.getMsgContent());
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // state goes first and scene second, matching the read order in the Parcel constructor.
        dest.writeString(this.state);
        // Flag 0 asks for no special write behavior, and a null scene is written as null.
        dest.writeParcelable(this.scene, 0);
    }
}

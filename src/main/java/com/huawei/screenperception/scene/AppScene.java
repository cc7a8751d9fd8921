/*
 * Holds an application name and a list of scene type strings, and carries them between processes
 * as an Android Parcelable. writeToParcel writes the name and then the list, and the Parcel
 * constructor reads them back in that same order, so a new field must go at the same position in
 * both.
 */
package com.huawei.screenperception.scene;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppScene implements Parcelable {
    private String appName;

    private List<String> sceneTypes;

    public AppScene(String appName, List<String> sceneTypes) {
        this.appName = appName;
        this.sceneTypes = sceneTypes;
    }

    protected AppScene(Parcel in) {
        appName = in.readString();
        sceneTypes = in.createStringArrayList();
    }

    public static final Creator<AppScene> CREATOR = new Creator<AppScene>() {
        @Override
        public AppScene createFromParcel(Parcel in) {
            return new AppScene(in);
        }

        @Override
        public AppScene[] newArray(int size) {
            return new AppScene[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppName() {
        return appName;
    }

    public List<String> getSceneTypes() {
        // Returns the stored list itself, so changes a caller makes to it show up in this object.
        return sceneTypes;
    }

    @Override
    public String toString() {
        return "AppScene{" +
            "appName=" + appName +
            ", sceneType=" + sceneTypes +
            '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeStringList(this.sceneTypes);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSceneTypes(List<String> sceneTypes) {
        this.sceneTypes = sceneTypes;
    }
}

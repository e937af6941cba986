/*
 * Holds one app's label, package name, version name, version code and icon. It is parcelable so it
 * can travel in a Bundle, such as the options sheet's arguments.
 */
package com.obtaza.lightestlauncher.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One launchable app as the lists and the options sheet show it. The icon is not parcelled.
 */
public class AppInfo implements Parcelable {
    public String label;
    public String packageName;
    public String versionName;
    public int versionCode;
    public Drawable icon;

    public AppInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one order without the other shifts
     * the values between fields, and the icon stays null here.
     */
    protected AppInfo(Parcel in) {
        label = in.readString();
        packageName = in.readString();
        versionName = in.readString();
        versionCode = in.readInt();
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(packageName);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
    }
}

/*
 * Holds the six text fields of one wallpaper entry and exposes them only through getters. It
 * flattens them into a Parcel and back so that an entry can travel in a Bundle between screens.
 * Any field may be null, because Parcel.writeString and readString carry null through unchanged.
 */
package com.calvito.wallpaper.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallpaper as the server lists it; passed to each page as the "item" argument.
 */
public class Item implements Parcelable {
    private String type;
    private String img_src;
    private String avatar;
    private String uname;
    private String content;
    private String time;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Moving one line on either
     * side without the other shifts every later value, so img_src, for example, would come back
     * holding type.
     */
    protected Item(Parcel in) {
        type = in.readString();
        img_src = in.readString();
        avatar = in.readString();
        uname = in.readString();
        content = in.readString();
        time = in.readString();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(img_src);
        dest.writeString(avatar);
        dest.writeString(uname);
        dest.writeString(content);
        dest.writeString(time);
    }

    public String getType() {
        return type;
    }

    public String getImg_src() {
        return img_src;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUname() {
        return uname;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}

/*
 * Parcelable screen rectangle and URL for an image to be shown full screen. FullImageActivity
 * treats x and y as the thumbnail's screen position and width and height as its size. It uses them
 * as the start frame of its zoom and the end frame of its shrink.
 */
package com.dallevex.keke.chatui.enity;

import android.os.Parcel;
import android.os.Parcelable;

public class FullImageInfo implements Parcelable {
    private int x;
    private int y;
    private int width;
    private int height;
    private String imageUrl;

    public FullImageInfo() {
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back in the same order;
     * changing one side without the other scrambles the values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.x);
        dest.writeInt(this.y);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.imageUrl);
    }

    protected FullImageInfo(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.imageUrl = in.readString();
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances, for example
     * from an Intent extra.
     */
    public static final Creator<FullImageInfo> CREATOR = new Creator<FullImageInfo>() {
        @Override
        public FullImageInfo createFromParcel(Parcel source) {
            return new FullImageInfo(source);
        }

        @Override
        public FullImageInfo[] newArray(int size) {
            return new FullImageInfo[size];
        }
    };
}

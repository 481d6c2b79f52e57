/*
 * Parcelable pair of image height and width, written and read back in that order.
 */
package com.dallavan.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImgSizeVo implements Parcelable {
    public int height;
    public int width;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.height);
        dest.writeInt(this.width);
    }

    public ImgSizeVo() {
    }

    protected ImgSizeVo(Parcel in) {
        this.height = in.readInt();
        this.width = in.readInt();
    }

    public static final Parcelable.Creator<ImgSizeVo> CREATOR = new Parcelable.Creator<ImgSizeVo>() {
        @Override
        public ImgSizeVo createFromParcel(Parcel source) {
            return new ImgSizeVo(source);
        }

        @Override
        public ImgSizeVo[] newArray(int size) {
            return new ImgSizeVo[size];
        }
    };
}

/*
 * Parcelable carrier for the fields of a chat message body, including an optional nested ImgSizeVo
 * for image dimensions. writeToParcel and the Parcel constructor must read and write the fields in
 * the same order, because Parcel data is positional rather than keyed.
 */
package com.dallavan.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息扩展模块
 */
public class BodyVo implements Parcelable {
    public String type;
    public String action;
    public String msg;
    public ImgSizeVo size;
    public int length;
    public int file_length;
    public String filename;
    public String secret;
    public String url;

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.action);
        dest.writeString(this.msg);
        // The nested size object is written through its own CREATOR; null is allowed and reads
        // back as null.
        dest.writeParcelable(this.size, flags);
        dest.writeInt(this.length);
        dest.writeInt(this.file_length);
        dest.writeString(this.filename);
        dest.writeString(this.secret);
        dest.writeString(this.url);
    }

    public BodyVo() {
    }

    /**
     * Mirrors writeToParcel field for field; adding a field means inserting it at the same
     * position in both methods.
     */
    protected BodyVo(Parcel in) {
        this.type = in.readString();
        this.action = in.readString();
        this.msg = in.readString();
        // ImgSizeVo's class loader is passed so the nested object's CREATOR can be found when
        // unparcelling.
        this.size = in.readParcelable(ImgSizeVo.class.getClassLoader());
        this.length = in.readInt();
        this.file_length = in.readInt();
        this.filename = in.readString();
        this.secret = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<BodyVo> CREATOR = new Parcelable.Creator<BodyVo>() {
        @Override
        public BodyVo createFromParcel(Parcel source) {
            return new BodyVo(source);
        }

        @Override
        public BodyVo[] newArray(int size) {
            return new BodyVo[size];
        }
    };
}

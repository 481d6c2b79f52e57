/*
 * Parcelable holder for six string fields describing a picture entry, including its file URL and
 * size. writeToParcel and the Parcel constructor use the same field order, and that order must be
 * kept when fields are added.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PicVo implements Parcelable {

    public String id;
    public String type;
    public String fileurl;
    public String remark;
    public String fsize;
    public String typeidentify;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.fileurl);
        dest.writeString(this.remark);
        dest.writeString(this.fsize);
        dest.writeString(this.typeidentify);
    }

    public PicVo() {
    }

    /**
     * Reads strings in the order writeToParcel wrote them. Any of them comes back null if null was
     * written.
     */
    protected PicVo(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.fileurl = in.readString();
        this.remark = in.readString();
        this.fsize = in.readString();
        this.typeidentify = in.readString();
    }

    public static final Parcelable.Creator<PicVo> CREATOR = new Parcelable.Creator<PicVo>() {
        @Override
        public PicVo createFromParcel(Parcel source) {
            return new PicVo(source);
        }

        @Override
        public PicVo[] newArray(int size) {
            return new PicVo[size];
        }
    };
}

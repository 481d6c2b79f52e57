/*
 * Carries one message summary (a category code, its display text, a timestamp, the content and a
 * count) and implements Parcelable so it can be passed between components. writeToParcel and the
 * Parcel constructor share one fixed field order.
 */
package com.dallavan.msg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgVo implements Parcelable {
    public String kinds;// 类别
    public String kindsText;// 类别中文
    public long date;
    public String content;
    public int count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kinds);
        dest.writeString(this.kindsText);
        // date is written as a long and must be read with readLong at the same position. Otherwise
        // the string and int reads that follow are misaligned.
        dest.writeLong(this.date);
        dest.writeString(this.content);
        dest.writeInt(this.count);
    }

    public MsgVo() {
    }

    protected MsgVo(Parcel in) {
        this.kinds = in.readString();
        this.kindsText = in.readString();
        this.date = in.readLong();
        this.content = in.readString();
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<MsgVo> CREATOR = new Parcelable.Creator<MsgVo>() {
        @Override
        public MsgVo createFromParcel(Parcel source) {
            return new MsgVo(source);
        }

        @Override
        public MsgVo[] newArray(int size) {
            return new MsgVo[size];
        }
    };
}

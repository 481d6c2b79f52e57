/*
 * Parcelable wrapper around a single content string, which writeToParcel and the Parcel
 * constructor handle alone.
 */
package com.dallavan.chat.model.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统消息
 */
public class ExtDetailVo implements Parcelable {
    /**
     * May be null; writeString and readString carry a null string through as null.
     */
    public String content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
    }

    public ExtDetailVo() {
    }

    protected ExtDetailVo(Parcel in) {
        this.content = in.readString();
    }

    /**
     * Android finds this by the name CREATOR to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<ExtDetailVo> CREATOR = new Parcelable.Creator<ExtDetailVo>() {
        @Override
        public ExtDetailVo createFromParcel(Parcel source) {
            return new ExtDetailVo(source);
        }

        @Override
        public ExtDetailVo[] newArray(int size) {
            return new ExtDetailVo[size];
        }
    };
}

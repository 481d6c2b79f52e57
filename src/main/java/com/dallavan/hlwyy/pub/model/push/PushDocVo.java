/*
 * Parcelable holder of a doctor's name and header URL for push data.
 */
package com.dallavan.hlwyy.pub.model.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Doctor part of a meeting push. name is written before headerUrl, and the constructor reads them
 * in that order.
 */
public class PushDocVo implements Parcelable {
    public String name;
    public String headerUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.headerUrl);
    }

    public PushDocVo() {
    }

    /**
     * The reads must follow writeToParcel exactly, so a new field has to be added at the same
     * place in both.
     */
    protected PushDocVo(Parcel in) {
        this.name = in.readString();
        this.headerUrl = in.readString();
    }

    /**
     * Android rebuilds the object through this public static field, which must be named CREATOR;
     * newArray serves typed arrays.
     */
    public static final Parcelable.Creator<PushDocVo> CREATOR = new Parcelable.Creator<PushDocVo>() {
        @Override
        public PushDocVo createFromParcel(Parcel source) {
            return new PushDocVo(source);
        }

        @Override
        public PushDocVo[] newArray(int size) {
            return new PushDocVo[size];
        }
    };
}

/*
 * Pair of an integer iid and a title string. It is passed between components as a Parcelable, with
 * the int written before the string.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DictionaryVo implements Parcelable {
    public int iid;
    public String title;

    public DictionaryVo() {
    }

    /**
     * Reads iid and then title, matching writeToParcel. Swapping the order would misread the data.
     */
    protected DictionaryVo(Parcel in) {
        this.iid = in.readInt();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.iid);
        dest.writeString(this.title);
    }

    public static final Creator<DictionaryVo> CREATOR = new Creator<DictionaryVo>() {
        @Override
        public DictionaryVo createFromParcel(Parcel source) {
            return new DictionaryVo(source);
        }

        @Override
        public DictionaryVo[] newArray(int size) {
            return new DictionaryVo[size];
        }
    };
}

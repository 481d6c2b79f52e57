/*
 * Carries one region record (id, title, parent id pid, sort, level and two code strings) across
 * Android components as a Parcel. The Parcel constructor reads fields in the same order
 * writeToParcel writes them, and CREATOR builds instances through it.
 */
package com.dallavan.address.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonAddressVo implements Parcelable {
    public int id;

    public String title;
    public int pid;

    public int sort;
    public int level;

    public String longcode;
    public String code;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.pid);
        dest.writeInt(this.sort);
        dest.writeInt(this.level);
        dest.writeString(this.longcode);
        dest.writeString(this.code);
    }

    public CommonAddressVo() {
    }

    /**
     * The order must mirror writeToParcel (int, string, three ints, two strings); any mismatch
     * shifts every later read.
     */
    protected CommonAddressVo(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.pid = in.readInt();
        this.sort = in.readInt();
        this.level = in.readInt();
        this.longcode = in.readString();
        this.code = in.readString();
    }

    public static final Creator<CommonAddressVo> CREATOR = new Creator<CommonAddressVo>() {
        @Override
        public CommonAddressVo createFromParcel(Parcel source) {
            return new CommonAddressVo(source);
        }

        @Override
        public CommonAddressVo[] newArray(int size) {
            return new CommonAddressVo[size];
        }
    };
}

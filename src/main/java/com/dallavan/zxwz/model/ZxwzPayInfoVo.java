/*
 * Carries payment details between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must use the same field order: userId, payType, total_amt, order_subject,
 * order_detail, username, body, mobile. This order differs from the declaration order. Changing
 * one method without the other shifts every later value.
 */
package com.dallavan.zxwz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ZxwzPayInfoVo implements Parcelable {
    public String mobile;
    public String username;
    public String userId;
    public String payType;
    public double total_amt;
    public String order_subject;
    public String order_detail;
    public String body;

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.payType);
        dest.writeDouble(this.total_amt);
        dest.writeString(this.order_subject);
        dest.writeString(this.order_detail);
        dest.writeString(this.username);
        dest.writeString(this.body);
        dest.writeString(this.mobile);
    }

    public ZxwzPayInfoVo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a parcel written in any
     * other order yields mismatched values.
     */
    protected ZxwzPayInfoVo(Parcel in) {
        this.userId = in.readString();
        this.payType = in.readString();
        this.total_amt = in.readDouble();
        this.order_subject = in.readString();
        this.order_detail = in.readString();
        this.username = in.readString();
        this.body = in.readString();
        this.mobile = in.readString();
    }

    /**
     * Lets Android rebuild instances from a parcel through the protected constructor, and create
     * typed arrays of this class.
     */
    public static final Parcelable.Creator<ZxwzPayInfoVo> CREATOR = new Parcelable.Creator<ZxwzPayInfoVo>() {
        @Override
        public ZxwzPayInfoVo createFromParcel(Parcel source) {
            return new ZxwzPayInfoVo(source);
        }

        @Override
        public ZxwzPayInfoVo[] newArray(int size) {
            return new ZxwzPayInfoVo[size];
        }
    };
}

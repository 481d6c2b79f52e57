/*
 * Passes consultation-order details between Android components: writeToParcel writes five strings
 * and then isFzpy as a byte, and the Parcel constructor reads them back in that same order.
 */
package com.dallavan.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会诊单相关信息
 */
public class OrderInfoVo implements Parcelable {
    public String consultId;
    public String status;
    public String doctorId;
    public String doctorCode;
    public String doctorName;
    public boolean isFzpy;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.consultId);
        dest.writeString(this.status);
        dest.writeString(this.doctorId);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorName);
        // Stored as 1 for true and 0 for false; the reader treats any non-zero byte as true.
        dest.writeByte(this.isFzpy ? (byte) 1 : (byte) 0);
    }

    public OrderInfoVo() {
    }

    /**
     * Must read in write order, so adding a field means changing both this and writeToParcel.
     */
    protected OrderInfoVo(Parcel in) {
        this.consultId = in.readString();
        this.status = in.readString();
        this.doctorId = in.readString();
        this.doctorCode = in.readString();
        this.doctorName = in.readString();
        this.isFzpy = in.readByte() != 0;
    }

    /**
     * Android finds this by the name CREATOR to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<OrderInfoVo> CREATOR = new Parcelable.Creator<OrderInfoVo>() {
        @Override
        public OrderInfoVo createFromParcel(Parcel source) {
            return new OrderInfoVo(source);
        }

        @Override
        public OrderInfoVo[] newArray(int size) {
            return new OrderInfoVo[size];
        }
    };
}

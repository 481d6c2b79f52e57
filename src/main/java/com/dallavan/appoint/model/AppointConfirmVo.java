/*
 * Appointment confirmation details, such as order and serial numbers, clinic location and fee,
 * that can be passed between screens as a Parcelable.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 预约确认信息
 */
public class AppointConfirmVo implements Parcelable {

    public String clinicDescription;
    public String patientCode;
    public String hisOrderNumber;
    public String clinicLocation;
    public String serialNumber;
    public String regFee;
    public boolean success;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a different order from their declaration; the Parcel constructor
        // reads them back in this same order, so both must be changed together.
        dest.writeString(this.hisOrderNumber);
        dest.writeString(this.serialNumber);
        dest.writeString(this.clinicLocation);
        dest.writeString(this.clinicDescription);
        dest.writeString(this.regFee);
        dest.writeString(this.patientCode);
        // Parcel has no boolean writer here, so success travels as a byte: 1 for true, 0 for
        // false, and any non-zero byte reads back as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
    }

    public AppointConfirmVo() {
    }

    protected AppointConfirmVo(Parcel in) {
        this.hisOrderNumber = in.readString();
        this.serialNumber = in.readString();
        this.clinicLocation = in.readString();
        this.clinicDescription = in.readString();
        this.regFee = in.readString();
        this.patientCode = in.readString();
        this.success = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AppointConfirmVo> CREATOR = new Parcelable.Creator<AppointConfirmVo>() {
        @Override
        public AppointConfirmVo createFromParcel(Parcel source) {
            return new AppointConfirmVo(source);
        }

        @Override
        public AppointConfirmVo[] newArray(int size) {
            return new AppointConfirmVo[size];
        }
    };
}

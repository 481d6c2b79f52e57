/*
 * Models one row returned by the registration list endpoint. Its helpers build the display strings
 * for SignHomeActivity's rows, and getPayStatusStr also supplies the pay status shown by
 * GhdActivity. Being Parcelable lets a row travel to GhdActivity as the "signVo" extra. The field
 * order in writeToParcel must match the Parcel constructor exactly.
 */
package com.dallavan.sign.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.baselib.util.DateUtils;

/**
 * 签到
 */

public class SignVo implements Parcelable {
    public String departmentName;
    public String outOrderNumber;
    public String patientName;
    public int appointmentType;
    public String doctorLevel;
    public String departmentCode;
    public String hisOrderNumber;
    public int orderStatus;
    public String currentDate;
    public String doctorName;
    public String commitTime;
    public String doctorCode;
    public String scheduleDate;
    public String invoiceNumber;
    public String beginTime;
    public String endTime;
    /**
     * Read as 1, 2 or 3 by getPayStatusStr and by SignHomeActivity, which uses the value to choose
     * which row buttons are visible.
     */
    public int payStatus;
    public String patientCode;
    public String regFee;
    public String accountBalance;
    public String patientMedicalCardNumber;
    /**
     * Unlike the int field of the same name in GhdVo, this one is a String.
     */
    public String patientMedicalCardType;
    public String mobile;

    /**
     * A null or empty name gives "". A name longer than 5 characters keeps its first 4 plus "...",
     * so a 6-character name shows as 4 characters and "...", while a 5-character name is kept
     * whole.
     */
    private String getPatientName() {
        if (TextUtils.isEmpty(patientName)) {
            return "";
        }
        if (patientName.length() > 5) {
            return patientName.substring(0, 4) + "...";
        }
        return patientName;
    }

    /**
     * Appends the card number in brackets, or a fixed no-card label when the number is empty or
     * null.
     */
    public String getNameCardStr() {
        if (TextUtils.isEmpty(patientMedicalCardNumber)) {
            return getPatientName() + "(未办卡)";
        } else {
            return getPatientName() + "(" + patientMedicalCardNumber + ")";
        }
    }

    //1 未支付，2 已支付，3 已挂账
    public String getPayStatusStr() {
        switch (payStatus) {
            case 1:
                return "未支付";
            case 2:
                return "已支付";
            case 3:
                return "已挂账";
        }
        // Pay status codes other than 1, 2 and 3 give an empty string.
        return "";
    }

    public String getDiagnoseTime() {
        // scheduleDate must be non-null and at least 10 characters long, or substring throws. Its
        // first 10 characters (the date part) are followed by two spaces and then the
        // "HH:mm-HH:mm" range built from beginTime and endTime.
        return scheduleDate.substring(0, 10) + "  " + DateUtils.convertDatePattern(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm") + "-" + DateUtils.convertDatePattern(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match a read in the Parcel constructor, in the same order and with
        // the same type.
        dest.writeString(this.departmentName);
        dest.writeString(this.outOrderNumber);
        dest.writeString(this.patientName);
        dest.writeInt(this.appointmentType);
        dest.writeString(this.doctorLevel);
        dest.writeString(this.departmentCode);
        dest.writeString(this.hisOrderNumber);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.currentDate);
        dest.writeString(this.doctorName);
        dest.writeString(this.commitTime);
        dest.writeString(this.doctorCode);
        dest.writeString(this.scheduleDate);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.payStatus);
        dest.writeString(this.patientCode);
        dest.writeString(this.regFee);
        dest.writeString(this.accountBalance);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.patientMedicalCardType);
        dest.writeString(this.mobile);
    }

    public SignVo() {
    }

    protected SignVo(Parcel in) {
        this.departmentName = in.readString();
        this.outOrderNumber = in.readString();
        this.patientName = in.readString();
        this.appointmentType = in.readInt();
        this.doctorLevel = in.readString();
        this.departmentCode = in.readString();
        this.hisOrderNumber = in.readString();
        this.orderStatus = in.readInt();
        this.currentDate = in.readString();
        this.doctorName = in.readString();
        this.commitTime = in.readString();
        this.doctorCode = in.readString();
        this.scheduleDate = in.readString();
        this.invoiceNumber = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.payStatus = in.readInt();
        this.patientCode = in.readString();
        this.regFee = in.readString();
        this.accountBalance = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.patientMedicalCardType = in.readString();
        this.mobile = in.readString();
    }

    /**
     * Android uses this static CREATOR field to rebuild the object when the router delivers it as
     * an extra.
     */
    public static final Parcelable.Creator<SignVo> CREATOR = new Parcelable.Creator<SignVo>() {
        @Override
        public SignVo createFromParcel(Parcel source) {
            return new SignVo(source);
        }

        @Override
        public SignVo[] newArray(int size) {
            return new SignVo[size];
        }
    };
}

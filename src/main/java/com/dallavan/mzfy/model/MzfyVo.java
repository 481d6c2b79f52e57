/*
 * Summary row of one charge with eight text fields, parcelled in a fixed order and read back in
 * that order by the protected constructor. getDate gives a date-only form of costDate for display,
 * using DateUtils.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtils;

public class MzfyVo implements Parcelable {
    public String hospitalCode;
    public String hospitalName;
    public String costAmount;
    public String costDate;
    public String invoiceNumber;
    public String invoiceStatus;
    public String patientCode;
    public String remark;



    /**
     * Reformats costDate from a full timestamp pattern to a year-month-day pattern, dropping the
     * hours, minutes and seconds; how null or mismatched input is handled is up to
     * DateUtils.convertDatePattern.
     */
    public String getDate() {
            return DateUtils.convertDatePattern(costDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hospitalCode);
        dest.writeString(this.hospitalName);
        dest.writeString(this.costAmount);
        dest.writeString(this.costDate);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.invoiceStatus);
        dest.writeString(this.patientCode);
        dest.writeString(this.remark);
    }

    public MzfyVo() {
    }

    /**
     * Must read the eight strings in the same order writeToParcel writes them.
     */
    protected MzfyVo(Parcel in) {
        this.hospitalCode = in.readString();
        this.hospitalName = in.readString();
        this.costAmount = in.readString();
        this.costDate = in.readString();
        this.invoiceNumber = in.readString();
        this.invoiceStatus = in.readString();
        this.patientCode = in.readString();
        this.remark = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MzfyVo> CREATOR = new Parcelable.Creator<MzfyVo>() {
        @Override
        public MzfyVo createFromParcel(Parcel source) {
            return new MzfyVo(source);
        }

        @Override
        public MzfyVo[] newArray(int size) {
            return new MzfyVo[size];
        }
    };
}

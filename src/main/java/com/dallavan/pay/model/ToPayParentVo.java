/*
 * Groups one patient's code and card identifiers with the visits that have pending charges, plus
 * an isSelected flag, so the whole tree can pass through a Parcel. Visits are written with
 * writeTypedList and read with createTypedArrayList(ToPayVo.CREATOR). That pairing, and the field
 * order, must stay matched between writeToParcel and the constructor.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 待缴费数据父Vo
 */
public class ToPayParentVo implements Parcelable {
    public String patientCode;//就诊人唯一标识码
    public String patientMedicalCardType;//就诊卡类型
    public String patientMedicalCardNumber;//就诊人就诊卡号

    public List<ToPayVo> medicalInformation;//就诊信息

    public boolean isSelected;//是否选中

    public ToPayParentVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.patientCode);
        dest.writeString(this.patientMedicalCardType);
        dest.writeString(this.patientMedicalCardNumber);
        // writeTypedList stores no class names, so the reader must supply ToPayVo.CREATOR, as the
        // constructor does.
        dest.writeTypedList(this.medicalInformation);
        // The boolean is stored as one byte, 1 or 0, and read back as "nonzero means true".
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
    }

    protected ToPayParentVo(Parcel in) {
        this.patientCode = in.readString();
        this.patientMedicalCardType = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.medicalInformation = in.createTypedArrayList(ToPayVo.CREATOR);
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ToPayParentVo> CREATOR = new Parcelable.Creator<ToPayParentVo>() {
        @Override
        public ToPayParentVo createFromParcel(Parcel source) {
            return new ToPayParentVo(source);
        }

        @Override
        public ToPayParentVo[] newArray(int size) {
            return new ToPayParentVo[size];
        }
    };
}

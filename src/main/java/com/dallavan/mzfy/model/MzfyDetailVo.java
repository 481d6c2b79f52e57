/*
 * Carries one charge record as fifteen text fields for patient, hospital, doctor, dates and
 * invoice, plus two nested lists of settlement lines and item lines. It moves through Parcels by
 * writing the strings first and then both lists. The lists are rebuilt through
 * SettlementVo.CREATOR and ItemDetailsVo.CREATOR, so those classes' parcel layouts become part of
 * this one. Any change to the write order must be mirrored in the protected constructor.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MzfyDetailVo implements Parcelable {
    public String patientName;
    public String patientNature;
    public String patientCode;
    public String patientMedicalCardNumber;
    public String patientMedicalCardTypeText;
    public String costAmount;
    public String hospitalName;
    public String hospitalCode;
    public String departmentName;
    public String doctorName;
    public String medicalDate;
    public String costDate;
    public String invoiceNumber;
    public String invoiceStatus;
    public String remark;
    /**
     * Either list may be null: writeTypedList writes a null marker, and createTypedArrayList then
     * returns null rather than an empty list.
     */
    public List<SettlementVo> settlementDetails;
    public List<ItemDetailsVo> itemDetails;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.patientName);
        dest.writeString(this.patientNature);
        dest.writeString(this.patientCode);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.patientMedicalCardTypeText);
        dest.writeString(this.costAmount);
        dest.writeString(this.hospitalName);
        dest.writeString(this.hospitalCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.doctorName);
        dest.writeString(this.medicalDate);
        dest.writeString(this.costDate);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.invoiceStatus);
        dest.writeString(this.remark);
        // The lists go after all fifteen strings; the constructor reads settlementDetails before
        // itemDetails, matching this order.
        dest.writeTypedList(this.settlementDetails);
        dest.writeTypedList(this.itemDetails);
    }

    public MzfyDetailVo() {
    }

    /**
     * Reads fields in exactly the write order; a mismatch shifts every later string into the wrong
     * field without any error.
     */
    protected MzfyDetailVo(Parcel in) {
        this.patientName = in.readString();
        this.patientNature = in.readString();
        this.patientCode = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.patientMedicalCardTypeText = in.readString();
        this.costAmount = in.readString();
        this.hospitalName = in.readString();
        this.hospitalCode = in.readString();
        this.departmentName = in.readString();
        this.doctorName = in.readString();
        this.medicalDate = in.readString();
        this.costDate = in.readString();
        this.invoiceNumber = in.readString();
        this.invoiceStatus = in.readString();
        this.remark = in.readString();
        // createTypedArrayList calls SettlementVo.CREATOR once per element, so after unparcelling
        // the field always holds an ArrayList (or null).
        this.settlementDetails = in.createTypedArrayList(SettlementVo.CREATOR);
        this.itemDetails = in.createTypedArrayList(ItemDetailsVo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MzfyDetailVo> CREATOR = new Parcelable.Creator<MzfyDetailVo>() {
        @Override
        public MzfyDetailVo createFromParcel(Parcel source) {
            return new MzfyDetailVo(source);
        }

        @Override
        public MzfyDetailVo[] newArray(int size) {
            return new MzfyDetailVo[size];
        }
    };
}

/*
 * Describes a prescription for display, with patient, doctor and cost fields and a list of
 * DrugDetailVo lines. Two getters turn the stored sex code and age into display text. The Parcel
 * layout is 17 strings in the order writeToParcel lists them, followed by the drug list. The
 * protected constructor reads them back the same way, using DrugDetailVo.CREATOR for the list.
 */
package com.dallavan.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PrescriptionVo implements Parcelable {
    //草药处方
    public String title;
    public String patientSex;
    public String patientAge;
    public String prescriptionType;
    public String auditingDoctor;
    public String doctorName;
    public String drugNumber;
    public String totalCost;
    public String diagnosticName;
    public String prescriptionNo;
    public String prescriptionDate;
    public String prescriptionRemark;
    public String departmentName;
    public String patientName;
    public String patientNature;
    public String patientAddress;
    public String patientPhone;
    public List<DrugDetailVo> drugDatails;

    public PrescriptionVo() {
    }

    /**
     * Only the exact string "1" maps to the male label; every other value, including null, returns
     * the female label. Calling equals on the literal avoids a NullPointerException when
     * patientSex is null.
     */
    public String getPatientSex(){
        if("1".equals(patientSex)) return "男";
        else return "女";
    }

    /**
     * Appends the age suffix to the raw string, so "30" becomes "30岁"; no number parsing happens.
     */
    public String getPatientAge(){
        return patientAge + "岁";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout starts with title and prescriptionDate, not declaration order, and the
        // constructor must read in this same sequence.
        dest.writeString(this.title);
        dest.writeString(this.prescriptionDate);
        dest.writeString(this.patientName);
        dest.writeString(this.patientSex);
        dest.writeString(this.patientAge);
        dest.writeString(this.totalCost);
        dest.writeString(this.departmentName);
        dest.writeString(this.prescriptionRemark);
        dest.writeString(this.patientNature);
        dest.writeString(this.patientAddress);
        dest.writeString(this.patientPhone);
        dest.writeString(this.diagnosticName);
        dest.writeString(this.prescriptionNo);
        dest.writeString(this.auditingDoctor);
        dest.writeString(this.doctorName);
        dest.writeString(this.prescriptionType);
        dest.writeString(this.drugNumber);
        // drugDatails is written last, after all 17 strings, and is restored last with
        // createTypedArrayList.
        dest.writeTypedList(this.drugDatails);
    }

    protected PrescriptionVo(Parcel in) {
        this.title = in.readString();
        this.prescriptionDate = in.readString();
        this.patientName = in.readString();
        this.patientSex = in.readString();
        this.patientAge = in.readString();
        this.totalCost = in.readString();
        this.departmentName = in.readString();
        this.prescriptionRemark = in.readString();
        this.patientNature = in.readString();
        this.patientAddress = in.readString();
        this.patientPhone = in.readString();
        this.diagnosticName = in.readString();
        this.prescriptionNo = in.readString();
        this.auditingDoctor = in.readString();
        this.doctorName = in.readString();
        this.prescriptionType = in.readString();
        this.drugNumber = in.readString();
        this.drugDatails = in.createTypedArrayList(DrugDetailVo.CREATOR);
    }

    /**
     * Android needs this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<PrescriptionVo> CREATOR = new Parcelable.Creator<PrescriptionVo>() {
        @Override
        public PrescriptionVo createFromParcel(Parcel source) {
            return new PrescriptionVo(source);
        }

        @Override
        public PrescriptionVo[] newArray(int size) {
            return new PrescriptionVo[size];
        }
    };
}

/*
 * Represents a prescription made of header fields and a list of DrugDetailVo items, with getTitle
 * computing a label from recipeType. writeToParcel writes 26 strings in an order that differs from
 * the field declarations, then the drug list. The Parcel constructor mirrors that order and
 * rebuilds the list through DrugDetailVo.CREATOR. Values are read by position, so the write and
 * read sequences must be edited together.
 */
package com.dallavan.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PayPrescriptionVo implements Parcelable {
    //西药方
    public String invalidSign;
    public String pharmacyName;
    public String auditors;
    public String frequencyName;
    public String dispenseSign;
    public String chargeSerial;
    public String recipeId;
    public String recipeSource;
    public String recipeStatus;
    //1 = 西药方，2 = 成药方, 3 草药方
    public String recipeType;
    public String pharmacyId;
    public String recipeAmount;
    public String diagnosticResults;
    public String medicalRecordNumber;
    public String boilAmount;
    public String boilHerbs;
    public String doctorName;
    public String doctorCode;
    public String departmentName;
    public String departmentCode;
    public String patientCode;
    public String patientName;
    public String patientNature;
    public String recipeDate;
    public String visitNo;
    public String recipeNo;
    /**
     * Nested drug lines, parcelled with writeTypedList and restored as a typed ArrayList; a null
     * list comes back as null.
     */
    public List<DrugDetailVo> drugItems;

    public PayPrescriptionVo() {
    }

    /**
     * Maps recipeType codes to a display label: "1", "2" and "3" give the three labels, and any
     * other code gives an empty string. The null check comes first because switching on a null
     * String throws NullPointerException.
     */
    public String getTitle(){
        if (recipeType == null) {
            return "";
        }
        switch (recipeType){
            case "1":
                return "西药方";
            case "2":
                return "成药方";
            case "3":
                return "草药方";
            default:
                return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order does not follow declaration order. It starts with pharmacyId, and the
        // constructor reads in exactly this order.
        dest.writeString(this.pharmacyId);
        dest.writeString(this.invalidSign);
        dest.writeString(this.patientName);
        dest.writeString(this.auditors);
        dest.writeString(this.frequencyName);
        dest.writeString(this.patientCode);
        dest.writeString(this.recipeId);
        dest.writeString(this.recipeSource);
        dest.writeString(this.departmentName);
        dest.writeString(this.recipeStatus);
        dest.writeString(this.recipeType);
        dest.writeString(this.doctorName);
        dest.writeString(this.boilAmount);
        dest.writeString(this.dispenseSign);
        dest.writeString(this.visitNo);
        dest.writeString(this.recipeNo);
        dest.writeString(this.departmentCode);
        dest.writeString(this.pharmacyName);
        dest.writeString(this.recipeAmount);
        dest.writeString(this.doctorCode);
        dest.writeString(this.patientNature);
        dest.writeString(this.boilHerbs);
        dest.writeString(this.chargeSerial);
        dest.writeString(this.recipeDate);
        dest.writeString(this.medicalRecordNumber);
        dest.writeString(this.diagnosticResults);
        // The list goes last, and each element is written by DrugDetailVo.writeToParcel, so any
        // change to that class's layout also changes this parcel.
        dest.writeTypedList(this.drugItems);
    }

    protected PayPrescriptionVo(Parcel in) {
        this.pharmacyId = in.readString();
        this.invalidSign = in.readString();
        this.patientName = in.readString();
        this.auditors = in.readString();
        this.frequencyName = in.readString();
        this.patientCode = in.readString();
        this.recipeId = in.readString();
        this.recipeSource = in.readString();
        this.departmentName = in.readString();
        this.recipeStatus = in.readString();
        this.recipeType = in.readString();
        this.doctorName = in.readString();
        this.boilAmount = in.readString();
        this.dispenseSign = in.readString();
        this.visitNo = in.readString();
        this.recipeNo = in.readString();
        this.departmentCode = in.readString();
        this.pharmacyName = in.readString();
        this.recipeAmount = in.readString();
        this.doctorCode = in.readString();
        this.patientNature = in.readString();
        this.boilHerbs = in.readString();
        this.chargeSerial = in.readString();
        this.recipeDate = in.readString();
        this.medicalRecordNumber = in.readString();
        this.diagnosticResults = in.readString();
        // Rebuilds each drug through DrugDetailVo.CREATOR. This read must stay after the 26
        // strings to match writeTypedList.
        this.drugItems = in.createTypedArrayList(DrugDetailVo.CREATOR);
    }

    /**
     * Android looks up CREATOR to recreate the object, and it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PayPrescriptionVo> CREATOR = new Parcelable.Creator<PayPrescriptionVo>() {
        @Override
        public PayPrescriptionVo createFromParcel(Parcel source) {
            return new PayPrescriptionVo(source);
        }

        @Override
        public PayPrescriptionVo[] newArray(int size) {
            return new PayPrescriptionVo[size];
        }
    };
}

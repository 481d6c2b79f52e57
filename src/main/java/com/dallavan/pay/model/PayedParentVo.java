/*
 * A Parcelable medical card entry holding card type, patient code, card number, its PayedVo
 * invoices and an isSelected flag. The flag is parcelled along with the data.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PayedParentVo implements Parcelable {
    public String patientMedicalCardType;//就诊卡类型
    public String patientCode;//患者编号
    public String patientMedicalCardNumber;//就诊卡号
    public List<PayedVo> invoiceList;
    public boolean isSelected;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.patientMedicalCardType);
        dest.writeString(this.patientCode);
        dest.writeString(this.patientMedicalCardNumber);
        // Rebuilding the list with PayedVo.CREATOR also rebuilds each invoice's costList, so the
        // whole card, invoice and item tree travels in one parcel.
        dest.writeTypedList(this.invoiceList);
        // isSelected travels as a byte after the list, and the constructor reads it in that same
        // position.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public PayedParentVo() {
    }

    protected PayedParentVo(Parcel in) {
        this.patientMedicalCardType = in.readString();
        this.patientCode = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.invoiceList = in.createTypedArrayList(PayedVo.CREATOR);
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PayedParentVo> CREATOR = new Parcelable.Creator<PayedParentVo>() {
        @Override
        public PayedParentVo createFromParcel(Parcel source) {
            return new PayedParentVo(source);
        }

        @Override
        public PayedParentVo[] newArray(int size) {
            return new PayedParentVo[size];
        }
    };
}

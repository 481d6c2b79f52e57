/*
 * Medical card record with card number, type, type name, patient nature, patient code and a UI
 * selection flag. It is passed between components as a Parcelable.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardVo implements Parcelable {
    //      卡号
    public String patientMedicalCardNumber;
    //     卡类型
    public String patientMedicalCardType;
    //     卡类型名称
    public String patientMedicalCardName;
    //      性质
    public String patientNature;
    //    患者编码
    public String patientCode;
    //是否选中
    public boolean isSelected;

    public CardVo() {
    }

    /**
     * Reads patientCode first, which differs from the declaration order. This mirrors
     * writeToParcel, and the two must stay in the same sequence.
     */
    protected CardVo(Parcel in) {
        this.patientCode = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.patientMedicalCardType = in.readString();
        this.patientMedicalCardName = in.readString();
        this.patientNature = in.readString();
        // Parcel has no boolean reader here, so isSelected travels as a byte: 1 for true, 0 for
        // false, and any nonzero byte reads back as true.
        this.isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.patientCode);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.patientMedicalCardType);
        dest.writeString(this.patientMedicalCardName);
        dest.writeString(this.patientNature);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public static final Creator<CardVo> CREATOR = new Creator<CardVo>() {
        @Override
        public CardVo createFromParcel(Parcel source) {
            return new CardVo(source);
        }

        @Override
        public CardVo[] newArray(int size) {
            return new CardVo[size];
        }
    };
}

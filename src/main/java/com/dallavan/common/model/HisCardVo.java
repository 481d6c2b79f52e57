/*
 * Holds one card record together with its patient details and formats the card's description and
 * number for display. All eleven fields are parcelled in declaration order, so writeToParcel and
 * the Parcel constructor stay aligned.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description：His公交卡
 */
public class HisCardVo implements Parcelable {
    public String patientName;
    public String patientSex;
    public String patientBirthday;
    public String patientMobile;
    public String patientBusCardNumber;
    public String patientBusCardId;
    public String patientBusCardType;
    public String patientBusCardTypeDes;
    public int patientIsHasBusCard;
    public String patientBusCardBalance;

    public boolean isLastOne;

    /**
     * Joins the type description and the card number with a space; a null part appears as the text
     * "null" through string concatenation. FamilyVo.getCardInfo delegates here.
     */
    public String getCardInfo() {
        return patientBusCardTypeDes + " " + patientBusCardNumber;
    }

    /**
     * Despite the name, no balance is included: the result is the description, a dash and the
     * number, then a space and, only when patientIsHasBusCard is 0, the not-issued marker, e.g.
     * "T-123 (未办卡)". Any other value leaves a trailing space.
     */
    public String getCardNumAndBalance() {
        return patientBusCardTypeDes + "-" + patientBusCardNumber + " " + (patientIsHasBusCard == 0 ? "(未办卡)" : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.patientName);
        dest.writeString(this.patientSex);
        dest.writeString(this.patientBirthday);
        dest.writeString(this.patientMobile);
        dest.writeString(this.patientBusCardNumber);
        dest.writeString(this.patientBusCardId);
        dest.writeString(this.patientBusCardType);
        dest.writeString(this.patientBusCardTypeDes);
        dest.writeInt(this.patientIsHasBusCard);
        dest.writeString(this.patientBusCardBalance);
        dest.writeByte(this.isLastOne ? (byte) 1 : (byte) 0);
    }

    public HisCardVo() {
    }

    /**
     * Reads back in the same order writeToParcel writes; a non-zero byte restores isLastOne as
     * true.
     */
    protected HisCardVo(Parcel in) {
        this.patientName = in.readString();
        this.patientSex = in.readString();
        this.patientBirthday = in.readString();
        this.patientMobile = in.readString();
        this.patientBusCardNumber = in.readString();
        this.patientBusCardId = in.readString();
        this.patientBusCardType = in.readString();
        this.patientBusCardTypeDes = in.readString();
        this.patientIsHasBusCard = in.readInt();
        this.patientBusCardBalance = in.readString();
        this.isLastOne = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HisCardVo> CREATOR = new Parcelable.Creator<HisCardVo>() {
        @Override
        public HisCardVo createFromParcel(Parcel source) {
            return new HisCardVo(source);
        }

        @Override
        public HisCardVo[] newArray(int size) {
            return new HisCardVo[size];
        }
    };
}

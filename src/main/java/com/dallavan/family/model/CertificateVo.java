/*
 * Pairs a phone string with a list of CardVo cards and makes both Parcelable, so they can travel
 * in an Intent or Bundle.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.common.model.CardVo;

import java.util.List;

/**
 * 描述：凭证与卡信息
 */
public class CertificateVo implements Parcelable {

    public String phone;
    /**
     * 卡信息Vo
     */
    public List<CardVo> listMedicalCard;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        // Written as a typed list and read back with CardVo.CREATOR, so a null list comes back as
        // null; the phone string must stay first on both sides.
        dest.writeTypedList(this.listMedicalCard);
    }

    public CertificateVo() {
    }

    protected CertificateVo(Parcel in) {
        this.phone = in.readString();
        this.listMedicalCard = in.createTypedArrayList(CardVo.CREATOR);
    }

    public static final Parcelable.Creator<CertificateVo> CREATOR = new Parcelable.Creator<CertificateVo>() {
        @Override
        public CertificateVo createFromParcel(Parcel source) {
            return new CertificateVo(source);
        }

        @Override
        public CertificateVo[] newArray(int size) {
            return new CertificateVo[size];
        }
    };
}

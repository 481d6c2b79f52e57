/*
 * A Parcelable delivery record holding delivery notes, a text for special attention and a list of
 * PharmacyInfoVo records.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PharmacyVo implements Parcelable {
    public String remark;//配送说明
    public String mattersNeedingAttention;//特别关注
    public List<PharmacyInfoVo> pharmacyInfoList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.remark);
        dest.writeString(this.mattersNeedingAttention);
        // The pharmacy list is written as typed Parcelables and rebuilt with
        // PharmacyInfoVo.CREATOR. A null list is read back as null.
        dest.writeTypedList(this.pharmacyInfoList);
    }

    public PharmacyVo() {
    }

    protected PharmacyVo(Parcel in) {
        this.remark = in.readString();
        this.mattersNeedingAttention = in.readString();
        this.pharmacyInfoList = in.createTypedArrayList(PharmacyInfoVo.CREATOR);
    }

    public static final Parcelable.Creator<PharmacyVo> CREATOR = new Parcelable.Creator<PharmacyVo>() {
        @Override
        public PharmacyVo createFromParcel(Parcel source) {
            return new PharmacyVo(source);
        }

        @Override
        public PharmacyVo[] newArray(int size) {
            return new PharmacyVo[size];
        }
    };
}

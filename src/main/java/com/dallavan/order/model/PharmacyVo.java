/*
 * Pharmacy notes and remarks together with a list of pickup locations. The two strings and then
 * the list are parcelled, and the list is rebuilt through HospAddressVo's CREATOR.
 */
package com.dallavan.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 药房
 */
/*
remark 备注
mattersNeedingAttention 注意事项
pharmacyInfoList     药房信息列表
         */
public class PharmacyVo implements Parcelable {
    public String remark;
    public String mattersNeedingAttention;
    /**
     * Each entry is one HospAddressVo location.
     */
    public List<HospAddressVo> pharmacyInfoList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.remark);
        dest.writeString(this.mattersNeedingAttention);
        // The typed list is written last and must be read last, as the constructor does.
        dest.writeTypedList(this.pharmacyInfoList);
    }

    public PharmacyVo() {
    }

    protected PharmacyVo(Parcel in) {
        this.remark = in.readString();
        this.mattersNeedingAttention = in.readString();
        this.pharmacyInfoList = in.createTypedArrayList(HospAddressVo.CREATOR);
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

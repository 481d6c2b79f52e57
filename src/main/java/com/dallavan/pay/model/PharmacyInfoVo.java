/*
 * A Parcelable pharmacy record holding address, business-hours text in remark, id, name, phone and
 * coordinates, all as strings.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PharmacyInfoVo implements Parcelable {
    public String address;//网点地址
    public String remark;//营业时间
    public String pharmacyId;//药房编号
    /**
     * Longitude and latitude are held as strings, not numbers.
     */
    public String longitude;//经度
    public String pharmacyName;//药房名称
    public String telephone;//联系电话
    public String latitude;//纬度

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven strings are written in a fixed order that the constructor mirrors; longitude and
        // latitude are not adjacent in that order.
        dest.writeString(this.address);
        dest.writeString(this.remark);
        dest.writeString(this.pharmacyId);
        dest.writeString(this.longitude);
        dest.writeString(this.pharmacyName);
        dest.writeString(this.telephone);
        dest.writeString(this.latitude);
    }

    public PharmacyInfoVo() {
    }

    protected PharmacyInfoVo(Parcel in) {
        this.address = in.readString();
        this.remark = in.readString();
        this.pharmacyId = in.readString();
        this.longitude = in.readString();
        this.pharmacyName = in.readString();
        this.telephone = in.readString();
        this.latitude = in.readString();
    }

    public static final Parcelable.Creator<PharmacyInfoVo> CREATOR = new Parcelable.Creator<PharmacyInfoVo>() {
        @Override
        public PharmacyInfoVo createFromParcel(Parcel source) {
            return new PharmacyInfoVo(source);
        }

        @Override
        public PharmacyInfoVo[] newArray(int size) {
            return new PharmacyInfoVo[size];
        }
    };
}

/*
 * One pharmacy or pickup location: address, remark, id, coordinates, name and phone. It is
 * parcelled as plain strings in declaration order, and PharmacyVo carries a list of these.
 */
package com.dallavan.order.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 医院地址
 */
public class HospAddressVo implements Parcelable {
        /*
        address 详细地址
remark 备注
pharmacyId 药房id
longitude 经度
latitude 纬度
pharmacyName 取药地点
telephone 电话
         */
    public String address;
    public String remark;
    public String pharmacyId;
    /**
     * Coordinates are kept as strings and not parsed in this class.
     */
    public String longitude;
    public String latitude;
    public String pharmacyName;
    public String telephone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must be read back in the same position by the constructor below.
        dest.writeString(this.address);
        dest.writeString(this.remark);
        dest.writeString(this.pharmacyId);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeString(this.pharmacyName);
        dest.writeString(this.telephone);
    }

    public HospAddressVo() {
    }

    protected HospAddressVo(Parcel in) {
        this.address = in.readString();
        this.remark = in.readString();
        this.pharmacyId = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.pharmacyName = in.readString();
        this.telephone = in.readString();
    }

    public static final Parcelable.Creator<HospAddressVo> CREATOR = new Parcelable.Creator<HospAddressVo>() {
        @Override
        public HospAddressVo createFromParcel(Parcel source) {
            return new HospAddressVo(source);
        }

        @Override
        public HospAddressVo[] newArray(int size) {
            return new HospAddressVo[size];
        }
    };
}

/*
 * Holds one delivery address (consignee, region names with their ids, street detail and three
 * flags) and moves it between Android components as a Parcel. writeToParcel writes two ints, nine
 * strings and then three flag bytes, and the Parcel constructor reads them back in that same
 * order; CREATOR rebuilds instances through that constructor.
 */
package com.dallavan.address.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressVo implements Parcelable {
    public int id;
    public int uid;
    public String consigneeName; // 收件人姓名
    public String consigneePhone; // 收件人手机号

    public String province;
    public String city;
    public String county;

    public String provinceId;
    public String cityId;
    public String countyId;

    public String detailedAddress; // 详细地址
    public boolean isDefault;

    public boolean isEditing; // 是否是编辑状态
    public boolean isSelected;

    /**
     * Joins the three region names with no separator; a null field becomes the text "null" through
     * string concatenation, e.g. province "A", city null, county "C" gives "AnullC".
     */
    public String getProvinceCityAreaStr() {
        return province + city + county;
    }

    /**
     * The same join as getProvinceCityAreaStr, with the detailed address appended at the end.
     */
    public String getAddress() {
        return province + city + county + detailedAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.uid);
        dest.writeString(this.consigneeName);
        dest.writeString(this.consigneePhone);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.county);
        dest.writeString(this.provinceId);
        dest.writeString(this.cityId);
        dest.writeString(this.countyId);
        dest.writeString(this.detailedAddress);
        // Each flag travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEditing ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public AddressVo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a field added to only one side,
     * or at a different position, shifts every later read into the wrong field.
     */
    protected AddressVo(Parcel in) {
        this.id = in.readInt();
        this.uid = in.readInt();
        this.consigneeName = in.readString();
        this.consigneePhone = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.county = in.readString();
        this.provinceId = in.readString();
        this.cityId = in.readString();
        this.countyId = in.readString();
        this.detailedAddress = in.readString();
        this.isDefault = in.readByte() != 0;
        this.isEditing = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AddressVo> CREATOR = new Parcelable.Creator<AddressVo>() {
        @Override
        public AddressVo createFromParcel(Parcel source) {
            return new AddressVo(source);
        }

        @Override
        public AddressVo[] newArray(int size) {
            return new AddressVo[size];
        }
    };
}

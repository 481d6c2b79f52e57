/*
 * Holds one visit with pending charges: visit details, the total cost, charge categories grouped
 * as ToPayItemVo, and an isSelected flag. containsDrug scans the categories by code. writeToParcel
 * and the Parcel constructor mirror each other: eight strings, a typed list of ToPayItemVo and one
 * byte. Changing one side without the other shifts every later read.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 待缴费数据
 */
public class ToPayVo implements Parcelable {

    public String medicalDate;//就诊日期
    public String doctorName;//就诊医生
    public String departmentName;//就诊科室
    public String totalCost;//待缴费用
    public String identificationNumber;//标识号
    public String emergencyNumber;//急诊号
    public String medicalRemark;//就诊备注
    public String pharmacyId;//药房编号

    public List<ToPayItemVo> mergingItems; //按分类显示的待缴费项目 数据

    public boolean isSelected;//是否选中

    /**
     * 是否包含药品信息
     * @return boolean
     */
    public boolean containsDrug(){
        // mergingItems must be non-null here; an empty list makes the method return false.
        for(ToPayItemVo vo : mergingItems){
            // Codes are compared as exact strings, so only "1", "2" or "3" count. For categories
            // with codes "5" then "2", the loop returns true at the second one.
            if("1".equals(vo.mergingCode) || "2".equals(vo.mergingCode) || "3".equals(vo.mergingCode)){
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.medicalDate);
        dest.writeString(this.doctorName);
        dest.writeString(this.departmentName);
        dest.writeString(this.totalCost);
        dest.writeString(this.identificationNumber);
        dest.writeString(this.emergencyNumber);
        dest.writeString(this.medicalRemark);
        dest.writeString(this.pharmacyId);
        // Typed list without class names; the constructor reads it back with ToPayItemVo.CREATOR.
        dest.writeTypedList(this.mergingItems);
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
    }

    public ToPayVo() {
    }

    protected ToPayVo(Parcel in) {
        this.medicalDate = in.readString();
        this.doctorName = in.readString();
        this.departmentName = in.readString();
        this.totalCost = in.readString();
        this.identificationNumber = in.readString();
        this.emergencyNumber = in.readString();
        this.medicalRemark = in.readString();
        this.pharmacyId = in.readString();
        this.mergingItems = in.createTypedArrayList(ToPayItemVo.CREATOR);
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ToPayVo> CREATOR = new Parcelable.Creator<ToPayVo>() {
        @Override
        public ToPayVo createFromParcel(Parcel source) {
            return new ToPayVo(source);
        }

        @Override
        public ToPayVo[] newArray(int size) {
            return new ToPayVo[size];
        }
    };
}

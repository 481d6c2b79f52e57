/*
 * Holds one category of pending charges (code, name, subtotal and its detail lines) plus an
 * isExpanded flag. The flag is parcelled along with the data. writeToParcel and the Parcel
 * constructor must keep the same field order: three strings, the list, then one byte.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 待缴费列表
 */
public class ToPayItemVo implements Parcelable {

    public String mergingCode;//收费项目类型
    public String mergingName;//收费项目类型名称
    public String mergingSubtotal;//分类小计
    public List<ToPayItemDetailVo> detailsItems;//明细项目

    public boolean isExpanded;//是否展开

    /**
     * 是否是草药
     * @return boolean
     */
    public boolean isCaoyao(){
        // True only when mergingCode is exactly "4"; calling equals on the literal makes a null
        // code give false.
        return "4".equals(mergingCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mergingCode);
        dest.writeString(this.mergingName);
        dest.writeString(this.mergingSubtotal);
        // writeList stores each element together with its class, so reading it back needs a class
        // loader that can find ToPayItemDetailVo.
        dest.writeList(this.detailsItems);
        dest.writeByte(isExpanded ? (byte) 1 : (byte) 0);
    }

    public ToPayItemVo() {
    }

    protected ToPayItemVo(Parcel in) {
        this.mergingCode = in.readString();
        this.mergingName = in.readString();
        this.mergingSubtotal = in.readString();
        // readList appends into an existing list, so the list is created before it is filled.
        this.detailsItems = new ArrayList<>();
        in.readList(this.detailsItems, ToPayItemDetailVo.class.getClassLoader());
        // The flag travels as one byte: 1 for true, and any nonzero byte reads back as true.
        this.isExpanded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ToPayItemVo> CREATOR = new Parcelable.Creator<ToPayItemVo>() {
        @Override
        public ToPayItemVo createFromParcel(Parcel source) {
            return new ToPayItemVo(source);
        }

        @Override
        public ToPayItemVo[] newArray(int size) {
            return new ToPayItemVo[size];
        }
    };
}

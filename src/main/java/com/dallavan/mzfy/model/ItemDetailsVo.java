/*
 * Holds one billed item's fields, eleven as strings and itemType as an int, and moves them across
 * Android Parcels. writeToParcel and the Parcel constructor handle the same twelve fields in the
 * same order, and CREATOR sends all unparcelling through that constructor. Both sequences must
 * change together, or every later field is read into the wrong slot.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemDetailsVo implements Parcelable {
    public String itemUnitPrice;       //单价
    public String dosage;           //剂量
    public int itemType;
    public String itemName;            //项目名称
    public String itemQuantity;        //项目数量
    public String itemAmount;          //项目金额
    public String introduce;           //说明
    public String itemUnit;            //项目单位
    public String usage;            //用法
    public String itemRemark;       //项目备注
    public String specifications;   //规格
    public String frequency;


    /**
     * Concatenating onto an empty literal turns a null itemAmount into the text "null", so callers
     * never get null back from this getter.
     */
    public String getItemAmount() {
        return "" + itemAmount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemUnitPrice);
        dest.writeString(this.dosage);
        // itemType is the only int field, so its read in the constructor must stay readInt at the
        // same position.
        dest.writeInt(this.itemType);
        dest.writeString(this.itemName);
        dest.writeString(this.itemQuantity);
        dest.writeString(this.itemAmount);
        dest.writeString(this.introduce);
        dest.writeString(this.itemUnit);
        dest.writeString(this.usage);
        dest.writeString(this.itemRemark);
        dest.writeString(this.specifications);
        dest.writeString(this.frequency);
    }

    public ItemDetailsVo() {
    }

    /**
     * Reads the fields back strictly in the order writeToParcel wrote them; CREATOR calls it for
     * each unparcelled item.
     */
    protected ItemDetailsVo(Parcel in) {
        this.itemUnitPrice = in.readString();
        this.dosage = in.readString();
        this.itemType = in.readInt();
        this.itemName = in.readString();
        this.itemQuantity = in.readString();
        this.itemAmount = in.readString();
        this.introduce = in.readString();
        this.itemUnit = in.readString();
        this.usage = in.readString();
        this.itemRemark = in.readString();
        this.specifications = in.readString();
        this.frequency = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero declares that no special objects such as file descriptors are in the parcelled
        // data.
        return 0;
    }

    public static final Parcelable.Creator<ItemDetailsVo> CREATOR = new Parcelable.Creator<ItemDetailsVo>() {
        @Override
        public ItemDetailsVo createFromParcel(Parcel source) {
            return new ItemDetailsVo(source);
        }

        @Override
        public ItemDetailsVo[] newArray(int size) {
            return new ItemDetailsVo[size];
        }
    };
}

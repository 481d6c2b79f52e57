/*
 * Holds one charge line of a pending-payment category as display strings, and builds text from
 * them for display. writeToParcel and the Parcel constructor keep the same seven-string order,
 * because Parcel reads values back by position; adding a field means adding it at the same place
 * in both. getItemName and getNumPrice combine fields into one label each.
 */
package com.dallavan.pay.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;

/**
 * 待缴费列表
 */
public class ToPayItemDetailVo implements Parcelable {

    public String itemName;// 收费项目名称
    public String itemNumber;// 数目
    public String price;// 单价
    public String amount;// 金额
    public String unit;// 单位
    public String specifications;// 规格
    public String itemRemark;// 备注

    /**
     * 收费项目名称和规格
     *
     * @return String
     */
    public String getItemName() {
        // Joins name and specification with two spaces, so itemName "A" and specifications "B"
        // give "A  B".
        return itemName + "  " + specifications;
    }

    /**
     * 数目、单位和格式化后的金额
     * @param context Context
     * @return String
     */
    public String getNumPrice(Context context) {
        try {
            // The amount string is parsed first; if it is null or not a number the exception is
            // logged and the method returns null, so callers must handle a null label.
            double num = Double.parseDouble(amount);
            // With itemNumber "2", unit "box" and amount "15.5" this gives "共2box  " followed by
            // PriceFormatter's text for 15.5.
            return "共" + itemNumber + unit + "  " + PriceFormatter.formatPrice(num, 12, 14);
        } catch (Exception e) {
            LogUtils.error("TAG", e.getMessage());
        }
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemName);
        dest.writeString(this.itemNumber);
        dest.writeString(this.price);
        dest.writeString(this.amount);
        dest.writeString(this.unit);
        dest.writeString(this.specifications);
        dest.writeString(this.itemRemark);
    }

    public ToPayItemDetailVo() {
    }

    protected ToPayItemDetailVo(Parcel in) {
        this.itemName = in.readString();
        this.itemNumber = in.readString();
        this.price = in.readString();
        this.amount = in.readString();
        this.unit = in.readString();
        this.specifications = in.readString();
        this.itemRemark = in.readString();
    }

    /**
     * Android rebuilds instances through this static field named CREATOR, which calls the Parcel
     * constructor above.
     */
    public static final Parcelable.Creator<ToPayItemDetailVo> CREATOR = new Parcelable.Creator<ToPayItemDetailVo>() {
        @Override
        public ToPayItemDetailVo createFromParcel(Parcel source) {
            return new ToPayItemDetailVo(source);
        }

        @Override
        public ToPayItemDetailVo[] newArray(int size) {
            return new ToPayItemDetailVo[size];
        }
    };
}

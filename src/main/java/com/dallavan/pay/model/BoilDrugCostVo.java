/*
 * Holds one cost line as strings (unit price, unit, quantity and amount) and formats them into a
 * single bracketed price text, carried as a Parcelable.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BoilDrugCostVo implements Parcelable {
    public String price;//单价
    public String unit;//单位
    public String number;//数量
    public String amount;//金额

    public String getPrice() {
        // Joins the strings without doing any arithmetic. For example, price "0.5", unit "g",
        // number "30" and amount "15" give "（¥0.5/gx30g=¥15）", and a null field prints as "null".
        return "（¥" + price + "/" + unit + "x" + number + unit + "=¥" + amount + "）";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the order the Parcel constructor reads; changing one side
        // alone would shift every value.
        dest.writeString(this.price);
        dest.writeString(this.unit);
        dest.writeString(this.number);
        dest.writeString(this.amount);
    }

    public BoilDrugCostVo() {
    }

    protected BoilDrugCostVo(Parcel in) {
        this.price = in.readString();
        this.unit = in.readString();
        this.number = in.readString();
        this.amount = in.readString();
    }

    public static final Parcelable.Creator<BoilDrugCostVo> CREATOR = new Parcelable.Creator<BoilDrugCostVo>() {
        @Override
        public BoilDrugCostVo createFromParcel(Parcel source) {
            return new BoilDrugCostVo(source);
        }

        @Override
        public BoilDrugCostVo[] newArray(int size) {
            return new BoilDrugCostVo[size];
        }
    };
}

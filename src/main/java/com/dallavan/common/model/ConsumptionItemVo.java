/*
 * Single consumption entry with name, amount, time, trade number, pay mode code and an isLastOne
 * flag. getPayTypeStr turns the code into a display label. It is passed between components as a
 * Parcelable.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsumptionItemVo implements Parcelable {
    public String itemName;
    public String itemAmount;
    public String itemTime;
    public String tradeNo;
    public int payMode;//支付方式1支付宝、2微信、3银联
    public boolean isLastOne;

    public String getPayTypeStr() {
        // Codes other than 1, 2 and 3 fall to default and give an empty string, so an unknown mode
        // shows as blank rather than failing.
        switch (payMode) {
            case 1:
                return "支付宝";
            case 2:
                return "微信";
            case 3:
                return "银联";
            default:
                return "";
        }
    }

    public ConsumptionItemVo() {
    }

    protected ConsumptionItemVo(Parcel in) {
        itemName = in.readString();
        itemAmount = in.readString();
        itemTime = in.readString();
        tradeNo = in.readString();
        payMode = in.readInt();
        // isLastOne is read back from the byte writeToParcel writes, 1 or 0, after the four
        // strings and payMode in that exact order.
        isLastOne = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(itemAmount);
        dest.writeString(itemTime);
        dest.writeString(tradeNo);
        dest.writeInt(payMode);
        dest.writeByte(isLastOne ? (byte) 1 : (byte) 0);
    }

    public static final Creator<ConsumptionItemVo> CREATOR = new Creator<ConsumptionItemVo>() {
        @Override
        public ConsumptionItemVo createFromParcel(Parcel source) {
            return new ConsumptionItemVo(source);
        }

        @Override
        public ConsumptionItemVo[] newArray(int size) {
            return new ConsumptionItemVo[size];
        }
    };
}

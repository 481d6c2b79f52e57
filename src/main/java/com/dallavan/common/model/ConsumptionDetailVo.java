/*
 * One consumption period: a date string plus the items spent in it. getDate turns the date into a
 * display label. It is passed between components as a Parcelable, and its nested items use
 * ConsumptionItemVo.CREATOR.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConsumptionDetailVo implements Parcelable {
    public String consumptionDate;
    public List<ConsumptionItemVo> consumptionItems;

    public String getDate() {
        // Replaces every "-" with "年" and then appends "月". For example, "AAAA-BB" becomes
        // "AAAA年BB月", and a string with two dashes gets two "年". A null consumptionDate throws
        // NullPointerException.
        return consumptionDate.replace("-", "年") + "月";
    }

    public ConsumptionDetailVo() {
    }

    protected ConsumptionDetailVo(Parcel in) {
        consumptionDate = in.readString();
        // Rebuilds the item list in the same position that writeToParcel writes it, directly after
        // the date string.
        consumptionItems = in.createTypedArrayList(ConsumptionItemVo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(consumptionDate);
        dest.writeTypedList(consumptionItems);
    }

    public static final Creator<ConsumptionDetailVo> CREATOR = new Creator<ConsumptionDetailVo>() {
        @Override
        public ConsumptionDetailVo createFromParcel(Parcel source) {
            return new ConsumptionDetailVo(source);
        }

        @Override
        public ConsumptionDetailVo[] newArray(int size) {
            return new ConsumptionDetailVo[size];
        }
    };
}

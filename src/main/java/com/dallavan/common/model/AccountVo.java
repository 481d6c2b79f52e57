/*
 * Account summary holding a balance string and a list of per-period consumption details. It is
 * passed between components as a Parcelable, and the nested list is serialized through
 * ConsumptionDetailVo's own CREATOR.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AccountVo implements Parcelable {
    public String accountBalance;
    public List<ConsumptionDetailVo> consumptionDetail;

    public String getAccountBalance() {
        // Adds a currency prefix and defaults a null balance. For example, null gives "¥ 0.00" and
        // "12.50" gives "¥ 12.50". The stored string itself is never reformatted.
        return "¥ " + (accountBalance == null ? "0.00" : accountBalance);
    }

    public AccountVo() {
    }

    /**
     * Reads fields in the same order that writeToParcel writes them. Reordering one side without
     * the other would mix up the values.
     */
    protected AccountVo(Parcel in) {
        accountBalance = in.readString();
        consumptionDetail = in.createTypedArrayList(ConsumptionDetailVo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountBalance);
        dest.writeTypedList(consumptionDetail);
    }

    public static final Creator<AccountVo> CREATOR = new Creator<AccountVo>() {
        @Override
        public AccountVo createFromParcel(Parcel source) {
            return new AccountVo(source);
        }

        @Override
        public AccountVo[] newArray(int size) {
            return new AccountVo[size];
        }
    };
}

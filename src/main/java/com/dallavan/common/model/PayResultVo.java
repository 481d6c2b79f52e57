/*
 * Carries one payment result as seven strings, amounts and time included. The fields are parcelled
 * in declaration order so the result can be passed between Android components.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayResultVo implements Parcelable {
    /**
     * 交易流水号（不是paytradeno）
     */
    public String TradeNo;
    /**
     * 支付渠道交易流水号
     */
    public String PayTradeNo;
    /**
     * 业务流水号
     */
    public String OrderNo;
    /**
     * 交易金额
     */
    public String Amt;
    /**
     * 交易日期时间
     */
    public String PayTime;
    /**
     * 支付结果
     */
    public String PayStatus;
    /**
     * 实收金额
     */
    public String receipt_amount;

    /**
     * Empty constructor for filling fields one by one; every field starts as null.
     */
    public PayResultVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.TradeNo);
        dest.writeString(this.PayTradeNo);
        dest.writeString(this.OrderNo);
        dest.writeString(this.Amt);
        dest.writeString(this.PayTime);
        dest.writeString(this.PayStatus);
        dest.writeString(this.receipt_amount);
    }

    /**
     * Reads the seven strings back in the exact order they were written; a null that was written
     * comes back as null.
     */
    protected PayResultVo(Parcel in) {
        this.TradeNo = in.readString();
        this.PayTradeNo = in.readString();
        this.OrderNo = in.readString();
        this.Amt = in.readString();
        this.PayTime = in.readString();
        this.PayStatus = in.readString();
        this.receipt_amount = in.readString();
    }

    /**
     * Used by Android to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<PayResultVo> CREATOR = new Parcelable.Creator<PayResultVo>() {
        @Override
        public PayResultVo createFromParcel(Parcel source) {
            return new PayResultVo(source);
        }

        @Override
        public PayResultVo[] newArray(int size) {
            return new PayResultVo[size];
        }
    };
}

/*
 * Holds an unpaid amount, an account balance and a payment amount as strings, and can be passed
 * through a Parcel. The balance is shown with a currency prefix, and the other two amounts are
 * parsed and formatted as price text.
 */
package com.dallavan.recharge.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;

import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;

public class RechargeVo implements Parcelable {

    public String unpaidAmount;
    public String accountBalance;
    public String paymentAmount;

    public String getAccountBalance() {
        // String concatenation puts the yuan sign and a space before the raw balance text, which
        // is not parsed or formatted.
        return "¥ " + accountBalance;
    }

    /**
     * Parses unpaidAmount as a double and formats it. When the text is null or not a number, the
     * exception is logged and null is returned.
     */
    public Spannable geUnpaidAmount(Context context) {
        Spannable spannable = null;
        try {
            spannable = PriceFormatter.formatPrice(Double.parseDouble(unpaidAmount)
                    , 12
                    , 14);
        } catch (Exception ex) {
            LogUtils.error("TAG", ex.getMessage());
        }

        return spannable;
    }

    /**
     * Works the same way on paymentAmount, returning null after logging when the text cannot be
     * parsed.
     */
    public Spannable getPaymentAmount(Context context) {
        Spannable spannable = null;
        try {
            spannable = PriceFormatter.formatPrice(Double.parseDouble(paymentAmount)
                    , 12
                    , 14);
        } catch (Exception ex) {
            LogUtils.error("TAG", ex.getMessage());
        }

        return spannable;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in the order unpaid, balance, payment, which is the order the Parcel
        // constructor reads them back.
        dest.writeString(this.unpaidAmount);
        dest.writeString(this.accountBalance);
        dest.writeString(this.paymentAmount);
    }

    public RechargeVo() {
    }

    protected RechargeVo(Parcel in) {
        this.unpaidAmount = in.readString();
        this.accountBalance = in.readString();
        this.paymentAmount = in.readString();
    }

    public static final Creator<RechargeVo> CREATOR = new Creator<RechargeVo>() {
        @Override
        public RechargeVo createFromParcel(Parcel source) {
            return new RechargeVo(source);
        }

        @Override
        public RechargeVo[] newArray(int size) {
            return new RechargeVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

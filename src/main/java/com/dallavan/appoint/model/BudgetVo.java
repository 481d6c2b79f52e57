/*
 * Payment budget details, namely amount, invoice number, budget number, settlement details and
 * remaining pay time, that can be passed between screens as a Parcelable.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付预算vo
 */
public class BudgetVo implements Parcelable {

    public String amount;
    public String invoiceNumber;
    public String paymentBudgetNumber;
    public String settlementDetails;
    /**
     * Held as an int here, while the appointment record keeps its remaining pay time as a long.
     */
    public int remainingPaymentTime;    //剩余支付时间

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in this same order by the Parcel constructor; adding a field means adding it
        // at the same position in both places.
        dest.writeString(this.amount);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.paymentBudgetNumber);
        dest.writeString(this.settlementDetails);
        dest.writeInt(this.remainingPaymentTime);
    }

    public BudgetVo() {
    }

    protected BudgetVo(Parcel in) {
        this.amount = in.readString();
        this.invoiceNumber = in.readString();
        this.paymentBudgetNumber = in.readString();
        this.settlementDetails = in.readString();
        this.remainingPaymentTime = in.readInt();
    }

    public static final Parcelable.Creator<BudgetVo> CREATOR = new Parcelable.Creator<BudgetVo>() {
        @Override
        public BudgetVo createFromParcel(Parcel source) {
            return new BudgetVo(source);
        }

        @Override
        public BudgetVo[] newArray(int size) {
            return new BudgetVo[size];
        }
    };
}

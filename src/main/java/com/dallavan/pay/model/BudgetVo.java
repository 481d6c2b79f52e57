/*
 * A Parcelable budget summary holding the total amount, the invoice number, the budget number and
 * its BudgetChildVo cost lines.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BudgetVo implements Parcelable {
    public String amount;//预算总费用（元）
    public String invoiceNumber;//发票号
    public String paymentBudgetNumber;//预算单号
    public List<BudgetChildVo> costItems;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.amount);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.paymentBudgetNumber);
        // The child list is written as typed Parcelables and rebuilt with BudgetChildVo.CREATOR. A
        // null list is written as -1 and is read back as null.
        dest.writeTypedList(this.costItems);
    }

    public BudgetVo() {
    }

    protected BudgetVo(Parcel in) {
        this.amount = in.readString();
        this.invoiceNumber = in.readString();
        this.paymentBudgetNumber = in.readString();
        this.costItems = in.createTypedArrayList(BudgetChildVo.CREATOR);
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

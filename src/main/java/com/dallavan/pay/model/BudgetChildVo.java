/*
 * A Parcelable budget cost line holding its project category, merged-cost text and amount, all as
 * strings.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description：预算费用
 */

public class BudgetChildVo implements Parcelable {
    public String projectType;//项目类别
    public String costMerging;//费用合并
    public String amount;//金额（元）

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads fields back in this same order: projectType, costMerging, amount.
        dest.writeString(this.projectType);
        dest.writeString(this.costMerging);
        dest.writeString(this.amount);
    }

    public BudgetChildVo() {
    }

    protected BudgetChildVo(Parcel in) {
        this.projectType = in.readString();
        this.costMerging = in.readString();
        this.amount = in.readString();
    }

    /**
     * BudgetVo passes this creator to createTypedArrayList to rebuild each entry of costItems.
     */
    public static final Parcelable.Creator<BudgetChildVo> CREATOR = new Parcelable.Creator<BudgetChildVo>() {
        @Override
        public BudgetChildVo createFromParcel(Parcel source) {
            return new BudgetChildVo(source);
        }

        @Override
        public BudgetChildVo[] newArray(int size) {
            return new BudgetChildVo[size];
        }
    };
}

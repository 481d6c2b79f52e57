/*
 * One settlement fee line with a name, a remark and a value, parcelled in that order.
 * getValueRemark joins value and remark into one display string.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SettlementVo implements Parcelable {
    public String feeName;              //费用类型
    public String feeRemark;            //费用备注
    public String feeValue;              //费用值


    /**
     * Example: feeValue "12.50" with feeRemark "cash" gives "12.50(cash)"; with a null or empty
     * remark it gives "12.50". A null feeValue prints as "null" because of the string
     * concatenation.
     */
    public String getValueRemark() {
        return TextUtils.isEmpty(feeRemark) ? "" + feeValue : "" + feeValue + "(" + feeRemark + ")";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.feeName);
        dest.writeString(this.feeRemark);
        dest.writeString(this.feeValue);
    }

    public SettlementVo() {
    }

    /**
     * Reads name, remark, value in the order they were written.
     */
    protected SettlementVo(Parcel in) {
        this.feeName = in.readString();
        this.feeRemark = in.readString();
        this.feeValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SettlementVo> CREATOR = new Parcelable.Creator<SettlementVo>() {
        @Override
        public SettlementVo createFromParcel(Parcel source) {
            return new SettlementVo(source);
        }

        @Override
        public SettlementVo[] newArray(int size) {
            return new SettlementVo[size];
        }
    };
}

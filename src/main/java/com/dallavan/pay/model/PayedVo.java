/*
 * A Parcelable paid invoice holding dates, patient name, amount, status and its PayedItemVo cost
 * items. Two checks read the string status codes of the invoice and of its items.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PayedVo implements Parcelable {
    public String invoiceNumber;//发票号
    public String costDate;//收费日期
    public String medicalDate;//就诊日期
    public String patientName;//患者姓名
    public String amount;//实缴费用
    public String invoiceStatus;//发票状态

    public boolean isPaySuccess() {
        // Only invoiceStatus "0" counts as success; null or any other value gives false.
        return "0".equals(invoiceStatus);
    }

    public boolean isUnExecuted() {
        // Returns true as soon as any item has status "0" or "1". For example, statuses ["2","1"]
        // give true and ["2","2"] give false. An empty list gives false, and costList must not be
        // null.
        for (PayedItemVo elem : costList) {
            if ("0".equals(elem.executionStatus) || "1".equals(elem.executionStatus)) return true;//未执行或未知
        }
        return false;
    }

    /**
     * Declared after the methods, but written and read last in the parcel.
     */
    public List<PayedItemVo> costList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.costDate);
        dest.writeString(this.medicalDate);
        dest.writeString(this.patientName);
        dest.writeString(this.amount);
        dest.writeString(this.invoiceStatus);
        dest.writeTypedList(this.costList);
    }

    public PayedVo() {
    }

    protected PayedVo(Parcel in) {
        this.invoiceNumber = in.readString();
        this.costDate = in.readString();
        this.medicalDate = in.readString();
        this.patientName = in.readString();
        this.amount = in.readString();
        this.invoiceStatus = in.readString();
        this.costList = in.createTypedArrayList(PayedItemVo.CREATOR);
    }

    public static final Parcelable.Creator<PayedVo> CREATOR = new Parcelable.Creator<PayedVo>() {
        @Override
        public PayedVo createFromParcel(Parcel source) {
            return new PayedVo(source);
        }

        @Override
        public PayedVo[] newArray(int size) {
            return new PayedVo[size];
        }
    };
}

/*
 * A Parcelable paid cost item holding name, code, execution status, remark and executing
 * department, plus an isLast flag. Only status "2" counts as executed.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayedItemVo implements Parcelable {
    public String costName;//项目名
    public String costCode;//项目编码
    public String executionStatus;//执行状态(0: 未执行, 1: 未知, 2: 已执行)
    public String remark;//备注
    public String execute;//执行科室

    public boolean isExecuted() {
        // The comparison is by string, so "0", "1", null or any other value give false.
        return "2".equals(executionStatus);
    }

    public boolean isLast;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.costName);
        dest.writeString(this.costCode);
        dest.writeString(this.executionStatus);
        dest.writeString(this.remark);
        dest.writeString(this.execute);
        // The boolean is parcelled as one byte (1 for true, 0 for false), written last and read
        // last.
        dest.writeByte(this.isLast ? (byte) 1 : (byte) 0);
    }

    public PayedItemVo() {
    }

    protected PayedItemVo(Parcel in) {
        this.costName = in.readString();
        this.costCode = in.readString();
        this.executionStatus = in.readString();
        this.remark = in.readString();
        this.execute = in.readString();
        this.isLast = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PayedItemVo> CREATOR = new Parcelable.Creator<PayedItemVo>() {
        @Override
        public PayedItemVo createFromParcel(Parcel source) {
            return new PayedItemVo(source);
        }

        @Override
        public PayedItemVo[] newArray(int size) {
            return new PayedItemVo[size];
        }
    };
}

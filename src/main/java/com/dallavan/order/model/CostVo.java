/*
 * One cost item of an order, with its name, code, amount and an execution status code that
 * getStatus turns into a label. The fields are written to and read back from a Parcel in one fixed
 * order.
 */
package com.dallavan.order.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 费用信息
 */
/*
executionStatus 执行状态 (0:待自提1：配送中 2：已收货 3：待执行 4：已执行 5：待预约 6：已作废)
timeOfAppointment 预约时间
  */
public class CostVo implements Parcelable {
    public String costName;
    public String costCode;
    /**
     * Kept as a string; the order list parses it with Double.parseDouble before formatting.
     */
    public String cost;
    /**
     * Status codes 0 to 6 as in the header; OrderVo counts "0", "1" and "3" for its summaries.
     */
    public String executionStatus;
    public String remark;
    public String execute;
    public String timeOfAppointment;

    public boolean isExecuted() {
        // Only code "4" counts as executed.
        return "4".equals(executionStatus);
    }

    public String getStatus() {
        String status = "";
        // A null status is switched on as "" because switching on a null String throws; unknown
        // codes, like null, give an empty label.
        switch (executionStatus == null ? "" : executionStatus) {
            case "0":
                status = "待自提";
                break;
            case "1":
                status = "配送中";
                break;
            case "2":
                status = "已收货";
                break;
            case "3":
                status = "待执行";
                break;
            case "4":
                status = "已执行";
                break;
            case "5":
                status = "待预约";
                break;
            case "6":
                status = "已作废";
                break;
        }
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor field for field, or
        // values land in the wrong fields.
        dest.writeString(this.costName);
        dest.writeString(this.costCode);
        dest.writeString(this.cost);
        dest.writeString(this.executionStatus);
        dest.writeString(this.remark);
        dest.writeString(this.execute);
        dest.writeString(this.timeOfAppointment);
    }

    public CostVo() {
    }

    protected CostVo(Parcel in) {
        this.costName = in.readString();
        this.costCode = in.readString();
        this.cost = in.readString();
        this.executionStatus = in.readString();
        this.remark = in.readString();
        this.execute = in.readString();
        this.timeOfAppointment = in.readString();
    }

    public static final Parcelable.Creator<CostVo> CREATOR = new Parcelable.Creator<CostVo>() {
        @Override
        public CostVo createFromParcel(Parcel source) {
            return new CostVo(source);
        }

        @Override
        public CostVo[] newArray(int size) {
            return new CostVo[size];
        }
    };
}

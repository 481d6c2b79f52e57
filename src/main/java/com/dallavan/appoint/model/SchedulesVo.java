/*
 * Parcelable schedule entry for one department on one date, with stop state, fee, half-day flag,
 * visit address and bookable count. Two derived checks turn the raw integers into booleans.
 * writeToParcel and the Parcel constructor must keep the same field order and types.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SchedulesVo implements Parcelable {
    /** 科室名称 */
    public String departmentName;
    /** 是否停诊 0.否 1.是 */
    public int isStop;
    /** 挂号费用 */
    public int regFee;
    /** 科室代码 */
    public String departmentCode;
    /** 排班日期 */
    public String scheduleDate;
    /** 上下午标识 */
    public int timeFlag;
    /** 就诊地址 */
    public String visitAddress;
    /** 号源可预约数量 */
    public int scheduleCount;

    /**
     * Only the value 1 counts as stopped; 0 or any other value returns false.
     */
    public boolean isStop() {
        return isStop == 1;
    }

    /**
     * True when at least one slot is bookable; a count of zero or below returns false.
     */
    public boolean isHasNum() {
        return scheduleCount > 0;
    }

    public SchedulesVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeInt(this.isStop);
        dest.writeInt(this.regFee);
        dest.writeString(this.departmentCode);
        dest.writeString(this.scheduleDate);
        dest.writeInt(this.timeFlag);
        dest.writeString(this.visitAddress);
        dest.writeInt(this.scheduleCount);
    }

    /**
     * Reads in the writeToParcel order. regFee is an int field here and goes through writeInt and
     * readInt.
     */
    protected SchedulesVo(Parcel in) {
        this.departmentName = in.readString();
        this.isStop = in.readInt();
        this.regFee = in.readInt();
        this.departmentCode = in.readString();
        this.scheduleDate = in.readString();
        this.timeFlag = in.readInt();
        this.visitAddress = in.readString();
        this.scheduleCount = in.readInt();
    }

    public static final Creator<SchedulesVo> CREATOR = new Creator<SchedulesVo>() {
        @Override
        public SchedulesVo createFromParcel(Parcel source) {
            return new SchedulesVo(source);
        }

        @Override
        public SchedulesVo[] newArray(int size) {
            return new SchedulesVo[size];
        }
    };
}

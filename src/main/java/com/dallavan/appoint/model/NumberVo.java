/*
 * Parcelable value object for one time slot of number sources, carrying counts, fee, status flags
 * and the slot's start and end times as full date-time strings. The time getters reformat those
 * strings to hours and minutes on each call and leave the public fields unchanged. writeToParcel
 * and the Parcel constructor must handle the nine fields in the same order and with the same
 * types, or restored objects get shifted values.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtils;

public class NumberVo implements Parcelable {
    /** 分时段号源总数 */
    public int totalNumber;
    public int recordStatus;
    /** 分时编号 */
    public String serialNumber;
    /** 分时段号源剩余数量 */
    public int leftNumber;
    /** 分时段号源对应的挂号费用 */
    public double regFee;
    public int numberStatus;
    public String beginTime;
    public String endTime;
    public int timeFlag;

    /**
     * Reformats both stored times from the yyyy-MM-dd HH:mm:ss pattern and joins them with a
     * hyphen. For example, stored times ending in 08:30:00 and 09:00:00 give 08:30-09:00.
     */
    public String getTime() {
        return DateUtils.convertDatePattern(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm") + "-" + DateUtils.convertDatePattern(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    /**
     * Returns only hour and minute, not the raw field. Read beginTime directly for the full
     * string.
     */
    public String getBeginTime() {
        return DateUtils.convertDatePattern(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getEndTime() {
        return DateUtils.convertDatePattern(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalNumber);
        dest.writeInt(this.recordStatus);
        dest.writeString(this.serialNumber);
        dest.writeInt(this.leftNumber);
        dest.writeDouble(this.regFee);
        dest.writeInt(this.numberStatus);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.timeFlag);
    }

    public NumberVo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Keep both in step when a field is added.
     */
    protected NumberVo(Parcel in) {
        this.totalNumber = in.readInt();
        this.recordStatus = in.readInt();
        this.serialNumber = in.readString();
        this.leftNumber = in.readInt();
        this.regFee = in.readDouble();
        this.numberStatus = in.readInt();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.timeFlag = in.readInt();
    }

    public static final Creator<NumberVo> CREATOR = new Creator<NumberVo>() {
        @Override
        public NumberVo createFromParcel(Parcel source) {
            return new NumberVo(source);
        }

        @Override
        public NumberVo[] newArray(int size) {
            return new NumberVo[size];
        }
    };
}

/*
 * Holds one check report parsed from the list response and carries it to the detail screen as a
 * Parcelable. writeToParcel and the Parcel constructor move the same fields in the same order, and
 * CREATOR rebuilds instances from that stream. A field added to one of them must be added at the
 * same position in the other. reportContents travels as a typed list rebuilt through
 * CheckContentVo.CREATOR.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtils;

import java.util.List;

public class CheckVo implements Parcelable {
    /**
     * 检查id(编号)
     */
    public String checkId;
    public String checkName;
    public String checkTime;
    public String reportTime;
    public String examTime;
    public String departmentCode;
    public String departmentName;
    public String doctorCode;
    public String doctorName;
    public String executeDepartmentCode;
    public String executeDepartmentName;
    public String reporter;
    public String auditor;
    public String checkPart;
    public String checkMethod;
    public String advice;
    /**
     * Written with writeTypedList, so it has to be read back with createTypedArrayList and the
     * element type's CREATOR.
     */
    public List<CheckContentVo> reportContents;

    /**
     * 获取检查日期
     */
    public String getCheckDate() {
        // Reformats checkTime from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", dropping the time of
        // day.
        return DateUtils.convertDatePattern(checkTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.checkId);
        dest.writeString(this.checkName);
        dest.writeString(this.checkTime);
        dest.writeString(this.reportTime);
        dest.writeString(this.examTime);
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorName);
        dest.writeString(this.executeDepartmentCode);
        dest.writeString(this.executeDepartmentName);
        dest.writeString(this.reporter);
        dest.writeString(this.auditor);
        dest.writeString(this.checkPart);
        dest.writeString(this.checkMethod);
        dest.writeString(this.advice);
        dest.writeTypedList(this.reportContents);
    }

    public CheckVo() {
    }

    /**
     * Reads each field in exactly the order writeToParcel wrote it; any mismatch shifts every
     * later value into the wrong field.
     */
    protected CheckVo(Parcel in) {
        this.checkId = in.readString();
        this.checkName = in.readString();
        this.checkTime = in.readString();
        this.reportTime = in.readString();
        this.examTime = in.readString();
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.doctorCode = in.readString();
        this.doctorName = in.readString();
        this.executeDepartmentCode = in.readString();
        this.executeDepartmentName = in.readString();
        this.reporter = in.readString();
        this.auditor = in.readString();
        this.checkPart = in.readString();
        this.checkMethod = in.readString();
        this.advice = in.readString();
        this.reportContents = in.createTypedArrayList(CheckContentVo.CREATOR);
    }

    /**
     * Parcel uses this to rebuild CheckVo instances, including those passed with withParcelable to
     * the detail screen.
     */
    public static final Parcelable.Creator<CheckVo> CREATOR = new Parcelable.Creator<CheckVo>() {
        @Override
        public CheckVo createFromParcel(Parcel source) {
            return new CheckVo(source);
        }

        @Override
        public CheckVo[] newArray(int size) {
            return new CheckVo[size];
        }
    };
}

/*
 * Holds one inspection report parsed from the list response, shown in the list and passed to the
 * detail screen as a Parcelable. writeToParcel and the Parcel constructor use one fixed field
 * order that differs from the declaration order. For example, departmentName comes before
 * departmentCode, and inspectTime before the executing-department fields, so any change must be
 * made the same way in both methods. inspectionItems travels as a typed list of InspectContentVo.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtils;

import java.util.List;

public class InspectVo implements Parcelable {
    public String inspectId;
    public String inspectName;
    /**
     * The only int field; it is parcelled with writeInt at the third position.
     */
    public int inspectStatus;
    public String departmentCode;
    public String departmentName;
    public String doctorCode;
    public String doctorName;
    public String executeDepartmentCode;
    public String executeDepartmentName;
    public String auditor;
    public String reporter;
    public String inspectTime;
    public String examTime;
    public String reportTime;
    /**
     * Displayed in the hospital field of the list row.
     */
    public String hospitalName;
    public List<InspectContentVo> inspectionItems;

    /**
     * 获取检验日期
     */
    public String getInspectDate() {
        // Reformats inspectTime from "yyyy-MM-dd HH:mm:ss" to the date-only "yyyy-MM-dd".
        return DateUtils.convertDatePattern(inspectTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inspectId);
        dest.writeString(this.inspectName);
        dest.writeInt(this.inspectStatus);
        dest.writeString(this.departmentName);
        dest.writeString(this.departmentCode);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorName);
        dest.writeString(this.auditor);
        dest.writeString(this.reporter);
        dest.writeString(this.inspectTime);
        dest.writeString(this.executeDepartmentCode);
        dest.writeString(this.executeDepartmentName);
        dest.writeString(this.examTime);
        dest.writeString(this.reportTime);
        dest.writeString(this.hospitalName);
        dest.writeTypedList(this.inspectionItems);
    }

    public InspectVo() {
    }

    /**
     * Follows writeToParcel's order, not the declaration order; reading departmentCode first would
     * swap the two department values.
     */
    protected InspectVo(Parcel in) {
        this.inspectId = in.readString();
        this.inspectName = in.readString();
        this.inspectStatus = in.readInt();
        this.departmentName = in.readString();
        this.departmentCode = in.readString();
        this.doctorCode = in.readString();
        this.doctorName = in.readString();
        this.auditor = in.readString();
        this.reporter = in.readString();
        this.inspectTime = in.readString();
        this.executeDepartmentCode = in.readString();
        this.executeDepartmentName = in.readString();
        this.examTime = in.readString();
        this.reportTime = in.readString();
        this.hospitalName = in.readString();
        // Rebuilt through InspectContentVo.CREATOR to match the writeTypedList call.
        this.inspectionItems = in.createTypedArrayList(InspectContentVo.CREATOR);
    }

    public static final Parcelable.Creator<InspectVo> CREATOR = new Parcelable.Creator<InspectVo>() {
        @Override
        public InspectVo createFromParcel(Parcel source) {
            return new InspectVo(source);
        }

        @Override
        public InspectVo[] newArray(int size) {
            return new InspectVo[size];
        }
    };
}

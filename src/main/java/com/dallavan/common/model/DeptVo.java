/*
 * Department record with code, name, summary, address and two integer fields, isLeaf and
 * recordStatus. It is passed between components as a Parcelable that writes and reads its six
 * fields in one fixed order.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeptVo implements Parcelable {
    public String departmentCode;
    public String departmentName;
    public String departmentSummary;
    public String deptAddress;
    public int isLeaf;
    public int recordStatus;

    public DeptVo() {
    }

    /**
     * The four strings come first, then the two ints. This mirrors writeToParcel, and any field
     * added must go in the same spot on both sides.
     */
    protected DeptVo(Parcel in) {
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.departmentSummary = in.readString();
        this.deptAddress = in.readString();
        this.isLeaf = in.readInt();
        this.recordStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.departmentSummary);
        dest.writeString(this.deptAddress);
        dest.writeInt(this.isLeaf);
        dest.writeInt(this.recordStatus);
    }

    public static final Creator<DeptVo> CREATOR = new Creator<DeptVo>() {
        @Override
        public DeptVo createFromParcel(Parcel source) {
            return new DeptVo(source);
        }

        @Override
        public DeptVo[] newArray(int size) {
            return new DeptVo[size];
        }
    };
}

/*
 * Parcelable department match holding a code and a name, written and read in that order.
 */
package com.dallavan.intelligent.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 智能导诊匹配到的科室
 */
public class IntelligentDeptVo implements Parcelable {
    public String departmentCode;
    public String departmentName;

    public IntelligentDeptVo() {
    }

    /**
     * Reads follow writeToParcel's order, code then name; changing the order on one side only
     * would swap the two values.
     */
    protected IntelligentDeptVo(Parcel in) {
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
    }

    /**
     * Android finds this public static CREATOR by name when unparcelling, and uses newArray for
     * typed arrays.
     */
    public static final Creator<IntelligentDeptVo> CREATOR = new Creator<IntelligentDeptVo>() {
        @Override
        public IntelligentDeptVo createFromParcel(Parcel source) {
            return new IntelligentDeptVo(source);
        }

        @Override
        public IntelligentDeptVo[] newArray(int size) {
            return new IntelligentDeptVo[size];
        }
    };
}

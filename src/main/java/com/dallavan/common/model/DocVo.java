/*
 * Doctor record with department, profile, fee, type, visit and score fields. It is passed between
 * components as a Parcelable. It also offers two helpers that read sourceState, the string
 * slot-status code, one for availability and one for a display label.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DocVo implements Parcelable {
    public int recordStatus;
    public String departmentCode;
    public String departmentName;
    public String doctorCode;
    public String doctorName;
    public String doctorSex;
    public String doctorResume;
    public String doctorGoodAt;
    public String sourceState;
    public String doctorImage;
    public String doctorLevel;
    public double regFee;
    public int doctorType;
    public String visitAddress;
    public int visitingVolume;
    public double score;

    public boolean isHasNum() {
        // Returns true only when sourceState is exactly "1"; every other value gives false.
        // Calling equals on a null sourceState throws NullPointerException.
        if (sourceState.equals("1"))
            return true;
        return false;
    }

    public String getStatusStr() {
        // "1", "2" and "3" map to labels, and any other code returns an empty string. A null
        // sourceState makes the String switch throw NullPointerException.
        switch (sourceState) {
            case "1":
                return "有号";
            case "2":
                return "约满";
            case "3":
                return "停诊";
            default:
                return "";
        }
    }

    public DocVo() {
    }

    /**
     * Reads the sixteen fields in the same order as writeToParcel, with regFee and score as
     * doubles. Both methods must change together.
     */
    protected DocVo(Parcel in) {
        this.recordStatus = in.readInt();
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.doctorCode = in.readString();
        this.doctorName = in.readString();
        this.doctorSex = in.readString();
        this.doctorResume = in.readString();
        this.doctorGoodAt = in.readString();
        this.sourceState = in.readString();
        this.doctorImage = in.readString();
        this.doctorLevel = in.readString();
        this.regFee = in.readDouble();
        this.doctorType = in.readInt();
        this.visitAddress = in.readString();
        this.visitingVolume = in.readInt();
        this.score = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recordStatus);
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorName);
        dest.writeString(this.doctorSex);
        dest.writeString(this.doctorResume);
        dest.writeString(this.doctorGoodAt);
        dest.writeString(this.sourceState);
        dest.writeString(this.doctorImage);
        dest.writeString(this.doctorLevel);
        dest.writeDouble(this.regFee);
        dest.writeInt(this.doctorType);
        dest.writeString(this.visitAddress);
        dest.writeInt(this.visitingVolume);
        dest.writeDouble(this.score);
    }

    public static final Creator<DocVo> CREATOR = new Creator<DocVo>() {
        @Override
        public DocVo createFromParcel(Parcel source) {
            return new DocVo(source);
        }

        @Override
        public DocVo[] newArray(int size) {
            return new DocVo[size];
        }
    };
}

/*
 * A doctor's profile for the doctor home page, with department, title, fee, specialty, resume,
 * score and visit count, plus the doctor's schedule list, passed between screens as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in the same order, so they must
 * change together. The schedule list is written as a typed list and rebuilt through SchedulesVo's
 * CREATOR, so each schedule entry has to be a Parcelable of that type.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 医生详情
 */
public class DocHomeVo implements Parcelable {

    public String doctorLevel;
    public int doctorType;
    public String departmentCode;
    public String departmentName;
    public String doctorSex;
    public String doctorName;
    public String doctorJob; //职务
    /**
     * A double here, while the appointment records carry their fee as a String.
     */
    public double regFee;
    public String doctorGoodAt;
    public String doctorCode;
    public String doctorImage;
    public int sourceState;
    public String doctorResume;
    public String visitAddress;
    public int visitingVolume;
    /**
     * A double written and read as a double, so fractional scores come through the parcel
     * unchanged.
     */
    public double score;  //评价得分

    public List<SchedulesVo> listSchedule;

    public DocHomeVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.doctorLevel);
        dest.writeInt(this.doctorType);
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.doctorSex);
        dest.writeString(this.doctorName);
        dest.writeString(this.doctorJob);
        dest.writeDouble(this.regFee);
        dest.writeString(this.doctorGoodAt);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorImage);
        dest.writeInt(this.sourceState);
        dest.writeString(this.doctorResume);
        dest.writeString(this.visitAddress);
        dest.writeInt(this.visitingVolume);
        dest.writeDouble(this.score);
        // writeTypedList marks a null list with a negative length, and createTypedArrayList then
        // returns null, so a missing schedule list stays null after unparcelling.
        dest.writeTypedList(this.listSchedule);
    }

    protected DocHomeVo(Parcel in) {
        this.doctorLevel = in.readString();
        this.doctorType = in.readInt();
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.doctorSex = in.readString();
        this.doctorName = in.readString();
        this.doctorJob = in.readString();
        this.regFee = in.readDouble();
        this.doctorGoodAt = in.readString();
        this.doctorCode = in.readString();
        this.doctorImage = in.readString();
        this.sourceState = in.readInt();
        this.doctorResume = in.readString();
        this.visitAddress = in.readString();
        this.visitingVolume = in.readInt();
        this.score = in.readDouble();
        // Must stay the last read, because the typed list was the last value written.
        this.listSchedule = in.createTypedArrayList(SchedulesVo.CREATOR);
    }

    public static final Creator<DocHomeVo> CREATOR = new Creator<DocHomeVo>() {
        @Override
        public DocHomeVo createFromParcel(Parcel source) {
            return new DocHomeVo(source);
        }

        @Override
        public DocHomeVo[] newArray(int size) {
            return new DocHomeVo[size];
        }
    };
}

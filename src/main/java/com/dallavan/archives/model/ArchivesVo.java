/*
 * Holds one visit record made of ten string fields and lets Android pass it between components as
 * a Parcelable. writeToParcel flattens the fields in a fixed order, and the protected Parcel
 * constructor, reached through CREATOR, reads them back in that same order. All fields are public
 * and may be null, and no method checks or transforms them.
 */
package com.dallavan.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ArchivesVo implements Parcelable {
    //病历记录类型
    public String historyRecordType;
    //就诊流水号
    public String emergencyNumber;
    //患者流水号
    public String patientCode;
    //病案卡号
    public String patientMedicalCardNumber;
    //就诊时间
    public String diagnosisDate;
    //所患疾病
    public String diagnosisName;
    //就诊科室
    public String departmentName;
    //就诊医生
    public String doctorName;
    //出院时间
    public String bidFarewell;
    //his实损单号
    public String hisOrderNumber;

    /**
     * No-argument constructor leaves every field null, so callers fill the public fields directly.
     */
    public ArchivesVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: adding or moving a field needs the same change in the
        // Parcel constructor, or every later field is read into the wrong slot.
        dest.writeString(this.historyRecordType);
        dest.writeString(this.emergencyNumber);
        dest.writeString(this.patientCode);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.diagnosisDate);
        dest.writeString(this.diagnosisName);
        dest.writeString(this.departmentName);
        dest.writeString(this.doctorName);
        dest.writeString(this.bidFarewell);
        dest.writeString(this.hisOrderNumber);
    }

    protected ArchivesVo(Parcel in) {
        this.historyRecordType = in.readString();
        this.emergencyNumber = in.readString();
        this.patientCode = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.diagnosisDate = in.readString();
        this.diagnosisName = in.readString();
        this.departmentName = in.readString();
        this.doctorName = in.readString();
        this.bidFarewell = in.readString();
        this.hisOrderNumber = in.readString();
    }

    public static final Parcelable.Creator<ArchivesVo> CREATOR = new Parcelable.Creator<ArchivesVo>() {
        @Override
        public ArchivesVo createFromParcel(Parcel source) {
            return new ArchivesVo(source);
        }

        @Override
        public ArchivesVo[] newArray(int size) {
            return new ArchivesVo[size];
        }
    };
}

/*
 * Holds the sections of an outpatient or emergency case record, plus a title and free content, and
 * carries them across an Android Parcel. The six section strings are written first, then title and
 * content. The Parcel constructor used by CREATOR reads them back in exactly that order. No field
 * is required, and null values come back as null.
 */
package com.dallavan.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DzblVo implements Parcelable {
    //既往史（门急诊病历）
    public String pastHistory;
    //体格检查（门急诊病历）
    public String physicalExamination;
    //主诉（门急诊病历）
    public String mainComplaint;
    //处理意见（门急诊病历）
    public String handlingOpinions;
    //现病史（门急诊病历）
    public String medicalHistory;
    //辅助检查（门急诊病历）
    public String supplementaryExamination;

    //门（急）诊病历(电子病历）
    public String title;
    /**
     * content pairs with title and is the last value written, so any field appended after it must
     * also be read after it in the constructor.
     */
    public String content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pastHistory);
        dest.writeString(this.physicalExamination);
        dest.writeString(this.mainComplaint);
        dest.writeString(this.handlingOpinions);
        dest.writeString(this.medicalHistory);
        dest.writeString(this.supplementaryExamination);
        dest.writeString(this.title);
        dest.writeString(this.content);
    }

    public DzblVo() {
    }

    protected DzblVo(Parcel in) {
        this.pastHistory = in.readString();
        this.physicalExamination = in.readString();
        this.mainComplaint = in.readString();
        this.handlingOpinions = in.readString();
        this.medicalHistory = in.readString();
        this.supplementaryExamination = in.readString();
        this.title = in.readString();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<DzblVo> CREATOR = new Parcelable.Creator<DzblVo>() {
        @Override
        public DzblVo createFromParcel(Parcel source) {
            return new DzblVo(source);
        }

        @Override
        public DzblVo[] newArray(int size) {
            return new DzblVo[size];
        }
    };
}

/*
 * Holds one cloud queue entry for a patient, with the planned visit time and a list of video call
 * records, and can be written to and read from a Parcel. The getters build display strings: a
 * shortened patient name, the first call record, and a date with a time range. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class CloudQueueVo implements Parcelable {
    public String patientName; // 患者
    public String registerDepartmentName; // 科室
    public String patientCode; // 患者自己的ID
    public String doctorName; // 医生
    public boolean visitToday;
    public String currentNumber;
    public String weeks; // 周
    public String planStartTime; // 计划就诊开始时间
    public String myNumber;
    public String visitDate; // 排队日期
    public String planEndTime; // 计划就诊结束时间
    public List<VideoRecordVo> odsVideoRecordList;

    public String getPatientName() {
        if (TextUtils.isEmpty(patientName)) {
            return "";
        }
        // Names longer than five characters keep their first four plus an ellipsis, so 'ABCDEF'
        // gives 'ABCD...', while a five-character name is returned whole.
        if (patientName.length() > 5) {
            return patientName.substring(0, 4) + "...";
        }
        return patientName;
    }

    public String getCallRecord() {
        if (odsVideoRecordList == null || odsVideoRecordList.size() == 0) {
            return "";
        }
        // Only the first record is shown, as its endTime followed by its status in parentheses.
        VideoRecordVo recordVo = odsVideoRecordList.get(0);
        return recordVo.endTime + "(" + recordVo.status + ")";
    }

    public String getTimeStr() {
        // Example: weeks 'Mon', planStartTime '08:00' and planEndTime '09:00' give visitDate
        // followed by '(Mon)  08:00-09:00', with two spaces before the times.
        return visitDate + "(" + weeks + ")  " + planStartTime + "-" + planEndTime;
    }

    public CloudQueueVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.patientName);
        // planEndTime is written second, not in declaration order; the constructor also reads it
        // second, and the two orders must stay the same.
        dest.writeString(this.planEndTime);
        dest.writeString(this.registerDepartmentName);
        dest.writeString(this.patientCode);
        dest.writeString(this.doctorName);
        // The boolean is written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.visitToday ? (byte) 1 : (byte) 0);
        dest.writeString(this.currentNumber);
        dest.writeString(this.weeks);
        dest.writeString(this.planStartTime);
        dest.writeString(this.myNumber);
        dest.writeString(this.visitDate);
        // Written as a typed list and rebuilt with VideoRecordVo.CREATOR.
        dest.writeTypedList(this.odsVideoRecordList);
    }

    protected CloudQueueVo(Parcel in) {
        this.patientName = in.readString();
        this.planEndTime = in.readString();
        this.registerDepartmentName = in.readString();
        this.patientCode = in.readString();
        this.doctorName = in.readString();
        this.visitToday = in.readByte() != 0;
        this.currentNumber = in.readString();
        this.weeks = in.readString();
        this.planStartTime = in.readString();
        this.myNumber = in.readString();
        this.visitDate = in.readString();
        this.odsVideoRecordList = in.createTypedArrayList(VideoRecordVo.CREATOR);
    }

    public static final Creator<CloudQueueVo> CREATOR = new Creator<CloudQueueVo>() {
        @Override
        public CloudQueueVo createFromParcel(Parcel source) {
            return new CloudQueueVo(source);
        }

        @Override
        public CloudQueueVo[] newArray(int size) {
            return new CloudQueueVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Holds the detail of one registration form that GhdActivity parses from JSON into the public
 * fields. getTime, getSex and getOrderStatus turn the raw time strings and int codes into display
 * text. The class is Parcelable: writeToParcel and the Parcel constructor must handle the same
 * fields in the same order with the same types, so a field added to one must be added to the other
 * at the same position.
 */
package com.dallavan.sign.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtils;

/**
 * 挂号单详情
 */
public class GhdVo implements Parcelable {
    public String departmentName;
    public String patientName;
    public int appointmentType;
    public String doctorLevel;
    public String serialNumber;
    public String departmentCode;
    public int patientMedicalCardType;
    public String hangUp;
    public String doctorName;
    public String commitTime;//取单时间
    public String regFee;//挂号费
    public String departmentLocation;
    public String doctorCode;
    public String scheduleDate;
    public String treatFee;
    public int patientAge;
    public String personalPayment;
    public String beginTime;
    public String endTime;
    public String patientMedicalCardNumber;
    public int patientSex;
    public int orderStatus;//1 预约，2 取消，3 爽约，4 已取号
    public String patientCode;
    public String mobile;

    /**
     * Each timestamp is converted from "yyyy-MM-dd HH:mm:ss" to "HH:mm" and the two are joined
     * with "-". For example, begin "yyyy-MM-dd 08:30:00" and end "yyyy-MM-dd 09:00:00" give
     * "08:30-09:00".
     */
    public String getTime() {
        return DateUtils.convertDatePattern(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm") + "-" + DateUtils.convertDatePattern(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    //性别，1男，其他为女
    public String getSex() {
        // Every value other than 1, including the int default of 0 when JSON omits the field,
        // gives the female label.
        if (patientSex == 1) {
            return "男";
        } else {
            return "女";
        }
    }

    //1 预约，2 取消，3 爽约，4 已取号
    public String getOrderStatus() {
        switch (orderStatus) {
            case 1:
                return "预约";
            case 2:
                return "取消";
            case 3:
                return "爽约";
            case 4:
                return "已取号";
        }
        // Codes outside 1 to 4 give an empty string.
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeString(this.patientName);
        dest.writeInt(this.appointmentType);
        dest.writeString(this.doctorLevel);
        dest.writeString(this.serialNumber);
        dest.writeString(this.departmentCode);
        dest.writeInt(this.patientMedicalCardType);
        dest.writeString(this.hangUp);
        dest.writeString(this.doctorName);
        dest.writeString(this.commitTime);
        dest.writeString(this.regFee);
        dest.writeString(this.departmentLocation);
        dest.writeString(this.doctorCode);
        dest.writeString(this.scheduleDate);
        dest.writeString(this.treatFee);
        dest.writeInt(this.patientAge);
        dest.writeString(this.personalPayment);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeInt(this.patientSex);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.patientCode);
        dest.writeString(this.mobile);
    }

    public GhdVo() {
    }

    protected GhdVo(Parcel in) {
        this.departmentName = in.readString();
        this.patientName = in.readString();
        this.appointmentType = in.readInt();
        this.doctorLevel = in.readString();
        this.serialNumber = in.readString();
        this.departmentCode = in.readString();
        this.patientMedicalCardType = in.readInt();
        this.hangUp = in.readString();
        this.doctorName = in.readString();
        this.commitTime = in.readString();
        this.regFee = in.readString();
        this.departmentLocation = in.readString();
        this.doctorCode = in.readString();
        this.scheduleDate = in.readString();
        this.treatFee = in.readString();
        this.patientAge = in.readInt();
        this.personalPayment = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.patientSex = in.readInt();
        this.orderStatus = in.readInt();
        this.patientCode = in.readString();
        this.mobile = in.readString();
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field.
     */
    public static final Parcelable.Creator<GhdVo> CREATOR = new Parcelable.Creator<GhdVo>() {
        @Override
        public GhdVo createFromParcel(Parcel source) {
            return new GhdVo(source);
        }

        @Override
        public GhdVo[] newArray(int size) {
            return new GhdVo[size];
        }
    };
}

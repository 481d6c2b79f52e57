/*
 * Holds one of the user's queue entries: department, doctor, the patient's own number and the
 * number now being called, wait figures, and the patient's card details. The getters build the
 * strings MyQueueFragment shows, taking their labels from string resources. The Parcel constructor
 * reads all fifteen fields, the two private codes included, in the same order writeToParcel writes
 * them.
 */
package com.dallavan.queue.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.baselib.util.DateUtils;
import com.dallavan.queue.R;

public class QueueVo implements Parcelable {
    public String departmentName;//	科室名称
    public String departmentLocation;//	科室地址
    public String doctorName;//	医生名
    public String serialNumber;//	个人排队序号
    public String currentNumber;//	当前叫号序号
    public int frontNumber;//	前方人数
    public double avgTime;//	每人平均就诊时间
    public String expectTime;//	预计排队时间
    public int waitingNumber;//	等待人数
    public String patientName;// 就诊人姓名
    public String queuesUpdateTime;// 排队信息更新时间
    public String patientMedicalCardNumber;//	就诊卡号
    public String patientMedicalCardType;//	就诊卡类型
    private String patientCode;
    private String departmentCode;

    public String getNameCardStr() {
        // An empty or null name gives an empty string, so the card number is dropped too.
        if (TextUtils.isEmpty(patientName)) return "";
        // Names over five characters are cut to four plus an ellipsis before the card number:
        // 'ABCDEF' with card '123' gives 'ABCD...(123)', while 'ABCDE' gives 'ABCDE(123)'.
        if (patientName.length() > 5) {
            return patientName.substring(0, 4) + "...(" + patientMedicalCardNumber + ")";
        }
        return patientName + "(" + patientMedicalCardNumber + ")";
    }

    public String getWaitNums(Context context) {
        // The label text is followed directly by the count, so a waitingNumber of 3 gives the
        // label and then '3'.
        return context.getString(R.string.queue_need_to_wait_num) + waitingNumber;
    }

    public String getUpdateTime(Context context) {
        // Asks DateUtils to turn queuesUpdateTime from the full date-time pattern into HH:mm:ss
        // and appends that to the label.
        return context.getString(R.string.queue_update_at) + DateUtils.convertDatePattern(queuesUpdateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
    }

    public QueueVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeString(this.departmentLocation);
        dest.writeString(this.doctorName);
        dest.writeString(this.serialNumber);
        dest.writeString(this.currentNumber);
        dest.writeInt(this.frontNumber);
        // avgTime is written as a double and the counts as ints, so the reads must use the same
        // types in the same order.
        dest.writeDouble(this.avgTime);
        dest.writeString(this.expectTime);
        dest.writeInt(this.waitingNumber);
        dest.writeString(this.patientName);
        dest.writeString(this.queuesUpdateTime);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.patientMedicalCardType);
        dest.writeString(this.patientCode);
        dest.writeString(this.departmentCode);
    }

    protected QueueVo(Parcel in) {
        this.departmentName = in.readString();
        this.departmentLocation = in.readString();
        this.doctorName = in.readString();
        this.serialNumber = in.readString();
        this.currentNumber = in.readString();
        this.frontNumber = in.readInt();
        this.avgTime = in.readDouble();
        this.expectTime = in.readString();
        this.waitingNumber = in.readInt();
        this.patientName = in.readString();
        this.queuesUpdateTime = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.patientMedicalCardType = in.readString();
        this.patientCode = in.readString();
        this.departmentCode = in.readString();
    }

    public static final Creator<QueueVo> CREATOR = new Creator<QueueVo>() {
        @Override
        public QueueVo createFromParcel(Parcel source) {
            return new QueueVo(source);
        }

        @Override
        public QueueVo[] newArray(int size) {
            return new QueueVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

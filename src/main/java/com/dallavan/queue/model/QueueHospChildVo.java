/*
 * Holds one queue inside a department: its name, the number now being called, a doctor type flag,
 * and whether it is the department's last queue. HospQueueFragment sets isLastOne while
 * flattening, true only for the final queue of each group. The Parcel write order and read order
 * match.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QueueHospChildVo implements Parcelable {
    public int doctorType; // 医生类型标识
    public String queueName;
    public String currentNumber; // 当前叫号
    public boolean isLastOne;

    public QueueHospChildVo() {
    }

    /**
     * 医生类型为 1 时视为专家
     *
     * @return true 专家 false 普通
     */
    public boolean isSpecialist() {
        return doctorType == 1;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these four values in this same order and with the same
        // types.
        dest.writeInt(this.doctorType);
        dest.writeString(this.queueName);
        dest.writeString(this.currentNumber);
        dest.writeByte(this.isLastOne ? (byte) 1 : (byte) 0);
    }

    protected QueueHospChildVo(Parcel in) {
        this.doctorType = in.readInt();
        this.queueName = in.readString();
        this.currentNumber = in.readString();
        this.isLastOne = in.readByte() != 0;
    }

    public static final Creator<QueueHospChildVo> CREATOR = new Creator<QueueHospChildVo>() {
        @Override
        public QueueHospChildVo createFromParcel(Parcel source) {
            return new QueueHospChildVo(source);
        }

        @Override
        public QueueHospChildVo[] newArray(int size) {
            return new QueueHospChildVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

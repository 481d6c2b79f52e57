/*
 * Holds one department with its location and its list of queues, as parsed from the hospital queue
 * reply. HospQueueFragment turns it into a department row followed by one row per queue.
 * listQueues may be null, which the fragment treats as having no queues.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QueueHospGroupVo implements Parcelable {
    public String departmentName;//	科室名称
    public String departmentLocation;//	科室地址
    public List<QueueHospChildVo> listQueues; //排队信息

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeString(this.departmentLocation);
        // Written as a typed list and rebuilt with QueueHospChildVo.CREATOR at the same position
        // when read.
        dest.writeTypedList(this.listQueues);
    }

    public QueueHospGroupVo() {
    }

    protected QueueHospGroupVo(Parcel in) {
        this.departmentName = in.readString();
        this.departmentLocation = in.readString();
        this.listQueues = in.createTypedArrayList(QueueHospChildVo.CREATOR);
    }

    public static final Creator<QueueHospGroupVo> CREATOR = new Creator<QueueHospGroupVo>() {
        @Override
        public QueueHospGroupVo createFromParcel(Parcel source) {
            return new QueueHospGroupVo(source);
        }

        @Override
        public QueueHospGroupVo[] newArray(int size) {
            return new QueueHospGroupVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

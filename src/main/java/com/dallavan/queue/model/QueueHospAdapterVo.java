/*
 * Holds one row of the flattened hospital queue list. When isParent is true the row is a
 * department and groupVo is filled; otherwise it is a queue row and childVo is filled.
 * HospQueueFragment builds these rows and sets one of the two parts for each row.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QueueHospAdapterVo implements Parcelable {
    public QueueHospGroupVo groupVo; //父项
    public QueueHospChildVo childVo; //子项
    public boolean isParent; //是否是父类项

    public QueueHospAdapterVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both parts are written whichever one is set; the constructor reads them in the same
        // order, each with its own class loader.
        dest.writeParcelable(this.groupVo, flags);
        dest.writeParcelable(this.childVo, flags);
        dest.writeByte(this.isParent ? (byte) 1 : (byte) 0);
    }

    protected QueueHospAdapterVo(Parcel in) {
        this.groupVo = in.readParcelable(QueueHospGroupVo.class.getClassLoader());
        this.childVo = in.readParcelable(QueueHospChildVo.class.getClassLoader());
        this.isParent = in.readByte() != 0;
    }

    public static final Creator<QueueHospAdapterVo> CREATOR = new Creator<QueueHospAdapterVo>() {
        @Override
        public QueueHospAdapterVo createFromParcel(Parcel source) {
            return new QueueHospAdapterVo(source);
        }

        @Override
        public QueueHospAdapterVo[] newArray(int size) {
            return new QueueHospAdapterVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

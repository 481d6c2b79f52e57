/*
 * Holds one payment record (channel, amount, mode, paid time) so it can be passed between Android
 * components through a Parcel, and formats the stored paid time for display.
 */
package com.dallavan.prepay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.baselib.util.DateUtils;

public class RecordDetailVo implements Parcelable {
    public String paymentChannel;
    public double payAmount;
    public int payMode;
    public String payedTime;

    /**
     * Returns an empty string for a null or empty payedTime; otherwise a slash anywhere picks the
     * slash-separated input pattern, else the dash pattern is assumed, and both are reformatted to
     * dashes with the seconds dropped.
     */
    public String getPayTime() {
        if (TextUtils.isEmpty(payedTime)) {
            return "";
        }
        if (payedTime.contains("/")) {
            return DateUtils.convertDatePattern(payedTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm");
        }
        return DateUtils.convertDatePattern(payedTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them; changing the
        // order on one side only would put values into the wrong fields when the record is
        // restored.
        dest.writeString(this.paymentChannel);
        dest.writeDouble(this.payAmount);
        dest.writeInt(this.payMode);
        dest.writeString(this.payedTime);
    }

    public RecordDetailVo() {
    }

    protected RecordDetailVo(Parcel in) {
        this.paymentChannel = in.readString();
        this.payAmount = in.readDouble();
        this.payMode = in.readInt();
        this.payedTime = in.readString();
    }

    public static final Parcelable.Creator<RecordDetailVo> CREATOR = new Parcelable.Creator<RecordDetailVo>() {
        @Override
        public RecordDetailVo createFromParcel(Parcel source) {
            return new RecordDetailVo(source);
        }

        @Override
        public RecordDetailVo[] newArray(int size) {
            return new RecordDetailVo[size];
        }
    };
}

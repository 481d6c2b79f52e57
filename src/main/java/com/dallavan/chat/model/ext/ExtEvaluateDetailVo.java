/*
 * Data object that ExtMsgVo parses from details when contentType is 4, holding an ID and an
 * average score parcelled as a string and then a double.
 */
package com.dallavan.chat.model.ext;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评价信息
 */
public class ExtEvaluateDetailVo implements Parcelable {
    public String detailsId;
    /**
     * A primitive double, so when the JSON has no score it stays 0.0 rather than null.
     */
    public double averageScore;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.detailsId);
        dest.writeDouble(this.averageScore);

    }

    public ExtEvaluateDetailVo() {
    }

    /**
     * Reads detailsId and then averageScore, matching the write order.
     */
    protected ExtEvaluateDetailVo(Parcel in) {
        this.detailsId = in.readString();
        this.averageScore = in.readDouble();
    }

    public static final Parcelable.Creator<ExtEvaluateDetailVo> CREATOR = new Parcelable.Creator<ExtEvaluateDetailVo>() {
        @Override
        public ExtEvaluateDetailVo createFromParcel(Parcel source) {
            return new ExtEvaluateDetailVo(source);
        }

        @Override
        public ExtEvaluateDetailVo[] newArray(int size) {
            return new ExtEvaluateDetailVo[size];
        }
    };
}

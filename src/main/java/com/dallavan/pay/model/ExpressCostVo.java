/*
 * A Parcelable pair of strings holding an express delivery cost and an estimated arrival time.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpressCostVo implements Parcelable {
    public String expressCost;//快递费用
    public String estimatedTime;//预计到达时间

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order matches the Parcel constructor: expressCost first, then estimatedTime.
        dest.writeString(this.expressCost);
        dest.writeString(this.estimatedTime);
    }

    public ExpressCostVo() {
    }

    protected ExpressCostVo(Parcel in) {
        this.expressCost = in.readString();
        this.estimatedTime = in.readString();
    }

    public static final Parcelable.Creator<ExpressCostVo> CREATOR = new Parcelable.Creator<ExpressCostVo>() {
        @Override
        public ExpressCostVo createFromParcel(Parcel source) {
            return new ExpressCostVo(source);
        }

        @Override
        public ExpressCostVo[] newArray(int size) {
            return new ExpressCostVo[size];
        }
    };
}

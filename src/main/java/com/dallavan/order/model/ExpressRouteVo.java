/*
 * One step of a shipment route: when and where it was received, plus a remark, written to and read
 * from a Parcel in the same order.
 */
package com.dallavan.order.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 物流路由
 */
public class ExpressRouteVo implements Parcelable {
    public String acceptTime;
    public String acceptAddress;
    public String remark;

    public String getAddressRemark() {
        // Plain concatenation with no separator; a null part appears as the text "null", so
        // address "A" with a null remark gives "Anull".
        return acceptAddress + remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below must read in this same order.
        dest.writeString(this.acceptTime);
        dest.writeString(this.acceptAddress);
        dest.writeString(this.remark);
    }

    public ExpressRouteVo() {
    }

    protected ExpressRouteVo(Parcel in) {
        this.acceptTime = in.readString();
        this.acceptAddress = in.readString();
        this.remark = in.readString();
    }

    public static final Parcelable.Creator<ExpressRouteVo> CREATOR = new Parcelable.Creator<ExpressRouteVo>() {
        @Override
        public ExpressRouteVo createFromParcel(Parcel source) {
            return new ExpressRouteVo(source);
        }

        @Override
        public ExpressRouteVo[] newArray(int size) {
            return new ExpressRouteVo[size];
        }
    };
}

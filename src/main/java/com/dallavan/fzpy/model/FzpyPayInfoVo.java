/*
 * Carries payment order fields between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the eight fields in one fixed order, and CREATOR rebuilds instances
 * through that constructor. Any field added, removed or reordered must change both methods in the
 * same way, or every later field reads the wrong bytes.
 */
package com.dallavan.fzpy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FzpyPayInfoVo implements Parcelable {

    public String userId;
    public String payType;
    public double total_amt;
    public String order_subject;
    public String order_detail;
    public String username;
    public String body;
    public String mobile;

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.payType);
        dest.writeDouble(this.total_amt);
        dest.writeString(this.order_subject);
        dest.writeString(this.order_detail);
        dest.writeString(this.username);
        dest.writeString(this.body);
        dest.writeString(this.mobile);
    }

    public FzpyPayInfoVo() {
    }

    /**
     * The reads must match the write order in writeToParcel exactly, including readDouble for
     * total_amt.
     */
    protected FzpyPayInfoVo(Parcel in) {
        this.userId = in.readString();
        this.payType = in.readString();
        this.total_amt = in.readDouble();
        this.order_subject = in.readString();
        this.order_detail = in.readString();
        this.username = in.readString();
        this.body = in.readString();
        this.mobile = in.readString();
    }

    public static final Parcelable.Creator<FzpyPayInfoVo> CREATOR = new Parcelable.Creator<FzpyPayInfoVo>() {
        @Override
        public FzpyPayInfoVo createFromParcel(Parcel source) {
            return new FzpyPayInfoVo(source);
        }

        @Override
        public FzpyPayInfoVo[] newArray(int size) {
            return new FzpyPayInfoVo[size];
        }
    };
}

/*
 * Minimal card record holding an identity number and a card type string. It is passed between
 * components as a Parcelable that writes and reads both strings in the same order.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseCardVo implements Parcelable {
    //身份证号
    public String idcard;
    //卡类型
    public String cardtype;

    public BaseCardVo() {
    }

    /**
     * The read order, idcard then cardtype, must stay identical to writeToParcel.
     */
    protected BaseCardVo(Parcel in) {
        this.idcard = in.readString();
        this.cardtype = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idcard);
        dest.writeString(this.cardtype);
    }

    public static final Creator<BaseCardVo> CREATOR = new Creator<BaseCardVo>() {
        @Override
        public BaseCardVo createFromParcel(Parcel source) {
            return new BaseCardVo(source);
        }

        @Override
        public BaseCardVo[] newArray(int size) {
            return new BaseCardVo[size];
        }
    };
}

/*
 * Card category record carried between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor move its five fields in one fixed order, and CREATOR is what the framework
 * calls to rebuild it.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @描述:卡类别Vo
 */
public class CardTypeVo implements Parcelable {
    public int id;
    public String busname;

    public String cardype;

    public String remark;

    public String cardtypetitle;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in the Parcel constructor exactly; reordering or
        // adding a field on one side only shifts every later field.
        dest.writeInt(this.id);
        dest.writeString(this.busname);
        dest.writeString(this.cardype);
        dest.writeString(this.remark);
        dest.writeString(this.cardtypetitle);
    }

    public CardTypeVo() {
    }

    protected CardTypeVo(Parcel in) {
        this.id = in.readInt();
        this.busname = in.readString();
        this.cardype = in.readString();
        this.remark = in.readString();
        this.cardtypetitle = in.readString();
    }

    public static final Parcelable.Creator<CardTypeVo> CREATOR = new Parcelable.Creator<CardTypeVo>() {
        @Override
        public CardTypeVo createFromParcel(Parcel source) {
            return new CardTypeVo(source);
        }

        @Override
        public CardTypeVo[] newArray(int size) {
            return new CardTypeVo[size];
        }
    };
}

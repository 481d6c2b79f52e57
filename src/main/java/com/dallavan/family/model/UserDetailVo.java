/*
 * Parcelable user profile holding name, mobile, ID card, sex code, birth date and address parts as
 * ids and strings, plus the user's CardVo list. writeToParcel and the Parcel constructor walk the
 * same sixteen values in the same order. A field added to one side must therefore be added to the
 * other at the same position.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.common.model.CardVo;

import java.util.ArrayList;
import java.util.List;

public class UserDetailVo implements Parcelable {

    public long birthdate;
    public String streetstr;
    public String mobile;
    public String cityid;
    public String provinceid;
    public String realname;
    public int uid;
    public String addressstr;
    public String districtid;
    public String nationality;
    public String idcard;
    public String cardtype;
    public String detailadr;
    public int sexcode;
    public String streetid;

    public List<CardVo> cards;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Primitive long and int fields are read back with matching readLong and readInt calls;
        // mixing widths would misalign every following value.
        dest.writeLong(this.birthdate);
        dest.writeString(this.streetstr);
        dest.writeString(this.mobile);
        dest.writeString(this.cityid);
        dest.writeString(this.provinceid);
        dest.writeString(this.realname);
        dest.writeInt(this.uid);
        dest.writeString(this.addressstr);
        dest.writeString(this.districtid);
        dest.writeString(this.nationality);
        dest.writeString(this.idcard);
        dest.writeString(this.cardtype);
        dest.writeString(this.detailadr);
        dest.writeInt(this.sexcode);
        dest.writeString(this.streetid);
        // writeList writes each card through writeValue, which records its class, so the reader
        // needs CardVo's class loader.
        dest.writeList(this.cards);
    }

    public UserDetailVo() {
    }

    protected UserDetailVo(Parcel in) {
        this.birthdate = in.readLong();
        this.streetstr = in.readString();
        this.mobile = in.readString();
        this.cityid = in.readString();
        this.provinceid = in.readString();
        this.realname = in.readString();
        this.uid = in.readInt();
        this.addressstr = in.readString();
        this.districtid = in.readString();
        this.nationality = in.readString();
        this.idcard = in.readString();
        this.cardtype = in.readString();
        this.detailadr = in.readString();
        this.sexcode = in.readInt();
        this.streetid = in.readString();
        // readList appends into an existing list, so one is created first; a null cards list
        // written on the other side therefore arrives as an empty list, not null.
        this.cards = new ArrayList<CardVo>();
        in.readList(this.cards, CardVo.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserDetailVo> CREATOR = new Parcelable.Creator<UserDetailVo>() {
        @Override
        public UserDetailVo createFromParcel(Parcel source) {
            return new UserDetailVo(source);
        }

        @Override
        public UserDetailVo[] newArray(int size) {
            return new UserDetailVo[size];
        }
    };
}

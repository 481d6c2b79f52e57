/*
 * Holds one hospital record covering identity, location, contact and service text, a modification
 * stamp, a picture and a distance, and makes it Parcelable so it can travel between Android
 * components. It has no logic beyond copying fields. writeToParcel and the Parcel constructor walk
 * all 26 fields in declaration order, and the creator rebuilds objects from that stream.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HospVo implements Parcelable {
    public int id;
    public String code;
    public String title;
    public int kinds;
    public String address;
    /**
     * Coordinates are stored as doubles and parcelled with writeDouble, so they cross a Parcel at
     * full double precision.
     */
    public double longitude;
    public double latitude;
    public int rank;
    public String region;
    public String regionname;
    public String telephone;
    public String spell;
    public String fax;
    public String website;
    public String serverphone;
    public String servercontent;
    public String serverman;
    public String servertime;
    public String traffic;
    public int flag;
    public int lastmodifyuser;
    /**
     * Kept as a raw long and parcelled with writeLong; no formatting is applied here.
     */
    public long lastmodifydate;
    public String picurl;
    /**
     * Both a numeric distance and a separate string form are stored and parcelled; nothing here
     * derives one from the other.
     */
    public double distance;
    public String distances;
    /** 医院简介 */
    public String introduce;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeString(this.title);
        dest.writeInt(this.kinds);
        dest.writeString(this.address);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeInt(this.rank);
        dest.writeString(this.region);
        dest.writeString(this.regionname);
        dest.writeString(this.telephone);
        dest.writeString(this.spell);
        dest.writeString(this.fax);
        dest.writeString(this.website);
        dest.writeString(this.serverphone);
        dest.writeString(this.servercontent);
        dest.writeString(this.serverman);
        dest.writeString(this.servertime);
        dest.writeString(this.traffic);
        dest.writeInt(this.flag);
        dest.writeInt(this.lastmodifyuser);
        dest.writeLong(this.lastmodifydate);
        dest.writeString(this.picurl);
        dest.writeDouble(this.distance);
        dest.writeString(this.distances);
        dest.writeString(this.introduce);
    }

    /**
     * Empty constructor for building a record field by field; numbers default to zero and strings
     * to null.
     */
    public HospVo() {
    }

    protected HospVo(Parcel in) {
        this.id = in.readInt();
        this.code = in.readString();
        this.title = in.readString();
        this.kinds = in.readInt();
        this.address = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.rank = in.readInt();
        this.region = in.readString();
        this.regionname = in.readString();
        this.telephone = in.readString();
        this.spell = in.readString();
        this.fax = in.readString();
        this.website = in.readString();
        this.serverphone = in.readString();
        this.servercontent = in.readString();
        this.serverman = in.readString();
        this.servertime = in.readString();
        this.traffic = in.readString();
        this.flag = in.readInt();
        this.lastmodifyuser = in.readInt();
        this.lastmodifydate = in.readLong();
        this.picurl = in.readString();
        this.distance = in.readDouble();
        this.distances = in.readString();
        this.introduce = in.readString();
    }

    /**
     * Used by Android to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<HospVo> CREATOR = new Parcelable.Creator<HospVo>() {
        @Override
        public HospVo createFromParcel(Parcel source) {
            return new HospVo(source);
        }

        @Override
        public HospVo[] newArray(int size) {
            return new HospVo[size];
        }
    };
}

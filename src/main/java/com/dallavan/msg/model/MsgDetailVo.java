/*
 * Holds one message record in public fields and implements Parcelable so the record can be passed
 * in an Intent or Bundle. writeToParcel and the Parcel constructor must handle all thirteen fields
 * in the same order and with the same types, because a Parcel stores no field names. CREATOR is
 * the hook Android calls to rebuild the object from a Parcel.
 */
package com.dallavan.msg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgDetailVo implements Parcelable{
    public int mrid;

    public int uid;

    public int msgtype;

    public String content;

    public int status;

    public String createdate;

    public String eventdate;

    public int event;

    public int complete;

    public int eventstep;

    public String diccode;

    public int eventid;

    public int jumpType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format of the data. Adding or moving a field here needs the same
        // change in the Parcel constructor, or every value after it is read into the wrong field.
        dest.writeInt(this.mrid);
        dest.writeInt(this.uid);
        dest.writeInt(this.msgtype);
        dest.writeString(this.content);
        dest.writeInt(this.status);
        dest.writeString(this.createdate);
        dest.writeString(this.eventdate);
        dest.writeInt(this.event);
        dest.writeInt(this.complete);
        dest.writeInt(this.eventstep);
        dest.writeString(this.diccode);
        dest.writeInt(this.eventid);
        dest.writeInt(this.jumpType);
    }

    public MsgDetailVo() {
    }

    /**
     * Reads values back in the order writeToParcel wrote them. A string field that was null when
     * written comes back as null.
     */
    protected MsgDetailVo(Parcel in) {
        this.mrid = in.readInt();
        this.uid = in.readInt();
        this.msgtype = in.readInt();
        this.content = in.readString();
        this.status = in.readInt();
        this.createdate = in.readString();
        this.eventdate = in.readString();
        this.event = in.readInt();
        this.complete = in.readInt();
        this.eventstep = in.readInt();
        this.diccode = in.readString();
        this.eventid = in.readInt();
        this.jumpType = in.readInt();
    }

    public static final Parcelable.Creator<MsgDetailVo> CREATOR = new Parcelable.Creator<MsgDetailVo>() {
        @Override
        public MsgDetailVo createFromParcel(Parcel source) {
            return new MsgDetailVo(source);
        }

        @Override
        public MsgDetailVo[] newArray(int size) {
            return new MsgDetailVo[size];
        }
    };
}

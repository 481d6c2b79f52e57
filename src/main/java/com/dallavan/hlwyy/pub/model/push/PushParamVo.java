/*
 * Carries the parameters of a video meeting push: a doctor, a patient, the meeting id, number and
 * token, and an int type. PushReceiver fills it from the push's JSON by field name, and the
 * Parcelable support lets the same object travel between components.
 */
package com.dallavan.hlwyy.pub.model.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushParamVo implements Parcelable {
    public PushDocVo doc;
    public PushPatientVo patient;
    public String meetingId;
    public String meetingNum;
    public String token;
    /**
     * PushReceiver starts a video invite only when this is 1 or 5; any other value is ignored
     * there.
     */
    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel is positional, so the constructor below must read these six fields in the
        // same order and with the same types; reordering one side alone would shift every later
        // field.
        dest.writeParcelable(this.doc, flags);
        dest.writeParcelable(this.patient, flags);
        dest.writeString(this.meetingId);
        dest.writeString(this.meetingNum);
        dest.writeString(this.token);
        dest.writeInt(this.type);
    }

    public PushParamVo() {
    }

    protected PushParamVo(Parcel in) {
        // Each nested object is read with its own class's loader so its CREATOR can be found.
        this.doc = in.readParcelable(PushDocVo.class.getClassLoader());
        this.patient = in.readParcelable(PushPatientVo.class.getClassLoader());
        this.meetingId = in.readString();
        this.meetingNum = in.readString();
        this.token = in.readString();
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<PushParamVo> CREATOR = new Parcelable.Creator<PushParamVo>() {
        @Override
        public PushParamVo createFromParcel(Parcel source) {
            return new PushParamVo(source);
        }

        @Override
        public PushParamVo[] newArray(int size) {
            return new PushParamVo[size];
        }
    };
}

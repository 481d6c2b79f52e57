/*
 * Names the patient in a video meeting push by an int user id and a display name, and flattens to
 * and from a Parcel so it can be nested inside PushParamVo.
 */
package com.dallavan.hlwyy.pub.model.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushPatientVo implements Parcelable {
    public int userId;
    public String displayName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as int then string; the Parcel constructor reads back in this same order, and
        // the two must change together.
        dest.writeInt(this.userId);
        dest.writeString(this.displayName);
    }

    public PushPatientVo() {
    }

    protected PushPatientVo(Parcel in) {
        this.userId = in.readInt();
        this.displayName = in.readString();
    }

    public static final Parcelable.Creator<PushPatientVo> CREATOR = new Parcelable.Creator<PushPatientVo>() {
        @Override
        public PushPatientVo createFromParcel(Parcel source) {
            return new PushPatientVo(source);
        }

        @Override
        public PushPatientVo[] newArray(int size) {
            return new PushPatientVo[size];
        }
    };
}

/*
 * Data object that ExtMsgVo parses from details when contentType is 3; it parcels its four strings
 * in one fixed order.
 */
package com.dallavan.chat.model.ext;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtChufangVo  implements Parcelable {
    public String recipeId;
    public String patientName;
    public String createDateTime;
    public String overdueDateTime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.recipeId);
        dest.writeString(this.patientName);
        dest.writeString(this.createDateTime);
        dest.writeString(this.overdueDateTime);
    }

    /**
     * Public no-argument constructor for creation without a Parcel, as in the fastjson parsing
     * done by ExtMsgVo.
     */
    public ExtChufangVo() {
    }

    protected ExtChufangVo(Parcel in) {
        this.recipeId = in.readString();
        this.patientName = in.readString();
        this.createDateTime = in.readString();
        this.overdueDateTime = in.readString();
    }

    /**
     * Android finds this by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ExtChufangVo> CREATOR = new Parcelable.Creator<ExtChufangVo>() {
        @Override
        public ExtChufangVo createFromParcel(Parcel source) {
            return new ExtChufangVo(source);
        }

        @Override
        public ExtChufangVo[] newArray(int size) {
            return new ExtChufangVo[size];
        }
    };
}

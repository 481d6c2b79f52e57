/*
 * Is the top-level push message: title, content, an int type, an extra string and an image string.
 * PushReceiver parses it from the push's JSON, then reads extra as a second JSON document whose
 * shape depends on how the push arrived.
 */
package com.dallavan.hlwyy.pub.model.push;

import android.os.Parcel;
import android.os.Parcelable;

public class PushVo implements Parcelable {
    public String title;
    public String content;
    public int type;
    /**
     * For a type 2 message this holds a PushParamVo as JSON; for an opened notification it holds a
     * JSON object with an int jumpType.
     */
    public String extra;
    public String image;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here and in the Parcel constructor must match exactly, since a Parcel stores
        // values by position and not by name.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeString(this.extra);
        dest.writeString(this.image);
    }

    public PushVo() {
    }

    protected PushVo(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        this.extra = in.readString();
        this.image = in.readString();
    }

    public static final Parcelable.Creator<PushVo> CREATOR = new Parcelable.Creator<PushVo>() {
        @Override
        public PushVo createFromParcel(Parcel source) {
            return new PushVo(source);
        }

        @Override
        public PushVo[] newArray(int size) {
            return new PushVo[size];
        }
    };
}

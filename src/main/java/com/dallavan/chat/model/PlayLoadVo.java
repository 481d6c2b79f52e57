/*
 * Holds the bodies and raw ext JSON string of one message and parcels them in a fixed order, so
 * MessageVo can nest it with writeParcelable.
 */
package com.dallavan.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PlayLoadVo implements Parcelable {
    public List<BodyVo> bodies;//消息体
    public String ext;//扩展信息字段
    public String from;//发送方
    public String to;//接收方

    public PlayLoadVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Bodies go first as a typed list; a null list is written as null, and the reader rebuilds
        // the list with BodyVo.CREATOR.
        dest.writeTypedList(this.bodies);
        dest.writeString(this.ext);
        dest.writeString(this.from);
        dest.writeString(this.to);
    }

    /**
     * Reads bodies, ext, from and to in the same order writeToParcel wrote them.
     */
    protected PlayLoadVo(Parcel in) {
        this.bodies = in.createTypedArrayList(BodyVo.CREATOR);
        this.ext = in.readString();
        this.from = in.readString();
        this.to = in.readString();
    }

    public static final Parcelable.Creator<PlayLoadVo> CREATOR = new Parcelable.Creator<PlayLoadVo>() {
        @Override
        public PlayLoadVo createFromParcel(Parcel source) {
            return new PlayLoadVo(source);
        }

        @Override
        public PlayLoadVo[] newArray(int size) {
            return new PlayLoadVo[size];
        }
    };
}

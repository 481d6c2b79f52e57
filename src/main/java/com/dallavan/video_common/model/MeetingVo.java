/*
 * Carries the data needed to join a video meeting between Android components by flattening it into
 * a Parcel. writeToParcel writes nine strings and then the int uid, and the protected Parcel
 * constructor reads them back in the same order. CREATOR is the entry point the framework uses to
 * rebuild instances and arrays from a Parcel. Any field added to one side must be added at the
 * same position on the other, or later fields are read into the wrong members.
 */
package com.dallavan.video_common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingVo implements Parcelable {
    public  String apiKey;
    public String apiSecret;
    public String meetingId;
    public String meetingNum;
    public String token;
    /**
     * 显示名称
     */
    public String displayName;
    /**
     * 会议密码
     */
    public String meetingPwd;
    /**
     * 发起问诊医生名称
     */
    public String docName;
    /**
     * 发起问诊医生头像
     */
    public String docHeaderUrl;

    public int uid;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads values back purely by
        // position.
        dest.writeString(this.apiKey);
        dest.writeString(this.apiSecret);
        dest.writeString(this.meetingId);
        dest.writeString(this.meetingNum);
        dest.writeString(this.token);
        dest.writeString(this.displayName);
        dest.writeString(this.meetingPwd);
        dest.writeString(this.docName);
        dest.writeString(this.docHeaderUrl);
        dest.writeInt(this.uid);
    }

    public MeetingVo() {
    }

    /**
     * Mirrors writeToParcel field for field; reordering either side shifts every later value.
     */
    protected MeetingVo(Parcel in) {
        this.apiKey = in.readString();
        this.apiSecret = in.readString();
        this.meetingId = in.readString();
        this.meetingNum = in.readString();
        this.token = in.readString();
        this.displayName = in.readString();
        this.meetingPwd = in.readString();
        this.docName = in.readString();
        this.docHeaderUrl = in.readString();
        this.uid = in.readInt();
    }

    /**
     * Parcelable requires this public static field for rebuilding from a Parcel; newArray only
     * allocates an empty array.
     */
    public static final Parcelable.Creator<MeetingVo> CREATOR = new Parcelable.Creator<MeetingVo>() {
        @Override
        public MeetingVo createFromParcel(Parcel source) {
            return new MeetingVo(source);
        }

        @Override
        public MeetingVo[] newArray(int size) {
            return new MeetingVo[size];
        }
    };
}

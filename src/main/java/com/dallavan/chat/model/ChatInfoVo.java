/*
 * Holds a consultation's id, status code, creation time and three countdowns in seconds, and
 * parcels them in a fixed order. Status is a string code: the predicate methods group codes into
 * not started, in progress and ended, and getconsultStatus maps a code to display text. Codes are
 * compared with "code".equals, so a null status makes every predicate return false.
 */
package com.dallavan.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatInfoVo implements Parcelable {
    public int payRemainingSeconds;//待支付剩余秒数
    public int acceptRemainingSeconds;//待接诊剩余秒数
    public int endRemainingSeconds;//进行中到结束剩余秒数
    public String createTime;
    public String consultId;
    public String consultStatus;

    /**
     * Only code "21" counts as not started.
     */
    public boolean isUnStart() {
        return "21".equals(consultStatus);
    }


    /**
     * Codes "22", "23" and "24" all count as in progress.
     */
    public boolean isInProgress() {
        return "22".equals(consultStatus) || "23".equals(consultStatus) || "24".equals(consultStatus);
    }

    /**
     * 已经结束
     */
    public boolean isEnd() {
        // Codes "11" through "15" count as ended; "10" falls into none of the three groups.
        return "11".equals(consultStatus) || "12".equals(consultStatus) ||
                "13".equals(consultStatus) || "14".equals(consultStatus) ||
                "15".equals(consultStatus);
    }

    /**
     * consultStatus must be non-null here, since a switch on a null String throws
     * NullPointerException, unlike the equals checks above. Only "15" yields a label, the
     * doctor-declined text; every other code, listed or not, gets the same value as the trailing
     * return.
     */
    public  String getconsultStatus(){
        switch (consultStatus) {
            case "10":
                return "";

            case "11":
                return "";

            case "12":
                return "";

            case "13":
                return "";

            case "14":
                return "";

            case "15":
                return "医生拒绝接诊";

            case "21":
                return "";

            case "22":
            case "23":
            case "24":
                return "";
        }
        return "";

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.payRemainingSeconds);
        dest.writeInt(this.acceptRemainingSeconds);
        dest.writeInt(this.endRemainingSeconds);
        dest.writeString(this.createTime);
        dest.writeString(this.consultId);
        dest.writeString(this.consultStatus);
    }

    public ChatInfoVo() {
    }

    /**
     * Field order matches writeToParcel: the three countdowns first, then the strings.
     */
    protected ChatInfoVo(Parcel in) {
        this.payRemainingSeconds = in.readInt();
        this.acceptRemainingSeconds = in.readInt();
        this.endRemainingSeconds = in.readInt();
        this.createTime = in.readString();
        this.consultId = in.readString();
        this.consultStatus = in.readString();
    }

    public static final Parcelable.Creator<ChatInfoVo> CREATOR = new Parcelable.Creator<ChatInfoVo>() {
        @Override
        public ChatInfoVo createFromParcel(Parcel source) {
            return new ChatInfoVo(source);
        }

        @Override
        public ChatInfoVo[] newArray(int size) {
            return new ChatInfoVo[size];
        }
    };
}

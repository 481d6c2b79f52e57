/*
 * Holds one video call record with a status code, status text, id and end time, and can be written
 * to and read from a Parcel. CloudQueueVo keeps a list of these and shows the first one's end time
 * and status text.
 */
package com.dallavan.queue.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoRecordVo implements Parcelable {
    public int statusCode;
    public String status;
    public int id;
    public String endTime;

    public VideoRecordVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads these back in the same order and types: int, string, int, string.
        dest.writeInt(this.statusCode);
        dest.writeString(this.status);
        dest.writeInt(this.id);
        dest.writeString(this.endTime);
    }

    protected VideoRecordVo(Parcel in) {
        this.statusCode = in.readInt();
        this.status = in.readString();
        this.id = in.readInt();
        this.endTime = in.readString();
    }

    public static final Creator<VideoRecordVo> CREATOR = new Creator<VideoRecordVo>() {
        @Override
        public VideoRecordVo createFromParcel(Parcel source) {
            return new VideoRecordVo(source);
        }

        @Override
        public VideoRecordVo[] newArray(int size) {
            return new VideoRecordVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

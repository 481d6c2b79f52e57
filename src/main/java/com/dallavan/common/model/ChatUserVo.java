/*
 * Chat user record with numeric ids, name fields, type, avatar, an activated flag and several long
 * timestamps. It is passed between components as a Parcelable whose reader and writer handle the
 * twelve fields in one fixed order.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatUserVo  implements Parcelable {

    public int id;
    public int userId;
    public String userName;
    public String password;
    public String nickName;
    public String type;
    public long gmtModified;
    public long gmtCreate;
    public boolean activated;
    public String avatar;
    public long created;
    public long modified;

    public ChatUserVo() {
    }

    /**
     * The sequence of ints, strings, longs and the byte must match writeToParcel exactly, because
     * Parcel stores values by position, not by name.
     */
    protected ChatUserVo(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.userName = in.readString();
        this.password = in.readString();
        this.nickName = in.readString();
        this.type = in.readString();
        this.gmtModified = in.readLong();
        this.gmtCreate = in.readLong();
        // activated is stored as a byte written as 1 or 0, and any nonzero value reads back as
        // true.
        this.activated = in.readByte() != 0;
        this.avatar = in.readString();
        this.created = in.readLong();
        this.modified = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeString(this.userName);
        dest.writeString(this.password);
        dest.writeString(this.nickName);
        dest.writeString(this.type);
        dest.writeLong(this.gmtModified);
        dest.writeLong(this.gmtCreate);
        dest.writeByte(this.activated ? (byte) 1 : (byte) 0);
        dest.writeString(this.avatar);
        dest.writeLong(this.created);
        dest.writeLong(this.modified);
    }

    public static final Creator<ChatUserVo> CREATOR = new Creator<ChatUserVo>() {
        @Override
        public ChatUserVo createFromParcel(Parcel source) {
            return new ChatUserVo(source);
        }

        @Override
        public ChatUserVo[] newArray(int size) {
            return new ChatUserVo[size];
        }
    };
}

/*
 * Parcelable holder for a chat group's id, name, ownership, size limit, timestamps and membership
 * flags. Fields are written and read back in one fixed order, and the three booleans are packed as
 * single bytes because the writer stores them as bytes.
 */
package com.dallavan.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatGroupVo implements Parcelable {

    public int id;
    public String groupId;
    public String groupName;
    public String description;
    public int maxUsers;
    public String owner;
    /**
     * Creation time is held as a long while modification time is a String, so the two are
     * parcelled with different calls.
     */
    public long gmtCreate;
    public String gmtModified;
    public boolean overt;
    public boolean allowinvites;
    public boolean membersOnly;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.groupId);
        dest.writeString(this.groupName);
        dest.writeString(this.description);
        dest.writeInt(this.maxUsers);
        dest.writeString(this.owner);
        dest.writeLong(this.gmtCreate);
        dest.writeString(this.gmtModified);
        // Booleans become byte 1 or 0 here; the constructor treats any non-zero byte as true.
        dest.writeByte(this.overt ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowinvites ? (byte) 1 : (byte) 0);
        dest.writeByte(this.membersOnly ? (byte) 1 : (byte) 0);
    }

    public ChatGroupVo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any reordering would shift every
     * later value.
     */
    protected ChatGroupVo(Parcel in) {
        this.id = in.readInt();
        this.groupId = in.readString();
        this.groupName = in.readString();
        this.description = in.readString();
        this.maxUsers = in.readInt();
        this.owner = in.readString();
        this.gmtCreate = in.readLong();
        this.gmtModified = in.readString();
        this.overt = in.readByte() != 0;
        this.allowinvites = in.readByte() != 0;
        this.membersOnly = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ChatGroupVo> CREATOR = new Parcelable.Creator<ChatGroupVo>() {
        @Override
        public ChatGroupVo createFromParcel(Parcel source) {
            return new ChatGroupVo(source);
        }

        @Override
        public ChatGroupVo[] newArray(int size) {
            return new ChatGroupVo[size];
        }
    };
}

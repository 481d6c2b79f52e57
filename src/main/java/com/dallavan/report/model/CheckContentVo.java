/*
 * Moves one check-report line between Android components by writing its two strings into a Parcel
 * and reading them back in the same order.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One content line of a check report (item name and what was found), carried as a Parcelable inside CheckVo.
 */
public class CheckContentVo implements Parcelable {
    public String itemName;
    public String itemContent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, or name and content
        // swap on arrival.
        dest.writeString(this.itemName);
        dest.writeString(this.itemContent);
    }

    public CheckContentVo() {
    }

    /**
     * Rebuilds an instance from a Parcel, reading fields in the order writeToParcel wrote them.
     */
    protected CheckContentVo(Parcel in) {
        this.itemName = in.readString();
        this.itemContent = in.readString();
    }

    /**
     * Android locates this public static field by the name CREATOR to recreate instances, so the
     * name must stay as it is.
     */
    public static final Parcelable.Creator<CheckContentVo> CREATOR = new Parcelable.Creator<CheckContentVo>() {
        @Override
        public CheckContentVo createFromParcel(Parcel source) {
            return new CheckContentVo(source);
        }

        @Override
        public CheckContentVo[] newArray(int size) {
            return new CheckContentVo[size];
        }
    };
}

/*
 * Holds an id, a title and a score, and passes them between Android components as a Parcelable.
 * The Parcel constructor reads the fields in the order writeToParcel writes them.
 */
package com.dallavan.evaluate.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParamVo implements Parcelable {
    public int id;
    public String title;
    public double score;

    public ParamVo() {
    }

    /**
     * The order is int, string, double, matching writeToParcel; reading in any other order would
     * misread each field.
     */
    protected ParamVo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        score = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeDouble(score);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParamVo> CREATOR = new Creator<ParamVo>() {
        @Override
        public ParamVo createFromParcel(Parcel in) {
            return new ParamVo(in);
        }

        @Override
        public ParamVo[] newArray(int size) {
            return new ParamVo[size];
        }
    };
}

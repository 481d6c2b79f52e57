/*
 * Describes one evaluation label by its count, id and title, plus a selection flag used for
 * display. It can travel through a Parcel, with the constructor reading fields in the order
 * writeToParcel writes them.
 */
package com.dallavan.evaluate.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评价标签
 */
public class EvaluateLabVo implements Parcelable {


    public int count; //评论数
    public int id; //参数id
    public String title; //参数名称

    public boolean isSelected; //是否选中

    /**
     * Joins the title and count for display; for example, title "A" with count 3 gives "A(3)", and
     * a null title shows as "null(3)".
     */
    public String getTitleCount() {
        return title + "(" + count + ")";
    }

    public EvaluateLabVo() {
    }

    protected EvaluateLabVo(Parcel in) {
        count = in.readInt();
        id = in.readInt();
        title = in.readString();
        // The flag travels as a single byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isSelected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EvaluateLabVo> CREATOR = new Creator<EvaluateLabVo>() {
        @Override
        public EvaluateLabVo createFromParcel(Parcel in) {
            return new EvaluateLabVo(in);
        }

        @Override
        public EvaluateLabVo[] newArray(int size) {
            return new EvaluateLabVo[size];
        }
    };
}

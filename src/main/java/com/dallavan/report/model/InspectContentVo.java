/*
 * Holds one inspection result row and formats its value for display, coloring it and adding a high
 * or low arrow according to abnormal. It is Parcelable, with fields written and read in one
 * matching order, so lists of rows can travel inside InspectVo.
 */
package com.dallavan.report.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;

import com.dallavan.common.log.PriceFormatter;
import com.dallavan.report.R;

public class InspectContentVo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    public String result;
    public String refRange;
    public String itemName;
    /**
     * 0 is normal, 1 high and 2 low, as handled in getResult; any other value gets plain text.
     */
    public int abnormal;
    public String itemUnit;

    /**
     * 获取结果颜色
     */
    public SpannableStringBuilder getResult(Context context) {
        // Value and unit are joined with no space: result "5.6" with unit "mmol/L" gives
        // "5.6mmol/L", and abnormal 1 turns it into "5.6mmol/L ↑" in red.
        String content = this.result + itemUnit;
        switch (abnormal) {
            case 0://正常

                // The color range runs from 0 to content.length(), so for high and low it also
                // covers the appended arrow.
                return PriceFormatter.colorize(content, 0, content.length(), ContextCompat.getColor(context, R.color.text_primary));
            case 1://偏高
                content += " ↑";
                return PriceFormatter.colorize(content, 0, content.length(), ContextCompat.getColor(context, R.color.red));
            case 2://偏低
                content += " ↓";
                return PriceFormatter.colorize(content, 0, content.length(), ContextCompat.getColor(context, R.color.red));
            default:
                // Unrecognised abnormal codes return the text uncolored and without an arrow.
                return new SpannableStringBuilder(content);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.result);
        dest.writeString(this.refRange);
        dest.writeString(this.itemName);
        dest.writeInt(this.abnormal);
        dest.writeString(this.itemUnit);
    }

    public InspectContentVo() {
    }

    /**
     * Must read in writeToParcel's order; abnormal is an int between strings, so reading out of
     * step corrupts the rest.
     */
    protected InspectContentVo(Parcel in) {
        this.result = in.readString();
        this.refRange = in.readString();
        this.itemName = in.readString();
        this.abnormal = in.readInt();
        this.itemUnit = in.readString();
    }

    public static final Parcelable.Creator<InspectContentVo> CREATOR = new Parcelable.Creator<InspectContentVo>() {
        @Override
        public InspectContentVo createFromParcel(Parcel source) {
            return new InspectContentVo(source);
        }

        @Override
        public InspectContentVo[] newArray(int size) {
            return new InspectContentVo[size];
        }
    };
}

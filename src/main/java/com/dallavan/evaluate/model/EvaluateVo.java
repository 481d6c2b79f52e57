/*
 * Holds one posted evaluation: patient name, score, content, time and labels. It is carried across
 * a Parcel, and the constructor must read the five fields in the order writeToParcel writes them.
 * Labels are rebuilt through EvaluateLabVo.CREATOR.
 */
package com.dallavan.evaluate.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 评价
 */
public class EvaluateVo implements Parcelable {

    public String patientName; //患者名字
    public double score; //分数
    public String content; //内容
    public String evaluateTime; //评价时间
    public List<EvaluateLabVo> labelList; //标签

    public EvaluateVo() {
    }

    /**
     * Strings come back as written, so a null name, content or time stays null; a null label list
     * also returns as null.
     */
    protected EvaluateVo(Parcel in) {
        patientName = in.readString();
        score = in.readDouble();
        content = in.readString();
        evaluateTime = in.readString();
        labelList = in.createTypedArrayList(EvaluateLabVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientName);
        dest.writeDouble(score);
        dest.writeString(content);
        dest.writeString(evaluateTime);
        dest.writeTypedList(labelList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EvaluateVo> CREATOR = new Creator<EvaluateVo>() {
        @Override
        public EvaluateVo createFromParcel(Parcel in) {
            return new EvaluateVo(in);
        }

        @Override
        public EvaluateVo[] newArray(int size) {
            return new EvaluateVo[size];
        }
    };
}

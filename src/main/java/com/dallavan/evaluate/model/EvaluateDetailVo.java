/*
 * Holds one evaluation's details and passes them between Android components as a Parcelable. The
 * protected Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 * The label and score lists are nested in the Parcel and rebuilt through the CREATOR of
 * EvaluateLabVo and EvaluateScoreVo.
 */
package com.dallavan.evaluate.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 评价详情
 */
public class EvaluateDetailVo implements Parcelable {

    public int isEvaluable; //是否可被评价  1可评价 0不可评价
    public String evaluateTime; //评价时间
    public String content;//评价内容
    public int status;//状态
    public double averageScore;//分数
    public List<EvaluateLabVo> labelList; //标签
    public List<EvaluateScoreVo> scoreList; //评分事项

    /**
     * Only the value 1 counts as evaluable; 0 or any other number reads as not evaluable.
     */
    public boolean evaluable() {
        return isEvaluable == 1;
    }

    public EvaluateDetailVo() {
    }

    /**
     * The read order must match writeToParcel one for one, because a Parcel has no field names;
     * swapping two reads would misread that field and every field after it.
     */
    protected EvaluateDetailVo(Parcel in) {
        isEvaluable = in.readInt();
        evaluateTime = in.readString();
        content = in.readString();
        status = in.readInt();
        averageScore = in.readDouble();
        // A null list written by writeTypedList comes back as null from createTypedArrayList, so a
        // missing list stays missing after the round trip.
        labelList = in.createTypedArrayList(EvaluateLabVo.CREATOR);
        scoreList = in.createTypedArrayList(EvaluateScoreVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isEvaluable);
        dest.writeString(evaluateTime);
        dest.writeString(content);
        dest.writeInt(status);
        dest.writeDouble(averageScore);
        dest.writeTypedList(labelList);
        dest.writeTypedList(scoreList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EvaluateDetailVo> CREATOR = new Creator<EvaluateDetailVo>() {
        @Override
        public EvaluateDetailVo createFromParcel(Parcel in) {
            return new EvaluateDetailVo(in);
        }

        @Override
        public EvaluateDetailVo[] newArray(int size) {
            return new EvaluateDetailVo[size];
        }
    };
}

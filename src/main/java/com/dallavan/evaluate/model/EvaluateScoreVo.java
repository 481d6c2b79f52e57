/*
 * Carries one scoring item (id, title, score and an int flag) and writes it to a Parcel. This lets
 * it sit inside the scoreList of EvaluateDetailVo and EvaluateTemplateVo, which rebuild it through
 * CREATOR.
 */
package com.dallavan.evaluate.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评分事项
 */
public class EvaluateScoreVo implements Parcelable {
    public int id; //参数id
    public String title; //参数名称
    public double score;
    public int isRelationDoc; //是否是医生相关

    public EvaluateScoreVo() {
    }

    /**
     * Reads id, title, score and isRelationDoc in the same order writeToParcel writes them;
     * changing one side without the other corrupts every field that follows.
     */
    protected EvaluateScoreVo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        score = in.readDouble();
        isRelationDoc = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeDouble(score);
        dest.writeInt(isRelationDoc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EvaluateScoreVo> CREATOR = new Creator<EvaluateScoreVo>() {
        @Override
        public EvaluateScoreVo createFromParcel(Parcel in) {
            return new EvaluateScoreVo(in);
        }

        @Override
        public EvaluateScoreVo[] newArray(int size) {
            return new EvaluateScoreVo[size];
        }
    };
}

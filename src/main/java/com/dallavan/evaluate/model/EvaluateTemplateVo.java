/*
 * Holds an evaluation template: four int switches for the whole service and for its content, label
 * and score parts, plus the label and score lists the template offers. Each switch has a boolean
 * accessor that treats only 1 as on. The class is Parcelable, with both lists nested through the
 * CREATORs of EvaluateLabVo and EvaluateScoreVo. EvaluateTemplateLoader parses it from JSON and
 * checks turnOnEvaluateService before opening the edit screen.
 */
package com.dallavan.evaluate.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 评价模板
 */
public class EvaluateTemplateVo implements Parcelable {
    public int isContentService; //是否开启内容服务 <br/>1开启 0 关闭
    public int isLabelService; //是否开启标签服务: <br/>1开启 0 关闭
    public int isScoreService; //是否开启评分服务: <br/>1开启 0 关闭
    public int isService; //是否开启评价服务:  <br/>1开启 0 关闭
    public List<EvaluateLabVo> labelList; //标签
    public List<EvaluateScoreVo> scoreList; //评分事项

    /**
     * Only 1 counts as on; 0, the int default of an unset field, or any other number means off.
     */
    public boolean turnOnEvaluateService() {
        return isService == 1;
    }

    public boolean openContentService() {
        return isContentService == 1;
    }

    public boolean openLabelService() {
        return isLabelService == 1;
    }

    public boolean openScoreService() {
        return isScoreService == 1;
    }

    public EvaluateTemplateVo() {
    }

    /**
     * Reads the four switches and then the two lists, in writeToParcel's order; a null list
     * written there comes back as null.
     */
    protected EvaluateTemplateVo(Parcel in) {
        isContentService = in.readInt();
        isLabelService = in.readInt();
        isScoreService = in.readInt();
        isService = in.readInt();
        labelList = in.createTypedArrayList(EvaluateLabVo.CREATOR);
        scoreList = in.createTypedArrayList(EvaluateScoreVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isContentService);
        dest.writeInt(isLabelService);
        dest.writeInt(isScoreService);
        dest.writeInt(isService);
        dest.writeTypedList(labelList);
        dest.writeTypedList(scoreList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EvaluateTemplateVo> CREATOR = new Creator<EvaluateTemplateVo>() {
        @Override
        public EvaluateTemplateVo createFromParcel(Parcel in) {
            return new EvaluateTemplateVo(in);
        }

        @Override
        public EvaluateTemplateVo[] newArray(int size) {
            return new EvaluateTemplateVo[size];
        }
    };
}

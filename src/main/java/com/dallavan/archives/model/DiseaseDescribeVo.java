/*
 * Carries a disease name, description, date and a list of image addresses, and moves them through
 * an Android Parcel. writeToParcel writes the three strings and then the list, and the Parcel
 * constructor reached through CREATOR reads them back in the same sequence.
 */
package com.dallavan.archives.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DiseaseDescribeVo implements Parcelable {
    //所患疾病名称
    public String diseaseName;
    //所患疾病描述
    public String diseaseDescribe;
    //就诊日期
    public String commitDate;
    //就诊时的相关图片
    public List<String> urlArr;

    public DiseaseDescribeVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.diseaseName);
        dest.writeString(this.diseaseDescribe);
        dest.writeString(this.commitDate);
        // The list is written after the three strings, so the constructor must read it last,
        // pairing writeStringList with createStringArrayList.
        dest.writeStringList(this.urlArr);
    }

    protected DiseaseDescribeVo(Parcel in) {
        this.diseaseName = in.readString();
        this.diseaseDescribe = in.readString();
        this.commitDate = in.readString();
        this.urlArr = in.createStringArrayList();
    }

    public static final Parcelable.Creator<DiseaseDescribeVo> CREATOR = new Parcelable.Creator<DiseaseDescribeVo>() {
        @Override
        public DiseaseDescribeVo createFromParcel(Parcel source) {
            return new DiseaseDescribeVo(source);
        }

        @Override
        public DiseaseDescribeVo[] newArray(int size) {
            return new DiseaseDescribeVo[size];
        }
    };
}

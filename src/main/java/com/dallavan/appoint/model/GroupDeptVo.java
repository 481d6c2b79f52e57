/*
 * A department group, with code, name, summary and address plus its child departments, passed
 * between screens as a Parcelable. The children are written with writeList and read back with
 * readList using DeptVo's class loader. The other fields follow the same order in writeToParcel
 * and the Parcel constructor.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.common.model.DeptVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室分组
 */
public class GroupDeptVo implements Parcelable {

    public String departmentCode;
    public String departmentName;
    public String departmentSummary;
    public String deptAddress;

    public List<DeptVo> child;

    public int isLeaf;
    public int recordStatus;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.departmentSummary);
        dest.writeString(this.deptAddress);
        // writeList stores each child with a per-element type marker, which is why reading needs a
        // class loader that can find DeptVo.
        dest.writeList(this.child);
        dest.writeInt(this.isLeaf);
        dest.writeInt(this.recordStatus);
    }

    public GroupDeptVo() {
    }

    protected GroupDeptVo(Parcel in) {
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.departmentSummary = in.readString();
        this.deptAddress = in.readString();
        // A fresh list is created before reading, so after unparcelling child is never null; a
        // null list that was written comes back as an empty list.
        this.child = new ArrayList<>();
        // DeptVo's class loader is passed so the Parcelable children can be rebuilt.
        in.readList(this.child, DeptVo.class.getClassLoader());
        this.isLeaf = in.readInt();
        this.recordStatus = in.readInt();
    }

    public static final Parcelable.Creator<GroupDeptVo> CREATOR = new Parcelable.Creator<GroupDeptVo>() {
        @Override
        public GroupDeptVo createFromParcel(Parcel source) {
            return new GroupDeptVo(source);
        }

        @Override
        public GroupDeptVo[] newArray(int size) {
            return new GroupDeptVo[size];
        }
    };
}

/*
 * Holds a FamilyVo, a HisCardVo and an isParent flag as one Parcelable item. Both objects are
 * written together with their class names, so either may be null and still round-trip.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;

public class FamilyAdapterVo implements Parcelable {

    public FamilyVo paerntVo;
    public HisCardVo childVo;
    public boolean isParent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.paerntVo, flags);
        dest.writeParcelable(this.childVo, flags);
        // The boolean is stored as a byte, and the reader treats any non-zero byte as true.
        dest.writeByte(this.isParent ? (byte) 1 : (byte) 0);
    }

    public FamilyAdapterVo() {
    }

    protected FamilyAdapterVo(Parcel in) {
        // Each nested object needs its own class's loader here so it can be recreated when the
        // parcel is read in another component.
        this.paerntVo = in.readParcelable(FamilyVo.class.getClassLoader());
        this.childVo = in.readParcelable(HisCardVo.class.getClassLoader());
        this.isParent = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FamilyAdapterVo> CREATOR = new Parcelable.Creator<FamilyAdapterVo>() {
        @Override
        public FamilyAdapterVo createFromParcel(Parcel source) {
            return new FamilyAdapterVo(source);
        }

        @Override
        public FamilyAdapterVo[] newArray(int size) {
            return new FamilyAdapterVo[size];
        }
    };
}

/*
 * Bundles navigation parameters between screens, including an optional BaseCardVo, and parcels
 * them in one fixed order shared by writeToParcel and the Parcel constructor.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description：界面传递的参数
 */
public class ParamVo implements Parcelable {
    public String routerPath;
    public String url;
    public boolean isCloud;
    public String title;
    public int source;

    public BaseCardVo baseCardVo;

    public ParamVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.routerPath);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeInt(this.source);
        dest.writeByte(this.isCloud ? (byte) 1 : (byte) 0);
        // writeParcelable records the object's class along with its data and accepts null, so
        // baseCardVo may be absent; readParcelable then needs a class loader that can load
        // BaseCardVo.
        dest.writeParcelable(this.baseCardVo, flags);
    }

    protected ParamVo(Parcel in) {
        this.routerPath = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.source = in.readInt();
        this.isCloud = in.readByte() != 0;
        this.baseCardVo = in.readParcelable(BaseCardVo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ParamVo> CREATOR = new Parcelable.Creator<ParamVo>() {
        @Override
        public ParamVo createFromParcel(Parcel source) {
            return new ParamVo(source);
        }

        @Override
        public ParamVo[] newArray(int size) {
            return new ParamVo[size];
        }
    };
}

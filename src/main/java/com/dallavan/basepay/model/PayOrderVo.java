/*
 * Holds the order data returned by the third-party payment server and passes it between components
 * as a Parcelable; the Parcel constructor reads the five strings in the same order writeToParcel
 * writes them.
 */
package com.dallavan.basepay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description: 创建订单vo 即从第三方支付服务器返回的
 */

public class PayOrderVo implements Parcelable {
    public String encryptData;
    public String sign;
    //订单号 商户ID
    public String outTradeNo;
    public String developerId;
    //第三方支付链接
    public String appPayUrl;

    public PayOrderVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.encryptData);
        dest.writeString(this.sign);
        dest.writeString(this.outTradeNo);
        dest.writeString(this.developerId);
        dest.writeString(this.appPayUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order encryptData, sign, outTradeNo, developerId, appPayUrl; changing
     * writeToParcel without changing this order would shift values into the wrong fields.
     */
    protected PayOrderVo(Parcel in) {
        this.encryptData = in.readString();
        this.sign = in.readString();
        this.outTradeNo = in.readString();
        this.developerId = in.readString();
        this.appPayUrl = in.readString();
    }

    public static final Creator<PayOrderVo> CREATOR = new Creator<PayOrderVo>() {
        @Override
        public PayOrderVo createFromParcel(Parcel source) {
            return new PayOrderVo(source);
        }

        @Override
        public PayOrderVo[] newArray(int size) {
            return new PayOrderVo[size];
        }
    };
}

/*
 * Shipment details for an order: carrier, tracking number, status, both parties' contacts and a
 * list of route steps. The scalar fields go into a Parcel first and the route list goes last as a
 * typed list.
 */
package com.dallavan.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 物流信息
 */
public class ExpressVo implements Parcelable {
        /*
        expressCompany 快递公司
postOrder     快递单号
officialTelephone 快递公司电话
expressStatusCode 快递单号状态码
expressStatusName 快递单号状态
address    地址
consigneeName 收货人姓名
consigneePhone 收货人电话
consignorName 发货人姓名
consignorPhone 发货人电话
consignorAddress 发货人地址
expressRouteList  路由列表
        */

    public String expressCompany;
    /**
     * Tracking number of the shipment.
     */
    public String postOrder;
    public String officialTelephone;
    /**
     * Status code and its display name come together from the server; nothing here maps one to the
     * other.
     */
    public String expressStatusCode;
    public String expressStatusName;
    public String address;
    public String consigneeName;
    public String consigneePhone;
    public String consignorName;
    public String consignorPhone;
    public String consignorAddress;
    /**
     * Items are ExpressRouteVo and are parcelled through its CREATOR.
     */
    public List<ExpressRouteVo> expressRouteList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The scalar fields are written in declaration order; the constructor reads them back in
        // the same sequence.
        dest.writeString(this.expressCompany);
        dest.writeString(this.postOrder);
        dest.writeString(this.officialTelephone);
        dest.writeString(this.expressStatusCode);
        dest.writeString(this.expressStatusName);
        dest.writeString(this.address);
        dest.writeString(this.consigneeName);
        dest.writeString(this.consigneePhone);
        dest.writeString(this.consignorName);
        dest.writeString(this.consignorPhone);
        dest.writeString(this.consignorAddress);
        // writeTypedList records a null list as a marker, and createTypedArrayList returns null
        // for it, so a missing route list stays null after unparcelling.
        dest.writeTypedList(this.expressRouteList);
    }

    public ExpressVo() {
    }

    protected ExpressVo(Parcel in) {
        this.expressCompany = in.readString();
        this.postOrder = in.readString();
        this.officialTelephone = in.readString();
        this.expressStatusCode = in.readString();
        this.expressStatusName = in.readString();
        this.address = in.readString();
        this.consigneeName = in.readString();
        this.consigneePhone = in.readString();
        this.consignorName = in.readString();
        this.consignorPhone = in.readString();
        this.consignorAddress = in.readString();
        // The list must be read last to match its position in writeToParcel.
        this.expressRouteList = in.createTypedArrayList(ExpressRouteVo.CREATOR);
    }

    public static final Parcelable.Creator<ExpressVo> CREATOR = new Parcelable.Creator<ExpressVo>() {
        @Override
        public ExpressVo createFromParcel(Parcel source) {
            return new ExpressVo(source);
        }

        @Override
        public ExpressVo[] newArray(int size) {
            return new ExpressVo[size];
        }
    };
}

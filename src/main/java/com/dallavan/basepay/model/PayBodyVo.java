/*
 * Holds the request parameters for a payment and carries them between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR is what the framework calls to rebuild an instance from a Parcel.
 */
package com.dallavan.basepay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * description: 支付参数
 */

public class PayBodyVo implements Parcelable {

    /**
     * 检查/诊疗缴费busType=01
     * 挂号busType=02
     * 住院预交busType=03
     * 自助结账busType=04
     * 看诊预交busType=05
     * 预约挂号busType=06
     * 个人基础健康保险busType=07
     * 院内结算信息
     */
    public String busType;
    //患者编码
    public String patientCode;
    //住院病历号
    public String inHospitalRecordNumber;
    /**
     * 门诊/门急诊（默认）outpatientType=MZ
     * 住院outpatientType=ZY
     * 体检outpatientType=TJ
     */
    public String outpatientType;
    //门诊:门诊处方序号 多个用,隔开	cf28206、cf28207
    public List<String> identificationNumbers;
    //住院:住院通知序号	ZYTZ00200001
    public String paymentBudgetNumber;
    //第三方支付订单号
    public String invoiceNumber;
    //HIS订单号
    public String hisOrderNumber;

    /**
     * Written and read as a plain int, so an unset value travels as 0.
     */
    public int consultId;

    public PayBodyVo() {
    }

    /**
     * The read order must mirror writeToParcel field for field. Here hisOrderNumber comes before
     * invoiceNumber, which differs from the declaration order, so any new field must be added at
     * the same position in both methods.
     */
    protected PayBodyVo(Parcel in) {
        busType = in.readString();
        patientCode = in.readString();
        inHospitalRecordNumber = in.readString();
        outpatientType = in.readString();
        hisOrderNumber = in.readString();
        invoiceNumber = in.readString();
        // createStringArrayList pairs with writeStringList, so a null list written on one side
        // comes back as null.
        identificationNumbers = in.createStringArrayList();
        paymentBudgetNumber = in.readString();
        consultId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(busType);
        dest.writeString(patientCode);
        dest.writeString(inHospitalRecordNumber);
        dest.writeString(outpatientType);
        dest.writeString(hisOrderNumber);
        dest.writeString(invoiceNumber);
        dest.writeStringList(identificationNumbers);
        dest.writeString(paymentBudgetNumber);
        dest.writeInt(consultId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayBodyVo> CREATOR = new Creator<PayBodyVo>() {
        @Override
        public PayBodyVo createFromParcel(Parcel in) {
            return new PayBodyVo(in);
        }

        @Override
        public PayBodyVo[] newArray(int size) {
            return new PayBodyVo[size];
        }
    };
}

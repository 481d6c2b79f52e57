/*
 * An order with its cost items, plus visit details that getArchives copies into an ArchivesVo.
 * Statuses are derived from the items' executionStatus codes: "3" means not yet executed, "0"
 * waiting for pickup and "1" being delivered. takeWay chooses which count drives the delivery
 * label and colour. Fields are parcelled in a fixed order in which costList sits in the middle.
 */
package com.dallavan.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.archives.model.ArchivesVo;
import com.dallavan.order.R;

import java.util.List;

/**
 * 账单vo
 */
/*
invoiceNumber             账单流水号
costDate                  缴费日期
medicalDate               就诊日期
patientName               患者姓名
amount                    费用总金额
invoiceStatus             账单状态
pharmacyId                药房编码
pharmacyName              药房名
takeWay                   取药途径（0：到院自取 2:送药上门）
orderType                 订单类型
emergencyNumber           急诊号
barCode                   条码
mattersNeedingAttention   注意事项
remark 备注
costList         收费项目列表
*/
public class OrderVo implements Parcelable {
    /**
     * 账单流水号
     */
    public String invoiceNumber;
    /**
     * 缴费日期
     */
    public String costDate;
    /**
     * 费用总金额
     */
    public String amount;
    public String invoiceStatus;
    /**
     * 订单类型
     */
    public String orderType;
    public String hospitalCode;
    public String medicalDate;
    public String patientName;
    public String pharmacyId;
    public String pharmacyName;
    /**
     * 取药方式：0到院自取 2送药上门
     */
    public String takeWay;
    public String emergencyNumber;
    public String barCode;
    public String mattersNeedingAttention;
    public String remark;
    /**
     * May also hold a total row appended by the order list, whose null status is never counted by
     * the counters below.
     */
    public List<CostVo> costList;
    /**
     * 就诊记录：病案卡号、科室、医生、所患疾病、his实损单号
     */
    public String patientMedicalCardNumber, departmentName, doctorName, diagnosisName, hisOrderNumber;


    /**
     * The visit this order was made in, as the archive detail screen reads it to show the visit's reports.
     */
    public ArchivesVo getArchives() {
        // Builds a new object on each call; medicalDate becomes the record's diagnosisDate.
        ArchivesVo archives = new ArchivesVo();
        archives.emergencyNumber = emergencyNumber;
        archives.diagnosisDate = medicalDate;
        archives.patientMedicalCardNumber = patientMedicalCardNumber;
        archives.departmentName = departmentName;
        archives.doctorName = doctorName;
        archives.diagnosisName = diagnosisName;
        archives.hisOrderNumber = hisOrderNumber;
        return archives;
    }

    /**
     * 是否送货上门
     */
    public boolean isSendToHome() {
        // Only "2" means home delivery; any other value, null included, is treated as pickup at
        // the hospital.
        return "2".equals(takeWay);
    }

    public String getSendType() {
        if (isSendToHome()) {
            return "送药上门";
        } else {
            return "到院自取";
        }
    }


    /**
     * 待执行的项目数
     */
    public int getUnExecutedNumber() {
        // Counts items in status "3"; for example statuses 3, 3 and 4 give 2, and a null list
        // gives 0.
        int unexecutedNumber = 0;
        if (costList == null) {
            return unexecutedNumber;
        }
        for (CostVo costVo : costList) {
            if ("3".equals(costVo.executionStatus)) {
                unexecutedNumber++;
            }
        }
        return unexecutedNumber;
    }

    //没有待执行的项目即视为已执行
    public boolean isExecutedStatus() {
        // A null or empty item list also counts as executed, since its count is 0.
        return getUnExecutedNumber() == 0;
    }

    public String getCheckInspectStatus() {
        if (getUnExecutedNumber() > 0) {
            // For example, 2 unexecuted items give "2项待执行".
            return getUnExecutedNumber() + "项待执行";
        } else if (getUnExecutedNumber() == 0) {
            return "全部已执行";
        } else {
            return "";
        }
    }

    public int getStatusColor() {
        int statusColor;
        if (getUnExecutedNumber() > 0) {
            // Orange when anything is left to execute, otherwise the tips colour.
            statusColor = R.color.deep_orange;
        } else {
            statusColor = R.color.text_tips;
        }
        return statusColor;
    }

    /**
     * @see CostVo
     */
    public String getDrugSendStatus() {
        // For home delivery it counts items in status "1", otherwise items in status "0". For
        // example, pickup with two items in "0" gives "2项待自提", and a count of 0 shows received.
        String status = "";
        if (isSendToHome()) {
            if (getSendingNumber() == 0) {
                status = "已收货";
            } else {
                status = getSendingNumber() + "项配送中";
            }
        } else {
            if (getToTakeNumber() == 0) {
                status = "已收货";
            } else {
                status = getToTakeNumber() + "项待自提";
            }
        }
        return status;
    }

    public int getToTakeNumber() {
        int toTakeNumber = 0;
        if (costList == null) {
            return toTakeNumber;
        }
        for (CostVo costVo : costList) {
            if ("0".equals(costVo.executionStatus)) {
                toTakeNumber++;
            }
        }
        return toTakeNumber;
    }

    public int getSendingNumber() {
        int sendingNumber = 0;
        if (costList == null) {
            return sendingNumber;
        }
        for (CostVo costVo : costList) {
            if ("1".equals(costVo.executionStatus)) {
                sendingNumber++;
            }
        }
        return sendingNumber;
    }

    /**
     * Follows the same choice as getDrugSendStatus: orange while the relevant count is above 0,
     * tips colour at 0.
     */
    public int getDreugSendStatusColor() {
        int color;
        if (isSendToHome()) {
            if (getSendingNumber() == 0) {
                color = R.color.text_tips;
            } else {
                color = R.color.deep_orange;
            }
        } else {
            if (getToTakeNumber() == 0) {
                color = R.color.text_tips;
            } else {
                color = R.color.deep_orange;
            }
        }

        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // hospitalCode is written first, although it is declared later; the constructor reads in
        // this exact sequence, with costList in the middle.
        dest.writeString(this.hospitalCode);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.costDate);
        dest.writeString(this.medicalDate);
        dest.writeString(this.patientName);
        dest.writeString(this.amount);
        dest.writeString(this.invoiceStatus);
        dest.writeString(this.pharmacyId);
        dest.writeString(this.pharmacyName);
        dest.writeString(this.takeWay);
        dest.writeString(this.orderType);
        dest.writeString(this.emergencyNumber);
        dest.writeString(this.barCode);
        dest.writeString(this.mattersNeedingAttention);
        dest.writeString(this.remark);
        dest.writeTypedList(this.costList);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.departmentName);
        dest.writeString(this.doctorName);
        dest.writeString(this.diagnosisName);
        dest.writeString(this.hisOrderNumber);
    }

    public OrderVo() {
    }

    protected OrderVo(Parcel in) {
        this.hospitalCode = in.readString();
        this.invoiceNumber = in.readString();
        this.costDate = in.readString();
        this.medicalDate = in.readString();
        this.patientName = in.readString();
        this.amount = in.readString();
        this.invoiceStatus = in.readString();
        this.pharmacyId = in.readString();
        this.pharmacyName = in.readString();
        this.takeWay = in.readString();
        this.orderType = in.readString();
        this.emergencyNumber = in.readString();
        this.barCode = in.readString();
        this.mattersNeedingAttention = in.readString();
        this.remark = in.readString();
        // Items are rebuilt through CostVo's CREATOR, and a null list stays null.
        this.costList = in.createTypedArrayList(CostVo.CREATOR);
        this.patientMedicalCardNumber = in.readString();
        this.departmentName = in.readString();
        this.doctorName = in.readString();
        this.diagnosisName = in.readString();
        this.hisOrderNumber = in.readString();
    }

    public static final Parcelable.Creator<OrderVo> CREATOR = new Parcelable.Creator<OrderVo>() {
        @Override
        public OrderVo createFromParcel(Parcel source) {
            return new OrderVo(source);
        }

        @Override
        public OrderVo[] newArray(int size) {
            return new OrderVo[size];
        }
    };
}

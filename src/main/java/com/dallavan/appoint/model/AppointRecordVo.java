/*
 * A pending-or-past appointment record, filled from the list response and passed between screens
 * as a Parcelable. Beyond the raw server fields it turns codes into display text and colours: the
 * order-status code into a status word, payStatus into a paid, unpaid or timed-out label, and the
 * begin and end timestamps into an hh:mm range. showCancelAppointBtn combines order and payment
 * status to decide which action a row offers. localCurrentTime is not sent by the server; the list
 * screen stamps it after fetching so that remainingPaymentTime can be turned into a live
 * countdown.
 */
package com.dallavan.appoint.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dallavan.appoint.R;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.ResourceUtils;

/**
 * 预约记录
 */
public class AppointRecordVo implements Parcelable {

    public String departmentName;
    public String outOrderNumber;
    public String patientName;
    public int appointmentType;
    public String doctorLevel;
    public int payMode;
    public String departmentCode;
    public String hisOrderNumber;
    public int orderStatus;
    public String currentDate;
    public String doctorName;
    public String agtOrderNumber;
    public String commitTime;
    public String regFee;
    public String doctorCode;
    public String scheduleDate;
    public String invoiceNumber;
    public String beginTime;
    public String endTime;
    public String patientMedicalCardNumber;
    public String patientMedicalCardType;
    public int payStatus;                   //支付状态 1 未支付，2 已支付
    /**
     * The list screen multiplies this by 1000, so it is treated as seconds counted from the moment
     * the list was fetched.
     */
    public long remainingPaymentTime;      //剩余支付时间
    public long localCurrentTime;           //用于计算倒计时的本地时间
    public String visitAddress;
    public int isEvaluable; //是否可评价：1是，其他否

    //判断并获取姓名和就诊卡
    public String getNameCardStr() {
        // With no card number, only the name is returned; otherwise the card number follows in
        // parentheses, for example a card "0012" gives name + "(0012)".
        if (TextUtils.isEmpty(patientMedicalCardNumber)) {
            return patientName;
        }
        return patientName + "(" + patientMedicalCardNumber + ")";
    }

    // 获取开始时间 HH:mm
    public String getBeginTime() {
        // Expects beginTime in yyyy-MM-dd HH:mm:ss and keeps only the hour and minute.
        return DateUtils.convertDatePattern(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    // 获取结束时间 HH:mm
    public String getEndTime() {
        return DateUtils.convertDatePattern(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    // 就诊时间 : yyyy-MM-dd HH:mm-HH:mm
    public String getDiagnoseTime() {
        // Joins the schedule date, two spaces, and the begin-end hours, for example scheduleDate +
        // "  08:30-09:00".
        return scheduleDate + "  " + getBeginTime() + "-" + getEndTime();
    }

    /**
     * Any payStatus other than 1 or 2, including 0, is shown as payment timed out.
     */
    public String getPayStatusStr(Context context) {
        if (payStatus == 1) {   //未支付
            return ResourceUtils.getString(R.string.common_un_pay);
        } else if (payStatus == 2) {    //已支付
            return ResourceUtils.getString(R.string.common_payed);
        } else {
            return ResourceUtils.getString(R.string.common_pay_timeout);
        }
    }

    //获取支付状态颜色
    public int getPayStatusColor(boolean isCloud, Context context) {
        // The highlight applies only in cloud mode; an unpaid record outside cloud mode gets the
        // same muted colour as every other case.
        if (payStatus == 1 && isCloud) {    //未支付
            return ContextCompat.getColor(context, R.color.deep_orange);
        }
        return ContextCompat.getColor(context, R.color.text_tips);
    }

    // 订单状态 : 1 待就诊 2 已取消 3 爽约 4 已取号 5 待就诊 6 就诊中 7 已就诊  8 已失效
    // 获取就诊状态
    public String getOrderStatusStr() {
        // Codes 1 and 5 share the same label, and any code outside 1 to 8 returns null.
        String status = null;
        switch (orderStatus) {
            case 1:
                status = "待就诊";
                break;
            case 2:
                status = "已取消";
                break;
            case 3:
                status = "爽约";
                break;
            case 4:
                status = "已取号";
                break;
            case 5:
                status = "待就诊";
                break;
            case 6:
                status = "就诊中";
                break;
            case 7:
                status = "已就诊";
                break;
            case 8:
                status = "已失效";
                break;
        }
        return status;
    }

    // 获取就诊状态颜色
    public int getOrderStatusColor(Context context) {
        // The statuses still in progress (1, 4, 5, 6) are highlighted; every other code, including
        // unknown ones, falls to the muted colour.
        switch (orderStatus) {
            case 1:
            case 4:
            case 5:
            case 6:
                return ContextCompat.getColor(context, R.color.deep_orange);
            case 2:
            case 3:
            case 7:
            case 8:
            default:
                return ContextCompat.getColor(context, R.color.text_tips);
        }
    }

    //是否显示“取消预约”按钮
    public boolean showCancelAppointBtn() {
        // True only for an order still waiting for its visit whose payment has not been made.
        return isToDiagnose() && payStatus == 1;
    }

    /**
     * Status codes 1 and 5 both count as waiting for the visit.
     */
    public boolean isToDiagnose() {
        return orderStatus == 1 || orderStatus == 5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // payStatus is written after endTime rather than in declaration order; the Parcel
        // constructor below must read in exactly this order or every later field is misread.
        dest.writeString(this.departmentName);
        dest.writeString(this.outOrderNumber);
        dest.writeString(this.patientName);
        dest.writeInt(this.appointmentType);
        dest.writeString(this.doctorLevel);
        dest.writeInt(this.payMode);
        dest.writeString(this.departmentCode);
        dest.writeString(this.hisOrderNumber);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.currentDate);
        dest.writeString(this.doctorName);
        dest.writeString(this.agtOrderNumber);
        dest.writeString(this.commitTime);
        dest.writeString(this.regFee);
        dest.writeString(this.doctorCode);
        dest.writeString(this.scheduleDate);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.payStatus);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.patientMedicalCardType);
        dest.writeLong(this.remainingPaymentTime);
        dest.writeLong(this.localCurrentTime);
        dest.writeString(this.visitAddress);
        dest.writeInt(this.isEvaluable);
    }

    public AppointRecordVo() {
    }

    /**
     * Mirrors writeToParcel field for field; localCurrentTime is carried too, so a record opened
     * on another screen keeps the same countdown base.
     */
    protected AppointRecordVo(Parcel in) {
        this.departmentName = in.readString();
        this.outOrderNumber = in.readString();
        this.patientName = in.readString();
        this.appointmentType = in.readInt();
        this.doctorLevel = in.readString();
        this.payMode = in.readInt();
        this.departmentCode = in.readString();
        this.hisOrderNumber = in.readString();
        this.orderStatus = in.readInt();
        this.currentDate = in.readString();
        this.doctorName = in.readString();
        this.agtOrderNumber = in.readString();
        this.commitTime = in.readString();
        this.regFee = in.readString();
        this.doctorCode = in.readString();
        this.scheduleDate = in.readString();
        this.invoiceNumber = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.payStatus = in.readInt();
        this.patientMedicalCardNumber = in.readString();
        this.patientMedicalCardType = in.readString();
        this.remainingPaymentTime = in.readLong();
        this.localCurrentTime = in.readLong();
        this.visitAddress = in.readString();
        this.isEvaluable = in.readInt();
    }

    public static final Parcelable.Creator<AppointRecordVo> CREATOR = new Parcelable.Creator<AppointRecordVo>() {
        @Override
        public AppointRecordVo createFromParcel(Parcel source) {
            return new AppointRecordVo(source);
        }

        @Override
        public AppointRecordVo[] newArray(int size) {
            return new AppointRecordVo[size];
        }
    };
}

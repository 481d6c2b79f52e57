/*
 * Describes a message that can send the user to another screen. getJumpPathAndParams maps moduleId
 * to a ParamVo holding an ARouter path. For some modules it also sets a source number, an isCloud
 * flag, a web URL and title, or the attached businessData card. Web URLs start from the base URL
 * of the IAppService found through ARouter. The class is Parcelable: eventid is a boxed Long, and
 * businessData is written as a nested Parcelable.
 */
package com.dallavan.msg.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.model.BaseCardVo;
import com.dallavan.common.model.ParamVo;

public class TurnsMsgVo implements Parcelable {
    public int mrid;

    public int uid;

    public int msgtype;

    public String content;

    public int status;

    public String createdate;

    public String eventdate;

    public int event;

    public int complete;

    public int eventstep;

    public String diccode;

    /**
     * eventid is a Long so it can be null. That is why it is written with writeValue and read with
     * readValue rather than writeLong and readLong.
     */
    public Long eventid;

    public String moduleId;

    // 用于转换跳转地址和参数
    public BaseCardVo businessData;


    /**
     * 根据moduleID 获取路由路径以及参数信息
     */
    public ParamVo getJumpPathAndParams() {
        // A new ParamVo is made on each call. Fields that the matched case does not set keep
        // ParamVo's own defaults.
        ParamVo paramVo = new ParamVo();
        // The base URL is looked up before the switch. The IAppService provider must therefore
        // resolve on every call, not only for the web modules.
        String baseUrl = ARouter.getInstance().navigation(IAppService.class).getBaseUrl();
        // moduleId must not be null, because a switch on a null String throws NullPointerException
        // before any case is checked. For example, "001002" opens the appointment record screen
        // with source 0.
        switch (moduleId) {
            case "001000":
                paramVo.routerPath = "/appoint/DeptListActivity";
                break;
            case "001001":
                paramVo.routerPath = "/appoint/AppointRecordActivity";
                break;
            case "001002":
                paramVo.routerPath = "/appoint/AppointRecordActivity";
                paramVo.source = 0;
                break;
            case "001003":
                paramVo.routerPath = "/appoint/AppointRecordActivity";
                // The cases "001003" and "001004" give the same result: the appointment record
                // path with isCloud true and source left at its default.
                paramVo.isCloud = true;
                break;
            case "001004":
                paramVo.routerPath = "/appoint/AppointRecordActivity";
                paramVo.isCloud = true;
                break;
            case "002000":
                paramVo.routerPath = "/recharge/RechargeHomeActivity";
                break;
            case "003000":
                paramVo.routerPath = "/intelligent/IntelligentPatientInfoActivity";
                break;
            case "004000":
                paramVo.routerPath = "/sign/SignHomeActivity";
                break;
            case "005000":
                paramVo.routerPath = "/queue/QueueHomeActivity";
                break;
            case "006000":
                paramVo.routerPath = "/report/ReportHomeActivity";
                paramVo.source = 1;
                break;
            case "007000":
                paramVo.routerPath = "/mzfy/MzfyHomeActivity";
                break;
            case "009000":
                paramVo.routerPath = "/common/WebActivity";
                // Web pages open WebActivity with an address made by appending a hash route to
                // baseUrl, together with a page title.
                paramVo.url = baseUrl + "/#/about?fromapp=1";
                paramVo.title = "医院介绍";
                break;
            case "010000":
                paramVo.routerPath = "/common/WebActivity";
                paramVo.url = baseUrl + "/#/about/price";
                paramVo.title = "价格公示";
                break;
            case "011000":
                paramVo.routerPath = "/report/ReportHomeActivity";
                paramVo.source = 2;
                break;
            case "012000":
                paramVo.routerPath = "/inventory/InventoryHomeActivity";
                break;
            case "013000":
                paramVo.routerPath = "/prepay/PrepayHomeActivity";
                break;
            case "014000":
                paramVo.routerPath = "/queue/CloudQueueActivity";
                break;
            case "015000":
                paramVo.routerPath = "/pay/PayHomeActivity";
                paramVo.source = 0;
                paramVo.isCloud = true;
                // Payment modules pass businessData through as it is, so paramVo.baseCardVo is
                // null when the message carried no card.
                paramVo.baseCardVo = businessData;
                break;
            case "015001":
                paramVo.routerPath = "/pay/PayHomeActivity";
                paramVo.source = 0;
                paramVo.isCloud = true;
                paramVo.baseCardVo = businessData;
                break;
            case "016000":
                paramVo.routerPath = "/pay/PayHomeActivity";
                paramVo.baseCardVo = businessData;
                break;
            case "016001":
                paramVo.routerPath = "/pay/PayHomeActivity";
                paramVo.source = 0;
                paramVo.baseCardVo = businessData;
                break;
            case "016002":
                paramVo.routerPath = "/pay/PayHomeActivity";
                paramVo.source = 1;
                paramVo.baseCardVo = businessData;
                break;
            case "017000":
                paramVo.routerPath = "/common/WebActivity";
                paramVo.url = baseUrl + "/#/about/news";
                paramVo.title = "健康资讯";
                break;
            case "018000":
                paramVo.routerPath = "/cloud/CloudHomeActivity";
                break;
            case "019000":
                // "019000" and "020000" route to their own activities rather than WebActivity, but
                // they still set url and title in the same way.
                paramVo.routerPath = "/fzpy/FzpyActivity";
                paramVo.url = baseUrl + "/#/medicalAgain/index";
                paramVo.title = "复诊配药";
                break;
            case "020000":
                paramVo.routerPath = "/zxwz/ZxwzActivity";
                paramVo.url = baseUrl + "/#/queryOnline/index";
                paramVo.title = "在线问诊";
                break;
            default:
                // An unknown module id returns null rather than an empty ParamVo, so callers must
                // check for null before they navigate.
                paramVo = null;
                break;
        }
        return paramVo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mrid);
        dest.writeInt(this.uid);
        dest.writeInt(this.msgtype);
        dest.writeString(this.content);
        dest.writeInt(this.status);
        dest.writeString(this.createdate);
        dest.writeString(this.eventdate);
        dest.writeInt(this.event);
        dest.writeInt(this.complete);
        dest.writeInt(this.eventstep);
        dest.writeString(this.diccode);
        // writeValue stores a type tag with the value, so a null eventid survives the round trip.
        // The cast in the constructor expects a Long or null.
        dest.writeValue(this.eventid);
        dest.writeString(this.moduleId);
        // businessData is written with its class name so readParcelable can rebuild it. The
        // constructor reads it with BaseCardVo's class loader.
        dest.writeParcelable(this.businessData, flags);
    }

    public TurnsMsgVo() {
    }

    protected TurnsMsgVo(Parcel in) {
        this.mrid = in.readInt();
        this.uid = in.readInt();
        this.msgtype = in.readInt();
        this.content = in.readString();
        this.status = in.readInt();
        this.createdate = in.readString();
        this.eventdate = in.readString();
        this.event = in.readInt();
        this.complete = in.readInt();
        this.eventstep = in.readInt();
        this.diccode = in.readString();
        this.eventid = (Long) in.readValue(Long.class.getClassLoader());
        this.moduleId = in.readString();
        this.businessData = in.readParcelable(BaseCardVo.class.getClassLoader());
    }

    public static final Parcelable.Creator<TurnsMsgVo> CREATOR = new Parcelable.Creator<TurnsMsgVo>() {
        @Override
        public TurnsMsgVo createFromParcel(Parcel source) {
            return new TurnsMsgVo(source);
        }

        @Override
        public TurnsMsgVo[] newArray(int size) {
            return new TurnsMsgVo[size];
        }
    };
}

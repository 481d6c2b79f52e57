/*
 * Banner record received as a Parcelable. getJumpPathAndParams maps the banner's moduleId to a
 * ParamVo. That ParamVo holds a router path plus extras: a web url and title, a source number or
 * an isCloud flag. A caller can then open the matching screen.
 */
package com.dallavan.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.common.arouter.IAppService;

public class BannerVo implements Parcelable {

    public int bannerLinkType;
    public int bannerType;
    public String bannerTitle;
    public int bannerId;
    public long createTime;
    public long bannerReleaseTime;
    public String bannerReleasePerson;
    public String bannerUrl;
    public String bannerApplicationScope;
    public int bannerState;
    public String moduleId;
    public String bannerLinkUrl;


    /**
     * 获取详情界面的启动路径与参数
     *
     * @return 启动路径与参数
     */
    public ParamVo getJumpPathAndParams() {
        ParamVo paramVo = new ParamVo();
        // Fetched before the switch on every call, even for cases that never use it. This means
        // the IAppService implementation must be resolvable through ARouter whenever this method
        // runs.
        String baseIp = ARouter.getInstance().navigation(IAppService.class).getBaseUrl();
        // Switching on a String throws NullPointerException when moduleId is null. Any id without
        // a case falls to default and returns null, so callers must check for null before
        // navigating.
        switch (moduleId) {
            case "001000":
                paramVo.routerPath = "/appoint/DeptListActivity";
                return paramVo;
            // "001001" and "001002" produce identical results, while "001003" and "001004" reach
            // the same path but also set isCloud.
            case "001001":
                paramVo.routerPath = "/appoint/AppointRecordActivity";
                return paramVo;
            case "001002":
                paramVo.routerPath = "/appoint/AppointRecordActivity";
                return paramVo;
            case "001003":
                paramVo.routerPath = "/appoint/AppointRecordActivity";
                paramVo.isCloud = true;
                return paramVo;
            case "001004":
                paramVo.routerPath = "/appoint/AppointRecordActivity";
                paramVo.isCloud = true;
                return paramVo;
            case "002000":
                // 充值模块
                paramVo.routerPath = "/recharge/RechargeHomeActivity";
                return paramVo;
            case "003000":
                paramVo.routerPath = "/intelligent/IntelligentPatientInfoActivity";
                return paramVo;
            case "004000":
                // 签到页面
                paramVo.routerPath = "/sign/SignHomeActivity";
                return paramVo;
            case "005000":
                paramVo.routerPath = "/queue/QueueHomeActivity";
                return paramVo;
            // "006000" and "011000" open the same report screen and are told apart only by source:
            // 1 here and 2 for "011000".
            case "006000":
                paramVo.routerPath = "/report/ReportHomeActivity";
                paramVo.source = 1;
                return paramVo;
            case "007000":
                paramVo.routerPath = "/mzfy/MzfyHomeActivity";
                return paramVo;
            case "009000":
                //  医院介绍页面
                paramVo.routerPath = "/common/WebActivity";
                paramVo.url = baseIp + "/#/about?fromapp=1";
                paramVo.title = "医院介绍";
                return paramVo;
            case "010000":
                //  价格公示页面
                paramVo.routerPath = "/common/WebActivity";
                paramVo.url = baseIp + "/#/about/price";
                paramVo.title = "价格公示";
                return paramVo;
            case "011000":
                paramVo.routerPath = "/report/ReportHomeActivity";
                paramVo.source = 2;
                return paramVo;
            case "012000":
                paramVo.routerPath = "/inventory/InventoryHomeActivity";
                return paramVo;
            case "013000":
                paramVo.routerPath = "/prepay/PrepayHomeActivity";
                return paramVo;
            case "014000":
                paramVo.routerPath = "/queue/CloudQueueActivity";
                return paramVo;
            // The pay cases differ only in extras. "015000" and "015001" set source 0 and isCloud.
            // "016000" leaves source at whatever ParamVo defaults to. "016001" sets source 0 and
            // "016002" sets source 1.
            case "015000":
                paramVo.routerPath = "/pay/PayHomeActivity";
                paramVo.source = 0;
                paramVo.isCloud = true;
                return paramVo;
            case "015001":
                paramVo.routerPath = "/pay/PayHomeActivity";
                paramVo.source = 0;
                paramVo.isCloud = true;
                return paramVo;
            case "016000":
                paramVo.routerPath = "/pay/PayHomeActivity";
                return paramVo;
            case "016001":
                paramVo.routerPath = "/pay/PayHomeActivity";
                paramVo.source = 0;
                return paramVo;
            case "016002":
                paramVo.routerPath = "/pay/PayHomeActivity";
                paramVo.source = 1;
                return paramVo;
            case "017000":
                //  健康资讯页面
                paramVo.routerPath = "/common/WebActivity";
                paramVo.url = baseIp + "/#/about/news";
                paramVo.title = "健康资讯";
                return paramVo;
            case "018000":
                paramVo.routerPath = "/cloud/CloudHomeActivity";
                return paramVo;
            case "019000":
                //  复诊配药页面
                paramVo.routerPath = "/fzpy/FzpyActivity";
                paramVo.url = baseIp + "/#/medicalAgain/index";
                paramVo.title = "复诊配药";
                return paramVo;
            case "020000":
                //  在线问诊页面
                paramVo.routerPath = "/zxwz/ZxwzActivity";
                paramVo.url = baseIp + "/#/queryOnline/index";
                paramVo.title = "在线问诊";
                return paramVo;
            default:
                return null;
        }
    }

    public BannerVo() {
    }

    /**
     * Reads the twelve fields in exactly the order writeToParcel writes them. Both methods must
     * change together, or values land in the wrong fields.
     */
    protected BannerVo(Parcel in) {
        this.bannerLinkType = in.readInt();
        this.bannerType = in.readInt();
        this.bannerTitle = in.readString();
        this.bannerId = in.readInt();
        this.createTime = in.readLong();
        this.bannerReleaseTime = in.readLong();
        this.bannerReleasePerson = in.readString();
        this.bannerUrl = in.readString();
        this.bannerApplicationScope = in.readString();
        this.bannerState = in.readInt();
        this.moduleId = in.readString();
        this.bannerLinkUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bannerLinkType);
        dest.writeInt(this.bannerType);
        dest.writeString(this.bannerTitle);
        dest.writeInt(this.bannerId);
        dest.writeLong(this.createTime);
        dest.writeLong(this.bannerReleaseTime);
        dest.writeString(this.bannerReleasePerson);
        dest.writeString(this.bannerUrl);
        dest.writeString(this.bannerApplicationScope);
        dest.writeInt(this.bannerState);
        dest.writeString(this.moduleId);
        dest.writeString(this.bannerLinkUrl);
    }

    public static final Creator<BannerVo> CREATOR = new Creator<BannerVo>() {
        @Override
        public BannerVo createFromParcel(Parcel source) {
            return new BannerVo(source);
        }

        @Override
        public BannerVo[] newArray(int size) {
            return new BannerVo[size];
        }
    };
}

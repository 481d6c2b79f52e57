/*
 * Builds the fixed list of payment options shown to the user, taking each option's label, hint
 * text and icon from the module's resources.
 */
package com.dallavan.basepay.model;

import android.content.Context;

import com.dallavan.basepay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 支付方式 目前只固定两种
 */

public class PayTypeVo {
    //2支付宝 3微信
    public int payType;
    public int payIcon;
    public String payTypeItem;
    public String payTypeTips;
    public boolean isSelected;

    /**
     * Each call creates two new entries, Alipay with payType 2 first and WeChat with payType 3
     * second, both with isSelected false, so selection state lives only in the returned list.
     */
    public static List<PayTypeVo> getPayTypeList(Context context) {
        List<PayTypeVo> payList = new ArrayList<>();

        PayTypeVo pay1 = new PayTypeVo();
        pay1.payType = 2;
        pay1.payTypeItem = context.getString(R.string.basepay_alipay);
        pay1.payTypeTips = context.getString(R.string.basepay_recommend_alipay_use);
        pay1.payIcon = R.drawable.basepay_alipay;
        payList.add(pay1);

        PayTypeVo pay2 = new PayTypeVo();
        pay2.payType = 3;
        pay2.payTypeItem = context.getString(R.string.basepay_wechat_pay);
        pay2.payTypeTips = context.getString(R.string.basepay_recommend_wechat_use);
        pay2.payIcon = R.drawable.basepay_wechat;
        payList.add(pay2);

        return payList;
    }
}

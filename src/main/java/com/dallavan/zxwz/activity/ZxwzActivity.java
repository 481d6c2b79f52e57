package com.dallavan.zxwz.activity;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.chat.activity.BasePayWebActivity;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.log.RequestParamsUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.zxwz.model.ZxwzPayInfoVo;

@Route(path = "/zxwz/ZxwzActivity")
public class ZxwzActivity extends BasePayWebActivity {

    /**
     * Null until a pay link is parsed; getBody and getFamilyVo depend on it.
     */
    public ZxwzPayInfoVo payInfo;
    /**
     * 问诊单号
     */
    public int consultId;

    @Override
    protected boolean handleUri(Uri uri) {
        // Prefix match so the query string may follow; true marks the link handled, false leaves
        // it to the base class.
        if (uri.toString().startsWith("app://queryOnlinePay")) {//支付功能
            startPayment(uri);
            return true;
        }
        if (uri.toString().startsWith("app://queryOnlineIM")) {//跳转聊天页
            startChat(uri);
            return true;
        }
        return false;
    }

    private void startPayment(Uri uri) {
        // The param query value holds the whole payment JSON; if parsing yields null the link is
        // consumed with no further action.
        String param = uri.getQueryParameter("param");
        payInfo = JSON.parseObject(param, ZxwzPayInfoVo.class);
        if (payInfo == null)
            return;

        // payType "1" sets mPayType to 3 and "2" sets it to 2; any other value leaves mPayType as
        // it was.
        if ("1".equals(payInfo.payType))
            mPayType = 3;
        if ("2".equals(payInfo.payType))
            mPayType = 2;
        mAmount = payInfo.total_amt;
        // body is itself a JSON string; its consultId is kept for the retry link built in
        // onPayFailed.
        JSONObject bodyObject = JSONObject.parseObject(payInfo.body);
        consultId = bodyObject.getInteger("consultId");
        getPaySignature();
    }

    private void startChat(Uri uri) {
        mOrderInfo = new OrderInfoVo();
        mOrderInfo.consultId = uri.getQueryParameter("consultId");
        // Without consultId a toast is shown and the permission check is skipped, leaving
        // mOrderInfo with only that field set.
        if (TextUtils.isEmpty(mOrderInfo.consultId)) {
            ToastUtils.showLongToast("consultId为空");
            return;
        }
        // The remaining parameters are copied as given and may be null if absent.
        mOrderInfo.status = uri.getQueryParameter("status");
        mOrderInfo.doctorId = uri.getQueryParameter("doctorId");
        mOrderInfo.doctorCode = uri.getQueryParameter("doctorCode");
        mOrderInfo.doctorName = uri.getQueryParameter("doctorName");
        checkChatPermission();
    }

    @Override
    protected String getBody() {
        if (payInfo == null)
            return null;
        else
            return payInfo.body;
    }

    @Override
    protected FamilyVo getFamilyVo() {
        if (payInfo == null)
            return null;
        else {
            // Builds a new FamilyVo on each call holding only name and mobile from payInfo.
            FamilyVo familyVo = new FamilyVo();
            familyVo.realname = payInfo.username;
            familyVo.mobile = payInfo.mobile;
            return familyVo;
        }
    }


    @Override
    protected void onPaySuccess() {
        //创建聊天群组
        createChatGroups();
    }

    /**
     * Sends a GET with mOutTradeNo; the loading dialog is dismissed on both success and failure.
     */
    private void createChatGroups() {
        showLoadingDialog();
        new ApiRequest()
                .setUrl("auth/consult/base/createIMChatGroups")
                .addParam("outTradeNo", mOutTradeNo)
                .setSuccessListener((msg, data, properties) -> {
                    dismissLoadingDialog();
                    //支付成功,跳转支付结果页面
                    String url = ARouter.getInstance().navigation(IAppService.class).getBaseUrl()
                            + "/#/payResult?result=ok&backPath=/queryHistory/index&backName=查看我的问诊记录&" + RequestParamsUtils.buildRequestParams();
                    ARouter.getInstance().build("/zxwz/ZxwzActivity")
                            .withString("url", url)
                            .navigation();
                    // Finishing after navigating keeps the paid page off the back stack.
                    finish();
                })
                .setFailListener((code, msg) -> {
                    // On failure the activity stays open with a toast and no result page is shown.
                    dismissLoadingDialog();
                    ToastUtils.showLongToast(msg);
                })
                .get();
    }

    @Override
    protected void onPayFailed() {
        //跳转支付结果页面
        String url = ARouter.getInstance().navigation(IAppService.class).getBaseUrl()
                + "/#/payResult?result=fail&backPath=/queryOnline/confirmPay?cid=" +
                consultId + "&backName=重新支付&"
                + RequestParamsUtils.buildRequestParams();
        ARouter.getInstance().build("/zxwz/ZxwzActivity")
                .withString("url", url)
                .navigation();
        finish();
    }
}

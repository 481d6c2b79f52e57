package com.dallavan.fzpy.activity;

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
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.RequestParamsUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.fzpy.model.FzpyPayInfoVo;

/**
 * @类描述：复诊配药-支付web界面
 */
@Route(path = "/fzpy/FzpyActivity")
public class FzpyActivity extends BasePayWebActivity {

    public FzpyPayInfoVo payInfo;
    public int consultId;
    private boolean isDrugPay;

    @Override
    protected boolean handleUri(Uri uri) {
        //续方缴费地址
        if (uri.toString().startsWith("app://medicalAgainPay")) {
            isDrugPay = false;
            handlePayUri(uri);
            return true;
        }
        //配药缴费地址
        else if (uri.toString().startsWith("app://drugPay")) {
            // Must be set before handlePayUri, which reads it to decide whether to parse
            // consultId; it is read again later in the success and failure callbacks.
            isDrugPay = true;
            handlePayUri(uri);
            return true;
        }
        //续方问诊地址
        else if (uri.toString().startsWith("app://medicalAgainIM")) {
            handleIMUri(uri);
            return true;
        }
        // Returning false leaves links with any other prefix to the base class.
        return false;
    }

    private void handlePayUri(Uri uri) {
        payInfo = JSON.parseObject(uri.getQueryParameter("param"), FzpyPayInfoVo.class);
        // Without a parsed param there is no payInfo, and no payment is started.
        if (payInfo == null) {
            return;
        }
        // Only payType "1" and "2" change mPayType, mapping to 3 and 2; any other value leaves
        // whatever mPayType held before.
        if ("1".equals(payInfo.payType)) {
            mPayType = 3;
        }
        if ("2".equals(payInfo.payType)) {
            mPayType = 2;
        }
        mAmount = payInfo.total_amt;
        if (!isDrugPay) {
            // The pay body is itself JSON; for a repeat prescription its consultId is kept so the
            // failure page can link back to that consultation.
            JSONObject body = JSONObject.parseObject(payInfo.body);
            consultId = body.getInteger("consultId");
        }
        getPaySignature();
    }

    private void handleIMUri(Uri uri) {
        mOrderInfo = new OrderInfoVo();
        mOrderInfo.consultId = uri.getQueryParameter("consultId");
        // An empty consultId stops here with a toast, before any other field is read or the
        // permission check runs.
        if (TextUtils.isEmpty(mOrderInfo.consultId)) {
            ToastUtils.showLongToast("consultId为空");
            return;
        }
        mOrderInfo.status = uri.getQueryParameter("status");
        mOrderInfo.doctorId = uri.getQueryParameter("doctorId");
        mOrderInfo.doctorCode = uri.getQueryParameter("doctorCode");
        mOrderInfo.doctorName = uri.getQueryParameter("doctorName");
        mOrderInfo.isFzpy = true;
        checkChatPermission();
    }

    @Override
    protected String getBody() {
        // Both overrides feed the base class from the last parsed payInfo, and both give null
        // before any pay link has been handled.
        return payInfo == null ? null : payInfo.body;
    }


    @Override
    protected FamilyVo getFamilyVo() {
        if (payInfo == null) {
            return null;
        }
        FamilyVo familyVo = new FamilyVo();
        familyVo.realname = payInfo.username;
        familyVo.mobile = payInfo.mobile;
        return familyVo;
    }

    @Override
    protected void onPaySuccess() {
        //配药
        if (isDrugPay) {
            // e.g. with base URL B this opens
            // B/#/payResult?result=ok&backPath=/orderHistory/index&backName=...&P, where P is
            // whatever buildRequestParams returns.
            String url = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() +
                    "/#/payResult?result=ok&backPath=/orderHistory/index" +
                    "&backName=查看我的购药记录&" +
                    RequestParamsUtils.buildRequestParams();
            LogUtils.debug("TAG", url);
            ARouter.getInstance().build("/fzpy/FzpyActivity")
                    .withString("url", url)
                    .navigation();
            finish();
        }
        //续方
        else {
            createChatGroupAndFinish();
        }
    }

    private void createChatGroupAndFinish() {
        showLoadingDialog();
        ApiRequest request = new ApiRequest();
        request.setUrl("auth/consult/base/createIMChatGroups")
                .addParam("outTradeNo", mOutTradeNo)
                .setFinishListener(() -> {
                    dismissLoadingDialog();
                    String url = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() +
                            "/#/medicalAgain/payOk?" + RequestParamsUtils.buildRequestParams();
                    LogUtils.debug("TAG", url);
                    ARouter.getInstance().build("/fzpy/FzpyActivity")
                            .withString("url", url)
                            .navigation();
                    finish();
                }).get();
    }

    @Override
    protected void onPayFailed() {
        String baseUrl = ARouter.getInstance().navigation(IAppService.class).getBaseUrl();
        String url;
        //配药
        if (isDrugPay) {
            url = baseUrl +
                    "/#/payResult?result=fail&backPath=/orderHistory/index" +
                    "&backName=返回&" +
                    RequestParamsUtils.buildRequestParams();
        }
        //续方
        else {
            // e.g. consultId 57 gives backPath=/medicalAgain/confirmPay?cid=57, letting the retry
            // page reopen that consultation; the drug pay branch does not use consultId.
            url = baseUrl +
                    "/#/payResult?result=fail&backPath=/medicalAgain/confirmPay?cid=" + consultId +
                    "&backName=重新支付&" +
                    RequestParamsUtils.buildRequestParams();
        }
        ARouter.getInstance().build("/fzpy/FzpyActivity")
                .withString("url", url)
                .navigation();
        finish();
    }
}

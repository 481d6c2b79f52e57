/*
 * Runs a payment in two server round trips around the HPay SDK. getPaySignature sends the payer,
 * amount, pay type and body to get a signed order, startHPay hands that order to the SDK, and
 * queryPayResult asks the server for the outcome using the outTradeNo kept from the first step.
 * Subclasses supply the payer and body and hear the result through onPaySuccess and onPayFailed. A
 * "WechatPaySuccessEvent" on the event bus also leads into the same result query.
 */
package com.dallavan.basepay.activity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.basepay.model.PayOrderVo;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.model.FamilyVo;
import com.healthpay.payment.hpaysdk.HPayAPIFactory;
import com.healthpay.payment.hpaysdk.HPayApi;
import com.healthpay.payment.hpaysdk.interfaces.HPayResultListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePayActivity extends BaseActivity {
    /**
     * Each request object is created on first use and reused on later calls, so onDestroy can
     * cancel the one still in flight.
     */
    protected ApiRequest mGetSignTask;
    protected ApiRequest mQueryPayResultTask;
    /**
     * Set only from a signature response that passes validation; queryPayResult sends it, so a
     * successful signature step must come first.
     */
    protected String mOutTradeNo;
    protected int mPayType;
    /**
     * Sent as text through String.valueOf, so 12.5 goes out as "12.5" and 10 goes out as "10.0".
     */
    protected double mAmount;
    /**
     * Built on the first payment from that order's developerId and appPayUrl, then kept and reused
     * for the life of the activity.
     */
    protected HPayApi mHPayApi;

    protected void getPaySignature() {
        // The loading dialog stays up through the SDK hand-off. It is dismissed on a rejected
        // response, on request failure, or when the SDK reports back.
        showLoadingDialog(() -> RequestCanceller.cancel(mGetSignTask));
        if (mGetSignTask == null) {
            mGetSignTask = new ApiRequest();
        }
        mGetSignTask.setUrl("auth/agPay/generatePaySignature")
                .addParam("Mobile", getFamilyVo().mobile)
                .addParam("Name", getFamilyVo().realname)
                .addParam("Amt", String.valueOf(mAmount))
                .addIntParam("paytype", mPayType)
                .addParam("body", getBody())
                .setSuccessListener((url, result, message) -> {
                    PayOrderVo payOrderVo = JSON.parseObject(result, PayOrderVo.class);
                    // Without appPayUrl or developerId the SDK client cannot be built, so the flow
                    // stops here with a toast.
                    if (payOrderVo == null || TextUtils.isEmpty(payOrderVo.appPayUrl) || TextUtils.isEmpty(payOrderVo.developerId)) {
                        ToastUtils.showLongToast("支付信息获取失败");
                        dismissLoadingDialog();
                        return;
                    }
                    mOutTradeNo = payOrderVo.outTradeNo;
                    startHPay(payOrderVo);
                })
                .setFailListener((errno, strMsg) -> {
                    ToastUtils.showShortToast(strMsg);
                    dismissLoadingDialog();
                })
                .get();
    }

    private void startHPay(PayOrderVo payOrderVo) {
        if (mHPayApi == null) {
            mHPayApi = HPayAPIFactory.createHPayApi(payOrderVo.developerId, payOrderVo.appPayUrl);
        }
        mHPayApi.doPay(mContext, payOrderVo.sign, payOrderVo.encryptData, new HPayResultListener() {
            @Override
            public void result(String s, String s1) {
                dismissLoadingDialog();
                // Only the code "1001" leads on to a server query. Any other code is logged with
                // both values and shown as a failure, without calling onPayFailed.
                if (s.equals("1001")) {
                    queryPayResult();
                } else {
                    LogUtils.error("TAG","支付失败，s = " + s + "，s1 = " + s1);
                    ToastUtils.showLongToast("支付失败");
                }
            }
        });
    }

    protected void queryPayResult() {
        // Unlike the signature step, this dialog gets no cancel callback. Both success and failure
        // dismiss it before notifying the subclass.
        showLoadingDialog("支付结果查询中...");
        if (mQueryPayResultTask == null) {
            mQueryPayResultTask = new ApiRequest();
        }
        mQueryPayResultTask.setUrl("auth/agPay/payProcessTrade")
                .addParam("outTradeNo", mOutTradeNo)
                .setSuccessListener((url, result, message) -> {
                    dismissLoadingDialog();
                    ToastUtils.showLongToast("支付成功");
                    onPaySuccess();
                })
                .setFailListener((errno, strMsg) -> {
                    dismissLoadingDialog();
                    ToastUtils.showShortToast(strMsg);
                    onPayFailed();
                })
                .get();
    }

    protected abstract void onPaySuccess();

    /**
     * Reached only when the result query fails, not when the SDK itself reports a failure.
     */
    protected abstract void onPayFailed();

    /**
     * Read twice per signature request, for mobile and realname, so it must return non-null by
     * then.
     */
    protected abstract FamilyVo getFamilyVo();

    protected abstract String getBody();

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(mGetSignTask);
        RequestCanceller.cancel(mQueryPayResultTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBasePayEventBus(Event event) {
        // A WeChat success is checked with the server the same way as an SDK success. A failure
        // only clears the dialog, with no toast and no onPayFailed.
        switch (event.name) {
            case "WechatPaySuccessEvent":
                dismissLoadingDialog();
                queryPayResult();
                break;
            case "WechatPayFailedEvent":
                dismissLoadingDialog();
                break;
        }
    }
}

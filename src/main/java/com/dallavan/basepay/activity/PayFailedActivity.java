/*
 * Lets the user ask the server again whether trade outTradeNo was paid. On confirmation it posts
 * "PaySuccessEvent", opens the success screen with the same isCloud, familyVo and
 * isFromAppointPay, and closes itself. On failure it shows the server message and stays open for
 * another try.
 */
package com.dallavan.basepay.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.basepay.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/basepay/PayFailedActivity")
public class PayFailedActivity extends BaseActivity {
    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "outTradeNo")
    String outTradeNo;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    @Autowired(name = "isFromAppointPay")
    boolean isFromAppointPay;

    /**
     * Created on the first retry and reused for later taps, so both onDestroy and the dialog's
     * cancel callback reach the same request.
     */
    private ApiRequest retryTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basepay_activity_failed);
        setupToolbar();
        bindRetryClick();
    }

    private void bindRetryClick() {
        RxViewUtils.throttledClicks(findViewById(R.id.retry_tv), view -> retryQuery());
    }

    private void setupToolbar() {
        initToolbar("支付失败");
    }

    protected void retryQuery() {
        // The dialog is dismissed by the finish listener, not by the success or fail branch, so it
        // closes on both outcomes.
        showLoadingDialog("支付结果查询中...", () -> RequestCanceller.cancel(retryTask));
        if (retryTask == null) {
            retryTask = new ApiRequest();
        }
        // This endpoint is different from the one BasePayActivity.queryPayResult uses.
        retryTask.setUrl("auth/agPay/payProcessTradeForICBC")
                .addParam("outTradeNo", outTradeNo)
                .setSuccessListener((url, result, message) -> {
                    ToastUtils.showLongToast("支付成功");
                    navigateToSuccess();
                })
                .setFailListener((errno, strMsg) -> ToastUtils.showShortToast(strMsg))
                .setFinishListener(PayFailedActivity.this::dismissLoadingDialog)
                .get();
    }

    private void navigateToSuccess() {
        EventBus.getDefault().post(new Event("PaySuccessEvent"));
        // outTradeNo is not forwarded, because the success screen's injector reads only these
        // three extras.
        ARouter.getInstance().build("/basepay/PaySuccessActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("familyVo", familyVo)
                .withBoolean("isFromAppointPay", isFromAppointPay)
                .navigation();
        // Finishing keeps this screen out of the back stack behind the success screen.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(retryTask);
    }
}

/*
 * Pays for a booked appointment identified by hisOrderNumber, on top of the base pay screen's
 * amount, pay type and trade number. On open it requests a payment budget, shows the settlement
 * lines, sets mAmount on the bottom bar and, when time remains, starts a countdown; a menu action
 * reloads the budget. Confirm is refused until the budget has loaded and a pay type is chosen.
 * After that, a zero amount goes to the zero-payment endpoint and any other amount goes to the
 * base class's getPaySignature. This class supplies getBody and getFamilyVo as overrides and
 * reacts through onPaySuccess and onPayFailed.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.BudgetVo;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.countdown.CountdownController;
import com.dallavan.basepay.model.PayBodyVo;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.basepay.view.SelectPayTypeLayout;
import com.dallavan.common.UserSession;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import org.greenrobot.eventbus.EventBus;

/**
 * 预约支付
 */
@Route(path = "/appoint/AppointPayActivity")
public class AppointPayActivity extends BasePayActivity {

    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    @Autowired(name = "hisOrderNumber")
    String hisOrderNumber;//HIS订单号

    private TextView minuteTv, secondTv, detailTv;

    private SelectPayTypeLayout payTypeLayout;
    private BottomPayLayout bottomPayLayout;
    private CountdownController countDownTimer;

    /**
     * Each request is created on first use and reused, so the dialog's cancel action and onDestroy
     * refer to the same object.
     */
    private ApiRequest budgetRequest, zeroPayRequest;

    /**
     * getBody and zeroPayRegister read invoiceNumber from this field, so both rely on a budget
     * load having succeeded.
     */
    private BudgetVo budget;

    /**
     * Set true only when the budget parsed and its amount was a valid number, and set false when
     * the request fails; the confirm button checks it first.
     */
    private boolean budgetOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_pay);
        initViews();
        bindListeners();
        loadBudget();
    }

    private void loadBudget() {
        showLoadingDialog("", () -> RequestCanceller.cancel(budgetRequest));
        if (budgetRequest == null) {
            budgetRequest = new ApiRequest();
        }
        budgetRequest.setUrl("auth/takeNumber/paymentBudget")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("hisOrderNumber", hisOrderNumber)
                .addParam("patientCode", "")    //平台就诊人编号
                .addIntParam("outpatientType", isCloud ? 2 : 1)
                .setSuccessListener((msg, json, extra) -> {
                    budget = JSON.parseObject(json, BudgetVo.class);
                    if (budget != null) {
                        // Commas become line breaks, so "reg fee 10,diag fee 5" shows on two
                        // lines; settlementDetails must be non-null here.
                        budget.settlementDetails = budget.settlementDetails.replace(",", "\n");
                        detailTv.setText(budget.settlementDetails);
                        try {
                            // The amount arrives as a string; if parsing fails, budgetOk is not
                            // set here and the bottom bar keeps its previous amount.
                            mAmount = Double.parseDouble(budget.amount);
                            budgetOk = true;
                            bottomPayLayout.setAmount(mAmount);
                        } catch (Exception e) {
                            ToastUtils.showShortToast("");
                            LogUtils.error("TAG", e.getMessage());
                        }

                        // The timer row and divider become visible, and the countdown starts, only
                        // when time is left.
                        if (budget.remainingPaymentTime > 0) {
                            findViewById(R.id.timer_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.timer_divider).setVisibility(View.VISIBLE);
                            startCountDown(budget.remainingPaymentTime);
                        }
                    } else {
                        ToastUtils.showShortToast("");
                    }
                })
                .setFailListener((code, msg) -> {
                    ToastUtils.showShortToast(msg);
                    budgetOk = false;
                })
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    private void initViews() {
        initToolbar("");
        payTypeLayout = findViewById(R.id.pay_type_layout);
        bottomPayLayout = findViewById(R.id.pay_bottom_layout);
        minuteTv = findViewById(R.id.minute_tv);
        secondTv = findViewById(R.id.second_tv);
        detailTv = findViewById(R.id.detail_tv);
    }

    private void bindListeners() {
        // Stores the choice in the base class field; 0 means no type was chosen, which the confirm
        // check rejects.
        payTypeLayout.setOnPayTypeClickListener(mPayType -> this.mPayType = mPayType);
        bottomPayLayout.setOnConfirmClickListener(() -> {
            if (!budgetOk) {
                ToastUtils.showLongToast("");
                return;
            }
            if (mPayType == 0) {
                ToastUtils.showLongToast("请选择支付方式");
                return;
            }
            // Only an amount below 0.01 with no fractional part takes the zero-payment route. For
            // example, 0.0 goes there, while 0.005 has a fractional part and goes to
            // getPaySignature, as does 12.5.
            if (mAmount < 0.01 && mAmount % 1 == 0) {
                zeroPayRegister();
            } else {
                getPaySignature();
            }
        });
    }

    private void startCountDown(long millis) {
        // One controller is reused, and any running countdown is cancelled first, so a budget
        // reload restarts the timer instead of running two.
        if (countDownTimer == null) {
            countDownTimer = new CountdownController();
        } else {
            countDownTimer.cancel();
        }
        countDownTimer.setMinuteView(minuteTv)
                .setSecondView(secondTv)
                .setOnFinishListener(() -> ToastUtils.showLongToast(""))
                .start(millis);
    }

    private void zeroPayRegister() {
        showLoadingDialog(() -> RequestCanceller.cancel(zeroPayRequest));
        if (zeroPayRequest == null) {
            zeroPayRequest = new ApiRequest();
        }
        // budget is read without a null check; this path is reached only after budgetOk was set,
        // and that requires a parsed budget.
        zeroPayRequest.setUrl("auth/agPay/zeroPaymentForRegister")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("hisOrderNumber", hisOrderNumber)
                .addIntParam("outpatientType", isCloud ? 2 : 1)
                .addParam("payAmount", String.valueOf(mAmount))
                .addParam("invoiceNumber", budget.invoiceNumber)    //发票号码
                .addParam("paymentBudgetNumber", budget.paymentBudgetNumber)
                .setSuccessListener((msg, json, extra) -> onPaySuccess())
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView actionView = (TextView) menu.findItem(R.id.item_common).getActionView();
        actionView.setText("");
        // Reloading also refreshes the amount and may restart the countdown.
        RxViewUtils.throttledClicks(actionView, o -> loadBudget());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(budgetRequest);
        RequestCanceller.cancel(zeroPayRequest);
        // The countdown exists only if a budget with time left was ever loaded.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    protected FamilyVo getFamilyVo() {
        return familyVo;
    }

    @Override
    protected String getBody() {
        // The invoice number comes from the loaded budget, and outpatientType is "2" for cloud and
        // "1" otherwise, matching the numeric values sent to the server elsewhere.
        PayBodyVo vo = new PayBodyVo();
        vo.busType = "1";   //业务类型
        vo.hisOrderNumber = hisOrderNumber; //HIS订单号
        vo.invoiceNumber = budget.invoiceNumber;    //发票号码
        vo.outpatientType = isCloud ? "2" : "1";
        return ((JSONObject) JSONObject.toJSON(vo)).toString();
    }

    @Override
    protected void onPaySuccess() {
        // PaySuccessEvent lets listeners such as onEventBus below close their screens.
        EventBus.getDefault().post(new Event("PaySuccessEvent"));
        ARouter.getInstance().build("/basepay/PaySuccessActivity")
                .withBoolean("isCloud", isCloud)
                .withBoolean("isFromAppointPay", true)
                .navigation();
        finish();
    }

    @Override
    protected void onPayFailed() {
        // Failure does not finish this screen, so back can return here; the failed screen gets the
        // base class's mOutTradeNo.
        ARouter.getInstance().build("/basepay/PayFailedActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("familyVo", familyVo)
                .withString("outTradeNo", mOutTradeNo)
                .withBoolean("isFromAppointPay", true)
                .navigation();
    }

    @Override
    public void onEventBus(Event e) {
        switch (e.name) {
            case "PaySuccessEvent":
                // An instance of this screen that is still open closes when a payment success is
                // reported.
                finish();
                break;
        }
    }
}

/*
 * Pays the bills identified by identificationNumber. onCreate asks the server for a pre-settlement
 * (budget), then shows the amount due and stores it in mAmount. The confirm button requires a
 * successful budget and a chosen pay type. A zero amount is closed through a zero-payment call,
 * and any other amount goes through getPaySignature. Success posts PaySuccessEvent, opens the
 * success screen and finishes, while failure opens the failure screen and stays.
 */
package com.dallavan.pay.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.address.model.AddressVo;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.model.PayBodyVo;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.basepay.view.SelectPayTypeLayout;
import com.dallavan.common.UserSession;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.pay.R;
import com.dallavan.pay.model.BudgetVo;
import com.dallavan.pay.model.ToPayVo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

@Route(path = "/pay/PayOnLineActivity")
public class PayOnLineActivity extends BasePayActivity {
    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    //煎药标识（云支付时使用）
    @Autowired(name = "boilSign")
    String boilSign;
    //配送方式（云支付时使用），为2时需传收货地址
    @Autowired(name = "sendType")
    int sendType;
    //收货地址（云支付且配送方式为2时使用）
    @Autowired(name = "addressVo")
    AddressVo addressVo;
    @Autowired(name = "identificationNumber")
    String identificationNumber;

    private ArrayList<ToPayVo> selectedToPayList;
    private TextView costNameTv, priceTv;
    private SelectPayTypeLayout payTypeLayout;
    private BottomPayLayout bottomPayLayout;

    /**
     * Each request object is reused for repeats (the refresh action reruns loadBudget) and
     * cancelled in onDestroy.
     */
    private ApiRequest budgetRequest, confirmRequest;

    private BudgetVo budget;

    private boolean budgetReady;//是否预结算成功，如果预结算失败，则不能支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_on_line);

        selectedToPayList = getIntent().getParcelableArrayListExtra("selectedToPayList");

        initViews();

        setListeners();

        loadBudget();
    }

    private void initViews() {
        initToolbar("在线支付");

        payTypeLayout = (SelectPayTypeLayout) findViewById(R.id.pay_type_layout);
        bottomPayLayout = (BottomPayLayout) findViewById(R.id.pay_bottom_layout);

        costNameTv = (TextView) findViewById(R.id.cost_name_tv);
        priceTv = (TextView) findViewById(R.id.price_tv);
    }

    private void setListeners() {
        // Stores the choice in the inherited mPayType. 0 means no pay type has been chosen yet.
        payTypeLayout.setOnPayTypeClickListener(mPayType -> this.mPayType = mPayType);
        bottomPayLayout.setOnConfirmClickListener(() -> {
            // budgetReady is true only after a non-null budget with a parsable amount, so the
            // branches below can rely on budget being set.
            if (!budgetReady) {
                ToastUtils.showLongToast("预结算失败，无法支付");
                return;
            }

            if (mPayType == 0) {
                ToastUtils.showLongToast("请选择支付方式");
                return;
            }

            // True for 0.0 and for negative whole numbers. 0.0 takes the zero-payment path, while
            // 0.005 gives 0.005 % 1 = 0.005 and goes to getPaySignature.
            if (mAmount < 0.01 && (mAmount % 1) == 0) {
                confirmZeroPayment();
            } else {
                getPaySignature();
            }
        });
    }

    /**
     * 获取预结算
     */
    private void loadBudget() {
        // Cancelling the loading dialog cancels the budget request.
        showLoadingDialog("预结算中...", () -> RequestCanceller.cancel(budgetRequest));

        if (budgetRequest == null) {
            budgetRequest = new ApiRequest();
        }
        // Address fields are sent only for cloud payment with sendType 2, so addressVo must be
        // non-null in that case.
        if (isCloud && sendType == 2) {
            budgetRequest.addParam("province", addressVo.province)
                    .addParam("provinceId", addressVo.provinceId)
                    .addParam("city", addressVo.city)
                    .addParam("cityId", addressVo.cityId)
                    .addParam("county", addressVo.county)
                    .addParam("countyId", addressVo.countyId)
                    .addParam("detailedAddress", addressVo.detailedAddress)
                    .addParam("consigneeName", addressVo.consigneeName)
                    .addParam("consigneePhone", addressVo.consigneePhone);
        }
        // Clinic payment always sends takeWay 1 and boilSign "0". Cloud payment sends the routed
        // sendType and boilSign, for example takeWay 2 with an address.
        budgetRequest.setUrl("auth/paymentBudget")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("identificationNumbers", identificationNumber)
                .addIntParam("takeWay", isCloud ? sendType : 1)
                .addParam("boilSign", isCloud ? boilSign : "0")
                .setSuccessListener((code, response, extra) -> {
                    budget = JSON.parseObject(response, BudgetVo.class);

                    if (budget != null) {
                        costNameTv.setText("需支付");

                        try {
                            // budget.amount is a string. A parse failure is logged and clears
                            // budgetReady, leaving the price text as it was.
                            mAmount = Double.parseDouble(budget.amount);
                            budgetReady = true;
                            priceTv.setText(PriceFormatter.formatPrice(mAmount, 12, 16));

                            // Gives the confirm bar the same amount the confirm check later tests.
                            bottomPayLayout.setAmount(mAmount);
                        } catch (Exception e) {
                            LogUtils.error("TAG", e.getMessage());
                            budgetReady = false;
                        }
                    } else {
                        // A null body also clears budgetReady.
                        budgetReady = false;
                        ToastUtils.showLongToast("预结算失败");
                    }
                })
                .setFailListener((code, message) -> {
                    ToastUtils.showShortToast(message);

                    // A failed request also blocks paying until a refresh succeeds.
                    budgetReady = false;
                })
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    /**
     * 自付费用为0的情况下，调支付完成接口
     */
    private void confirmZeroPayment() {
        // Reached only through the confirm button with budgetReady true, so budget holds the
        // pre-settlement and invoice numbers sent here.
        showLoadingDialog(() -> RequestCanceller.cancel(confirmRequest));
        if (confirmRequest == null) {
            confirmRequest = new ApiRequest();
        }
        confirmRequest.setUrl("auth/agPay/zeroPaymentConfirm")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("paymentBudgetNumber", budget.paymentBudgetNumber)
                .addParam("identificationNumbers", identificationNumber)
                .addParam("payAmount", String.valueOf(mAmount))
                .addParam("invoiceNumber", budget.invoiceNumber)
                .setSuccessListener((code, response, extra) -> onPaySuccess())
                .setFailListener((code, message) -> {
                    ToastUtils.showShortToast(message);
                })
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    @Override
    protected FamilyVo getFamilyVo() {
        return familyVo;
    }

    @Override
    protected String getBody() {
        // Builds the payment body from the current budget, so it needs a successful loadBudget
        // first.
        PayBodyVo vo = new PayBodyVo();
        vo.busType = "2";
        vo.busType = "2";
        vo.invoiceNumber = budget.invoiceNumber;
        // Splits the comma-separated numbers, so "A1,B2" becomes ["A1", "B2"].
        vo.identificationNumbers = Arrays.asList(identificationNumber.split(","));
        vo.paymentBudgetNumber = budget.paymentBudgetNumber;
        return ((JSONObject)JSONObject.toJSON(vo)).toString();
    }

    @Override
    protected void onPaySuccess() {
        // PayHomeActivity handles this event by refreshing its fragments, and this class's own
        // handler finishes on it.
        EventBus.getDefault().post(new Event("PaySuccessEvent"));

        ARouter.getInstance().build("/basepay/PaySuccessActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("familyVo", getFamilyVo())
                .navigation();

        finish();
    }

    @Override
    protected void onPayFailed() {
        // Unlike success, the screen stays open, so the user can retry. mOutTradeNo is passed
        // along.
        ARouter.getInstance().build("/basepay/PayFailedActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("familyVo", getFamilyVo())
                .withString("outTradeNo", mOutTradeNo)
                .navigation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView tv = (TextView) menu.findItem(R.id.item_common).getActionView();
        tv.setText("刷新");
        // Refresh reruns the pre-settlement, which resets budgetReady from the new result.
        RxViewUtils.throttledClicks(tv, v -> loadBudget());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both requests so no listener touches views after destruction.
        RequestCanceller.cancel(budgetRequest);
        RequestCanceller.cancel(confirmRequest);
    }

    @Override
    public void onEventBus(Event event) {
        switch (event.name) {
            case "PaySuccessEvent":
                // Any PaySuccessEvent closes this screen, including one posted by this activity
                // itself.
                finish();
                break;
        }
    }

}

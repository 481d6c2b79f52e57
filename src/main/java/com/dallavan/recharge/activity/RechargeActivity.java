/*
 * Recharges a patient's account. The patient comes from the intent; without one the patient
 * chooser opens, and its ChangeFamilyEvent sets the patient here. loadUnpaidAmount fetches
 * balance, unpaid and to-pay figures for that patient. The amount, from the edit field or the
 * quick-amount view, goes into the inherited mAmount, and the chosen payment type into mPayType.
 * Confirming validates patient, amount and type and then calls getPaySignature, while the
 * overrides getBody and getFamilyVo supply the patient data for the inherited payment flow. After
 * a successful payment, onPaySuccess broadcasts RechargeSuccessEvent and reloads the figures.
 */
package com.dallavan.recharge.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.model.PayBodyVo;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.basepay.view.SelectAmountView;
import com.dallavan.basepay.view.SelectPayTypeLayout;
import com.dallavan.common.UserSession;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.recharge.R;
import com.dallavan.recharge.model.RechargeVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * The route path differs from the class name; AccountQueryActivity reaches this screen through
 * "/recharge/RechargeHomeActivity".
 */
@Route(path = "/recharge/RechargeHomeActivity")
public class RechargeActivity extends BasePayActivity {

    private FamilyVo familyVo;
    private TextView nameView;
    private TextView balanceView;
    private TextView unpaidView;
    private TextView toPayView;
    private EditText amountEdit;
    private ApiRequest request;
    private BottomPayLayout bottomPayLayout;
    private RechargeVo rechargeVo;
    private RoundTextView accountListButton;
    private SelectPayTypeLayout payTypeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
        initViews();
        initListeners();
        // loadUnpaidAmount reads familyVo.patientBusCardId, so it only runs once a patient exists;
        // otherwise the chooser opens with a title.
        familyVo = getIntent().getParcelableExtra("familyVo");
        if (familyVo != null) {
            nameView.setText(familyVo.getNameAndCardNumber());
            loadUnpaidAmount();
        } else {
            openChangeFamily("选择就诊人");
        }
    }

    private void initViews() {
        initToolbar(getString(R.string.recharge_account_recharge));
        nameView = findViewById(R.id.name_tv);
        balanceView = findViewById(R.id.balance_tv);
        unpaidView = findViewById(R.id.unpaid_amount_tv);
        toPayView = findViewById(R.id.to_pay_amount_tv);
        accountListButton = findViewById(R.id.account_list_tv);
        amountEdit = findViewById(R.id.amount_edt);
        bottomPayLayout = findViewById(R.id.bottom_pay_layout);
        payTypeLayout = findViewById(R.id.pay_type_layout);
    }

    /**
     * The Disposable returned by subscribe is not kept, which is why the CheckResult lint warning
     * is suppressed.
     */
    @SuppressLint("CheckResult")
    private void initListeners() {
        //切换就诊人
        RxViewUtils.throttledClicks(findViewById(R.id.change_family_layout), v -> openChangeFamily(null));
        //账户明细
        RxViewUtils.throttledClicks(accountListButton, v -> ARouter.getInstance()
                .build("/recharge/RechargeRecordActivity")
                .withParcelable("familyVo", familyVo)
                .navigation());
        //充值金额
        RxTextView.textChanges(amountEdit)
                .map(CharSequence::toString)
                .subscribe(s -> {
                    try {
                        // Empty text gives 0; text such as "." that Double.parseDouble rejects
                        // shows a toast, clears the field and sets 0, and clearing fires
                        // textChanges again with "", which yields 0 too.
                        mAmount = !TextUtils.isEmpty(s) ? Double.parseDouble(s) : 0;
                    } catch (Exception e) {
                        ToastUtils.showLongToast("请输入正确的金额");
                        amountEdit.setText("");
                        mAmount = 0;
                    }
                    bottomPayLayout.setAmount(mAmount);
                });
        //快捷金额
        SelectAmountView mSelectAmountView = findViewById(R.id.select_amount_view);
        mSelectAmountView.setOnAmountClickListener(amount -> {
            // A quick amount sets mAmount and the bottom bar but not the edit field, so the field
            // may show a different number until it is edited again.
            mAmount = amount;
            bottomPayLayout.setAmount(mAmount);
        });
        //支付方式
        payTypeLayout.setOnPayTypeClickListener(payType -> this.mPayType = payType);
        //支付
        bottomPayLayout.setOnConfirmClickListener(() -> {
            KeyboardUtils.hideKeyboard(RechargeActivity.this);
            if (familyVo == null) {
                ToastUtils.showLongToast("请选择就诊人");
                return;
            }
            // With mAmount 0, as set for an empty field, payment stops here and the keyboard is
            // reopened on the amount field.
            if (mAmount < 0.01 && mAmount % 1 == 0) {
                ToastUtils.showLongToast("请输入充值金额");
                KeyboardUtils.showKeyboard(mContext, amountEdit);
                return;
            }
            // A payment type of 0 is treated as none chosen.
            if (mPayType == 0) {
                ToastUtils.showLongToast("请选择支付方式");
                return;
            }
            getPaySignature();
        });
    }

    /**
     * The chooser is always asked for a patient with a card; title is null when the user opens it
     * from the change-patient row.
     */
    private void openChangeFamily(String title) {
        ARouter.getInstance()
                .build("/family/ChangeFamilyActivity")
                .withBoolean("isNeedToSelectCard", true)
                .withString("title", title)
                .navigation();
    }

    /**
     * 账户查询
     */
    private void loadUnpaidAmount() {
        // Dismissing the loading dialog cancels the request; the dialog is closed again by the
        // fail and finish listeners.
        showLoadingDialog("账户查询中...", () -> RequestCanceller.cancel(request));
        if (request == null) {
            request = new ApiRequest();
        }
        // This query sends the hospital code from getHospitalCode, not orgid as
        // AccountQueryActivity does, together with the patient card id.
        request.setUrl("auth/hisaccount/unpaidAmount")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("patientCode", familyVo.patientBusCardId)
                .setSuccessListener((code, body, msg) -> {
                    rechargeVo = JSON.parseObject(body, RechargeVo.class);
                    if (rechargeVo != null) {
                        balanceView.setText(rechargeVo.getAccountBalance());
                        // Each figure is written only when its getter returns non-null, so an
                        // older value can stay on screen.
                        if (rechargeVo.geUnpaidAmount(mContext) != null) {
                            unpaidView.setText(rechargeVo.geUnpaidAmount(mContext));
                        }
                        if (rechargeVo.getPaymentAmount(mContext) != null) {
                            toPayView.setText(rechargeVo.getPaymentAmount(mContext));
                        }
                        accountListButton.setVisibility(View.VISIBLE);
                    } else {
                        // A body that parses to null clears all three figures and hides the
                        // account-detail button.
                        ToastUtils.showLongToast(getString(R.string.common_account_query_failed));
                        balanceView.setText("");
                        unpaidView.setText("");
                        toPayView.setText("");
                        accountListButton.setVisibility(View.GONE);
                    }
                }).setFailListener((code, message) -> dismissLoadingDialog()).setFinishListener(this::dismissLoadingDialog).get();
    }

    @Override
    protected String getBody() {
        PayBodyVo vo = new PayBodyVo();
        // Builds the payment body as the JSON form of a PayBodyVo holding busType and this
        // patient's card id.
        vo.busType = "3";
        vo.patientCode = familyVo.patientBusCardId;
        return ((JSONObject) JSONObject.toJSON(vo)).toString();
    }

    @Override
    protected void onPayFailed() {

    }

    @Override
    protected void onPaySuccess() {
        // AccountQueryActivity handles this event by re-querying, and this screen reloads its own
        // figures right after.
        EventBus.getDefault().post(new Event("RechargeSuccessEvent"));
        loadUnpaidAmount();
    }

    @Override
    protected FamilyVo getFamilyVo() {
        return familyVo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
    }

    @Override
    public void onEventBus(Event event) {
        switch (event.name) {
            case "ChangeFamilyEvent":
                familyVo = (FamilyVo) event.data;
                // After a patient change only realname is shown, unlike the name-and-card text set
                // in onCreate.
                nameView.setText(familyVo.realname);
                loadUnpaidAmount();
                break;
        }
    }
}

/*
 * Deposit top-up screen for a hospital stay. On start it opens the family chooser; its
 * ChangeFamilyEvent reaches onEventBus, which stores family and calls loadBalance. loadBalance
 * shows the stay number, spent and remaining amounts, and keeps the stay number in
 * family.inHosNumber. The user then types or picks an amount and a pay method, and confirm checks
 * family, amount and method before calling getPaySignature. getFamilyVo and getBody are the hooks
 * this class supplies to BasePayActivity, and a successful payment reloads the balance.
 */
package com.dallavan.prepay.activity;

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
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.prepay.R;
import com.dallavan.prepay.model.PrepayVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

@Route(path = "/prepay/PrepayHomeActivity")
public class PrepayHomeActivity extends BasePayActivity {

    private TextView nameText, recordCodeText, consumptionText, prepayText;
    private RoundTextView viewRecordButton;
    private EditText amountInput;
    private SelectPayTypeLayout payTypeLayout;
    private BottomPayLayout bottomPayLayout;

    /**
     * Null until the first ChangeFamilyEvent; loadBalance and getBody read it without a null
     * check.
     */
    private FamilyVo family;
    /**
     * Created on the first loadBalance and reused after that; the loading dialog's cancel action
     * and onDestroy both cancel it.
     */
    private ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepay_activity_home);
        initViews();
        bindListeners();
        // The chooser opens at once, so a family member is picked before any balance is loaded.
        openChangeFamily("选择就诊人");
    }

    private void initViews() {
        initToolbar(getString(R.string.prepay_prepay));
        nameText = findViewById(R.id.name_tv);
        recordCodeText = findViewById(R.id.zyh_02_tv);
        consumptionText = findViewById(R.id.consumption_amount_tv);
        prepayText = findViewById(R.id.prepay_amount_tv);
        viewRecordButton = findViewById(R.id.view_record_tv);
        amountInput = findViewById(R.id.amount_edt);
        bottomPayLayout = findViewById(R.id.bottom_pay_layout);
        payTypeLayout = findViewById(R.id.pay_type_layout);
    }

    // 绑定事件
    @SuppressLint("CheckResult")
    private void bindListeners() {
        // 切换就诊人
        RxViewUtils.throttledClicks(findViewById(R.id.change_family_layout), v -> openChangeFamily(null));
        // 充值记录
        RxViewUtils.throttledClicks(viewRecordButton, v ->
                ARouter.getInstance().build("/prepay/PrePayRecordActivity")
                        .withParcelable("familyVo", family).navigation());
        // 金额变化
        RxTextView.textChanges(amountInput).map(CharSequence::toString).subscribe(s -> {
            try {
                // Empty text gives 0 and "12.5" gives 12.5.
                mAmount = !TextUtils.isEmpty(s) ? Double.parseDouble(s) : 0;
            } catch (Exception e) {
                // Text that does not parse, such as ".", shows a toast and clears the field.
                // Clearing fires this subscriber again with empty text, so the amount ends at 0.
                ToastUtils.showLongToast("请输入正确的金额");
                amountInput.setText("");
                mAmount = 0;
            }
            // Runs on every edit, so the bottom bar always shows the amount that confirm will
            // check.
            bottomPayLayout.setAmount(mAmount);
        });
        // 快捷取值
        ((SelectAmountView) findViewById(R.id.select_amount_view)).setOnAmountClickListener(amount -> {
            // A quick pick sets mAmount directly and leaves the text field as it is.
            mAmount = (double) amount;
            bottomPayLayout.setAmount(mAmount);
        });
        // 选择支付类型
        payTypeLayout.setOnPayTypeClickListener(type -> mPayType = type);
        // Checks run in order (family, amount, pay type), and the first one that fails shows its
        // toast and stops.
        bottomPayLayout.setOnConfirmClickListener(() -> {
            KeyboardUtils.hideKeyboard(PrepayHomeActivity.this);
            if (family == null) {
                ToastUtils.showLongToast("请选择就诊人");
                return;
            }
            // 金额小于0.01且为整数
            if (mAmount < 0.01 && mAmount % 1 == 0) {
                ToastUtils.showLongToast("请输入充值金额");
                KeyboardUtils.showKeyboard(mContext, amountInput);
                return;
            }
            // A pay type of 0 is treated as no method chosen; the pay type layout's listener sets
            // a value.
            if (mPayType == 0) {
                ToastUtils.showLongToast("请选择支付方式");
                return;
            }
            getPaySignature();
        });
    }

    /**
     * 打开选择就诊人界面
     *
     * @param title 标题
     */
    private void openChangeFamily(String title) {
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withBoolean("isNeedToSelectCard", false)
                .withString("title", title).navigation();
    }

    // 查询住院信息
    private void loadBalance() {
        String title = "住院信息查询中...";
        // Cancelling the loading dialog cancels the same request object used below.
        showLoadingDialog(title, () -> RequestCanceller.cancel(request));

        if (request == null) {
            request = new ApiRequest();
        }
        request.setUrl("auth/hospitalization/getBalance")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("patientCode", family.patientcode)
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .setSuccessListener((status, json, extra) -> {
                    // Success parses one PrepayVo; a null result is handled as "no stay found".
                    PrepayVo vo = JSON.parseObject(json, PrepayVo.class);
                    if (vo != null) {
                        family.inHosNumber = vo.inHospitalRecordNumber;// 记录住院号以便充值查询使用
                        recordCodeText.setText(vo.inHospitalRecordCode);
                        consumptionText.setText(PriceFormatter.formatPrice(vo.payedAmount, 12, 14));
                        prepayText.setText(PriceFormatter.formatPrice(vo.surplusAmount, 12, 14));
                    } else {
                        ToastUtils.showLongToast("未查询到住院信息");
                        // Clearing the stay number hides the record button in the finish handler
                        // and makes getBody send an empty stay number.
                        family.inHosNumber = "";
                        recordCodeText.setText("");
                        consumptionText.setText("");
                        prepayText.setText("");
                    }
                })
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(() -> {
                    dismissLoadingDialog();
                    // Runs after success or failure. The record button shows only when a stay
                    // number is known; after a failure, inHosNumber keeps whatever it held before.
                    viewRecordButton.setVisibility(TextUtils.isEmpty(family.inHosNumber) ? View.INVISIBLE : View.VISIBLE);
                })
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
    }

    @Override
    public void onEventBus(Event event) {
        String name = event.name;
        // Events are matched by name; only "ChangeFamilyEvent" is handled, and its data is cast to
        // FamilyVo.
        switch (name) {
            case "ChangeFamilyEvent":
                family = (FamilyVo) event.data;
                nameText.setText(family.realname);
                // Each family change reloads the balance for the new patient.
                loadBalance();
                break;
            default:
                break;
        }
    }

    @Override
    protected FamilyVo getFamilyVo() {
        return family;
    }

    @Override
    protected String getBody() {
        // Builds the payment body from the chosen family. inHospitalRecordNumber comes from the
        // last loadBalance, so it is empty when no stay was found.
        PayBodyVo vo = new PayBodyVo();
        vo.busType = "4";
        vo.patientCode = family.patientcode;
        vo.inHospitalRecordNumber = family.inHosNumber;
        // fastjson turns the object into a JSON tree, and toString gives the body text.
        return JSONObject.toJSON(vo).toString();
    }

    @Override
    protected void onPaySuccess() {
        // The deposit is on the stay now: show the new balance.
        loadBalance();
    }

    @Override
    protected void onPayFailed() {

    }
}

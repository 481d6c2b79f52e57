/*
 * Shows the details of one registration, fetched from the server for the order number carried by
 * the routed SignVo, with a barcode of the patient's card number. onCreate sizes the background
 * and barcode views first and then starts loadData. A successful GET is parsed into ghdVo, and
 * fillData copies it into the views. The loading dialog's cancel callback and onDestroy both
 * cancel the requests held in the two request fields.
 */
package com.dallavan.sign.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.BarcodeUtils;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.util.ToolbarUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.sign.R;
import com.dallavan.sign.model.GhdVo;
import com.dallavan.sign.model.SignVo;

@Route(path = "/sign/GhdActivity")
public class GhdActivity extends BaseActivity {
    /**
     * Filled from the "signVo" extra that SignHomeActivity passes with withParcelable; loadData
     * reads its hisOrderNumber, so it must be non-null before onCreate reaches loadData.
     */
    @Autowired(name = "signVo")
    SignVo signVo;
    private ImageView qrCodeView;
    private TextView nameView;
    private TextView sexView;
    private TextView ageView;
    private TextView numberView;
    private TextView regFeeView;//挂号费用
    private RoundTextView payStatusView;
    private TextView deptView;
    private TextView doctorView;
    private TextView dateView;
    private TextView timeView;
    private TextView serialView;
    private TextView addressView;
    private TextView balanceView;
    private TextView tipsView;
    private TextView rechargeView;
    private TextView getNumTimeView;

    private ApiRequest request;
    private ApiRequest pendingRequest;
    /**
     * Written by the success listener in loadData and read by fillData; it is null until the first
     * successful response.
     */
    private GhdVo ghdVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_activity_ghd);
        initViews();
        loadData();
    }

    private void initViews() {
        ToolbarUtils.translucentStatusBar(this);
        initToolbar(getString(R.string.sign_ghd));
        ToolbarUtils.addStatusBarPadding(this, mToolbar);
        mToolbar.setNavigationIcon(R.drawable.base_back_white);

        qrCodeView = findViewById(R.id.qr_code_iv);
        nameView = findViewById(R.id.name_tv);
        sexView = findViewById(R.id.sex_tv);
        ageView = findViewById(R.id.age_tv);
        numberView = findViewById(R.id.number_tv);
        regFeeView = findViewById(R.id.ghfy_tv);
        payStatusView = findViewById(R.id.pay_status_tv);
        deptView = findViewById(R.id.dept_tv);
        doctorView = findViewById(R.id.doc_tv);
        dateView = findViewById(R.id.date_tv);
        timeView = findViewById(R.id.time_tv);
        serialView = findViewById(R.id.jzxh_tv);
        addressView = findViewById(R.id.address_tv);
        balanceView = findViewById(R.id.balance_tv);
        tipsView = findViewById(R.id.tips_tv);
        rechargeView = findViewById(R.id.recharge_tv);
        getNumTimeView = findViewById(R.id.get_num_time_tv);

        adjustImageSize();
    }

    private void adjustImageSize() {
        LinearLayout bgLayout = findViewById(R.id.bg_layout);
        // The background spans the screen width minus the dp_36 dimension, and its height keeps a
        // 1040:680 ratio.
        int bgWidth = ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_36);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bgLayout.getLayoutParams();
        lp.width = bgWidth;
        // Multiplying before dividing keeps integer precision: a width of 1000 px gives 1000 *
        // 1040 / 680 = 1529 px.
        lp.height = bgWidth * 1040 / 680;
        bgLayout.setLayoutParams(lp);

        int qrCodeWidth = ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_76);
        LinearLayout.LayoutParams qrLp = (LinearLayout.LayoutParams) qrCodeView.getLayoutParams();
        qrLp.width = qrCodeWidth;
        // The barcode height is one fifth of its width, so a 600 px wide view gets 600 * 120 / 600
        // = 120 px.
        qrLp.height = qrCodeWidth * 120 / 600;
        qrCodeView.setLayoutParams(qrLp);
    }

    private void loadData() {
        showLoadingDialog(() -> {
            // Dismissing the loading dialog runs this callback, which cancels both requests so a
            // late response does not fill the screen.
            RequestCanceller.cancel(request);
            RequestCanceller.cancel(pendingRequest);
        });
        // The request object is created once and reused on later calls.
        if (request == null) {
            request = new ApiRequest();
        }
        request.setUrl("auth/takeNumber/getRegistrationForm")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("hisOrderNumber", signVo.hisOrderNumber)
                .setSuccessListener((code, body, msg) -> {
                    ghdVo = JSON.parseObject(body, GhdVo.class);
                    // A body that parses to null is treated as a failure: a toast is shown instead
                    // of filling the views, and the dialog is dismissed in both branches.
                    if (ghdVo != null) {
                        fillData();
                        dismissLoadingDialog();
                    } else {
                        ToastUtils.showLongToast("获取挂号单详情失败");
                        dismissLoadingDialog();
                    }
                })
                .setFailListener((code, message) -> {
                    ToastUtils.showShortToast(message);
                    dismissLoadingDialog();
                })
                .get();
    }

    @SuppressLint("SetTextI18n")
    private void fillData() {
        // The bitmap takes the view's current size, which follows the layout params set in
        // adjustImageSize once layout has run.
        Bitmap bitmap = BarcodeUtils.createBarcode(mContext, ghdVo.patientMedicalCardNumber, qrCodeView.getWidth(), qrCodeView.getHeight(), false);
        qrCodeView.setImageBitmap(bitmap);
        nameView.setText(ghdVo.patientName);
        sexView.setText(ghdVo.getSex());
        ageView.setText(ghdVo.patientAge + "岁");
        numberView.setText(ghdVo.patientMedicalCardNumber);
        // regFee arrives as a string; a null or non-numeric value makes parseDouble throw, and the
        // exception is logged, leaving the fee view as it was.
        try {
            double regFee = Double.parseDouble(ghdVo.regFee);
            regFeeView.setText(PriceFormatter.formatPrice(regFee, 12, 16));
        } catch (Exception e) {
            LogUtils.error("TAG", e.getMessage());
        }
        // The pay status comes from the routed signVo, not from the fetched detail.
        payStatusView.setText(signVo.getPayStatusStr());
        deptView.setText(ghdVo.departmentName);
        doctorView.setText(ghdVo.doctorName);
        dateView.setText(ghdVo.scheduleDate);
        timeView.setText(ghdVo.getTime());
        serialView.setText(ghdVo.serialNumber);
        addressView.setText(ghdVo.departmentLocation);
        getNumTimeView.setText(ghdVo.commitTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
        RequestCanceller.cancel(pendingRequest);
    }

}

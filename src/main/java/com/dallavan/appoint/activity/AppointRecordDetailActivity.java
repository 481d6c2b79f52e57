/*
 * Shows one appointment record received as a Parcelable extra and, for cloud appointments, fetches
 * and displays its evaluation state. onCreate fills the views from appointRecordVo, wires the back
 * and cancel buttons, then calls loadEvaluateState. The server reply decides between an evaluate
 * button and a read-only star bar. A single ApiRequest is reused for every load and cancelled on
 * destroy or when the loading dialog is dismissed. EvaluateSuccessEvent triggers a reload and
 * CancelAppointSuccessEvent closes the screen.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.BarUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.util.ToolbarUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.view.StarBar;
import com.dallavan.evaluate.model.EvaluateDetailVo;
import com.dallavan.evaluate.template.EvaluateTemplateLoader;

@Route(path = "/appoint/AppointRecordDetailActivity")
public class AppointRecordDetailActivity extends BaseActivity {
    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "appointRecordVo")
    AppointRecordVo appointRecordVo;

    private ImageView backIv;
    private RoundTextView evaluateTv;
    private LinearLayout starLayout;
    private StarBar starBar;
    private TextView cancelAppointTv;

    private ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_record_detail);

        initViews();
        bindListeners();
        loadEvaluateState();
    }

    private void initViews() {
        ToolbarUtils.translucentStatusBar(this);
        backIv = findViewById(R.id.back_iv);
        ((LinearLayout.LayoutParams) backIv.getLayoutParams()).setMargins(0, BarUtils.getStatusBarHeight(), 0, 0);
        evaluateTv = findViewById(R.id.evaluate_rtv);
        starLayout = findViewById(R.id.star_layout);
        starBar = findViewById(R.id.star_bar);

        TextView appointStatusTv = findViewById(R.id.status_tv);
        TextView payStatusTv = findViewById(R.id.pay_status_tv);
        TextView docTv = findViewById(R.id.doc_tv);
        RoundTextView deptTv = findViewById(R.id.dept_tv);
        TextView addressTv = findViewById(R.id.address_tv);
        TextView dateTv = findViewById(R.id.date_tv);
        TextView timeTv = findViewById(R.id.time_tv);
        TextView nameTv = findViewById(R.id.name_tv);
        TextView mzhTv = findViewById(R.id.mzh_tv);
        TextView costTv = findViewById(R.id.cost_tv);

        // appointRecordVo must be non-null here; if the "appointRecordVo" extra was missing, this
        // line throws.
        appointStatusTv.setText(appointRecordVo.getOrderStatusStr());
        payStatusTv.setText(appointRecordVo.getPayStatusStr(mContext));
        docTv.setText(appointRecordVo.doctorName);
        deptTv.setText(appointRecordVo.departmentName);
        addressTv.setText(appointRecordVo.visitAddress);
        dateTv.setText(appointRecordVo.scheduleDate);
        timeTv.setText(appointRecordVo.getDiagnoseTime());
        nameTv.setText(appointRecordVo.patientName);
        mzhTv.setText(appointRecordVo.patientMedicalCardNumber);
        // Double.parseDouble throws on a null or non-numeric regFee. The catch logs the message,
        // and costTv keeps its layout text.
        try {
            costTv.setText(PriceFormatter.formatPrice(Double.parseDouble(appointRecordVo.regFee), 12, 16));
        } catch (Exception e) {
            LogUtils.error("TAG", e.getMessage());
        }

        if (isCloud) {
            TextView tipsTv = findViewById(R.id.tips_tv);
            tipsTv.setText(getString(R.string.appoint_record_notice_cloud));
        }

        cancelAppointTv = findViewById(R.id.cancel_appoint_tv);
        if (isCloud) {
            // Cancelling is offered only while the unpaid order's payment time has not run out
            long offset = System.currentTimeMillis() - appointRecordVo.localCurrentTime;
            long remainPayTime = appointRecordVo.remainingPaymentTime * 1000L;
            remainPayTime -= offset;
            cancelAppointTv.setVisibility(appointRecordVo.payStatus == 1 && remainPayTime > 0 ? View.VISIBLE : View.GONE);
        } else {
            // Non-cloud records leave the decision to the record's own showCancelAppointBtn.
            cancelAppointTv.setVisibility(appointRecordVo.showCancelAppointBtn() ? View.VISIBLE : View.GONE);
        }
    }

    private void bindListeners() {
        backIv.setOnClickListener(v -> finish());

        // The cancel screen receives this same record. Its success event reaches onEventBus below,
        // which finishes this screen.
        RxViewUtils.throttledClicks(cancelAppointTv, v -> {
            ARouter.getInstance().build("/appoint/CancelAppointActivity")
                    .withParcelable("appointRecordVo", appointRecordVo)
                    .navigation();
        });
    }

    /**
     * Created on the first tap of the evaluate button. onDestroy cancels its request only once it
     * exists.
     */
    private EvaluateTemplateLoader evaluateHelper;

    private void loadEvaluateState() {
        // Non-cloud records make no request, so the evaluate button and star layout keep their
        // layout visibility.
        if (!isCloud) {
            return;
        }

        // Dismissing the loading dialog cancels the in-flight request through this callback.
        showLoadingDialog(() -> RequestCanceller.cancel(request));
        // The same ApiRequest object is reused when EvaluateSuccessEvent calls this method again.
        if (request == null) request = new ApiRequest();
        request.setUrl("auth/evaluation/queryPatientEvaluateDetails")
                .addIntParam("templateId", 2)
                .addParam("correlationId", appointRecordVo.hisOrderNumber)
                .setSuccessListener((flag, responseStr, msg) -> {
                    // A null parse result returns early and leaves the evaluate and star views as
                    // they were.
                    EvaluateDetailVo detailVo = JSON.parseObject(responseStr, EvaluateDetailVo.class);
                    if (detailVo == null) {
                        return;
                    }
                    showEvaluateState(detailVo);
                })
                .setFailListener((errorNo, msg) -> {
                    ToastUtils.showShortToast(msg);
                })
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    private void showEvaluateState(EvaluateDetailVo detailVo) {
        // An evaluable record shows the evaluate button and hides the stars. Otherwise the stars
        // show the existing score.
        if (detailVo.evaluable()) {
            evaluateTv.setVisibility(View.VISIBLE);
            starLayout.setVisibility(View.GONE);

            RxViewUtils.throttledClicks(evaluateTv, v -> {
                if (evaluateHelper == null) evaluateHelper = new EvaluateTemplateLoader();
                evaluateHelper.loadTemplate(this, appointRecordVo.hisOrderNumber, appointRecordVo.doctorCode, appointRecordVo.doctorName);
            });
            return;
        }

        evaluateTv.setVisibility(View.GONE);
        starLayout.setVisibility(View.VISIBLE);

        starBar.setStarClickable(false)
                .setFillStarNum((int) Math.round((double) detailVo.averageScore / 2))
                .updateStars();
        RxViewUtils.throttledClicks(starBar, v -> {
            // The whole detail object is passed as a JSON string under "detailJson", so the next
            // screen needs no further request.
            ARouter.getInstance().build("/evaluate/EvaluateDetailActivity")
                    .withString("detailJson", JSONObject.toJSONString(detailVo))
                    .navigation();
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);

        if (evaluateHelper != null) {
            evaluateHelper.cancelRequest();
        }
    }

    @Override
    public void onEventBus(Event event) {
        // The two checks are independent ifs, not else-branches, so each event name is tested
        // separately.
        if ("CancelAppointSuccessEvent".equals(event.name)) {
            finish();
        }

        if ("EvaluateSuccessEvent".equals(event.name)) {
            loadEvaluateState();
        }
    }
}

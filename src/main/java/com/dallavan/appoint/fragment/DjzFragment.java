/*
 * Shows the hospital's pending appointment records in a swipe-refreshable list and, in cloud mode,
 * runs a live payment countdown on each unpaid row. The "isCloud" argument decides the
 * outpatientType sent to "auth/appointment/listAppointmentWait" (2 for cloud, otherwise 1) and
 * which buttons each row shows. initView builds the adapter over the shared records list and wires
 * refreshListener to the swipe gesture. loadData3 creates the ApiRequest and then fires
 * refreshListener, so it has to run before refresh() or a swipe can reach the request. onDestroy
 * cancels the pending request, every countdown timer and any evaluation-template request.
 */
package com.dallavan.appoint.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.appoint.widget.RefreshCountDownTimer;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.evaluate.template.EvaluateTemplateLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 待就诊的预约记录
 */
public class DjzFragment extends BaseLazyLoadFragment {
    /**
     * Read once from the arguments in onCreate; it selects the outpatientType parameter and turns
     * on the countdown, pay and evaluate controls.
     */
    private boolean isCloud;
    private BaseRecyclerAdapter<AppointRecordVo> adapter;
    /**
     * The adapter is built on this exact list, so the success handler clears and refills it in
     * place rather than swapping in a new list.
     */
    private List<AppointRecordVo> records = new ArrayList<>();
    private ApiRequest apiClient;
    /**
     * Created on the first countdown, keyed by the row view's hashCode; a rebind of the same view
     * overwrites that view's entry, so it holds at most one timer per row view.
     */
    private SparseArray<CountDownTimer> countdownTimers;

    /**
     * Created on the first evaluate click and reused; onDestroy cancels its request only if it was
     * ever created.
     */
    private EvaluateTemplateLoader evaluateHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isCloud = getArguments().getBoolean("isCloud", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.appoint_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        isLoaded = true;
        // Loads at once if the fragment became visible before its view was ready; otherwise
        // loadData does it on a later visibility change. The isPrepared check stops a second load
        // after a fetch has finished.
        if (userVisible && !isPrepared) {
            loadData3();
        }
    }

    private void initView() {
        // Records are bound through bind, and recycling goes through recycle, which stops that
        // row's countdown.
        adapter = new BaseRecyclerAdapter<AppointRecordVo>(context, R.layout.appoint_item_record, records) {
            @Override
            protected void convert(ViewHolder holder, AppointRecordVo item, int position) {
                bind(holder, item, position);
            }

            @Override
            public void onViewRecycled(@NonNull ViewHolder holder) {
                recycle(holder);
            }

            // A row view may be reused for a different record, so every visibility flag is set
            // again on each bind and click handlers are attached again for the new record.
            protected void bind(ViewHolder holder, final AppointRecordVo vo, int position) {
                holder.setText(R.id.name_tv, vo.getNameCardStr());
                holder.setText(R.id.status_tv, vo.getOrderStatusStr());
                holder.setText(R.id.dept_tv, vo.departmentName);
                holder.setText(R.id.doc_tv, vo.doctorName);
                holder.setText(R.id.time_tv, vo.getDiagnoseTime());
                holder.setText(R.id.price_tv, vo.regFee + "元");
                holder.setText(R.id.pay_status_tv, vo.getPayStatusStr(context));
                holder.setTextColor(R.id.pay_status_tv, vo.getPayStatusColor(isCloud, context));
                holder.setVisible(R.id.evaluate_rtv, isCloud && vo.isEvaluable == 1); //可评价

                // Outside cloud mode, cancel and book-again are mutually exclusive: cancel shows
                // only for a pending order (status 1 or 5) that is still unpaid.
                if (!isCloud) {
                    holder.setVisible(R.id.appoint_again_tv, !vo.showCancelAppointBtn());
                    holder.setVisible(R.id.cancel_appoint_tv, vo.showCancelAppointBtn());
                }

                if (isCloud) {
                    // A reused row view still carries the timer of its previous record in its tag;
                    // cancelling it first stops two timers writing to the same timer_tv.
                    CountDownTimer countDownTimer = (CountDownTimer) holder.getConvertView().getTag();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Despite its name, countSeconds holds milliseconds: the remaining time in
                    // seconds times 1000, minus the time passed since the list was fetched. For
                    // example, 900 s remaining and 60,000 ms since the fetch gives 840,000 ms.
                    long countSeconds = vo.remainingPaymentTime * 1000 - (System.currentTimeMillis() - vo.localCurrentTime);

                    // The countdown and pay button appear only when the order is unpaid (payStatus
                    // 1) and time is still left; an unpaid order whose time has run out falls
                    // through to the else branch.
                    if (vo.payStatus == 1 && countSeconds > 0) {
                        holder.setVisible(R.id.cancel_appoint_tv, true);
                        holder.setVisible(R.id.appoint_again_tv, false);
                        holder.setVisible(R.id.timer_tv, true);
                        holder.setVisible(R.id.pay_tv, true);

                        // Ticks once a second into timer_tv and is handed refreshListener, the
                        // same listener that reloads the list.
                        CountDownTimer cdt = new RefreshCountDownTimer(countSeconds, 1000)
                                .setCountdownText(((TextView) holder.getView(R.id.timer_tv)))
                                .setRefreshListener(refreshListener);
                        // Kept in the view's tag so the next bind or recycle of this view can find
                        // and cancel it.
                        holder.getConvertView().setTag(cdt);
                        cdt.start();

                        if (countdownTimers == null) {
                            countdownTimers = new SparseArray<>();
                        }
                        // Also recorded in the fragment-wide map so onDestroy can stop timers
                        // whose rows are still on screen.
                        countdownTimers.put(holder.getConvertView().hashCode(), cdt);

                        RxViewUtils.throttledClicks(holder.getView(R.id.pay_tv),
                                o -> {
                                    FamilyVo familyVo = new FamilyVo();
                                    familyVo.realname = vo.patientName;
                                    // Only the patient name is known from the record, so the
                                    // family entry passed to the payment screen has an empty
                                    // mobile number.
                                    familyVo.mobile = "";
                                    ARouter.getInstance().build("/appoint/AppointPayActivity")
                                            .withBoolean("isCloud", isCloud)
                                            .withString("hisOrderNumber", vo.hisOrderNumber)
                                            .withParcelable("familyVo", familyVo)
                                            .navigation();
                                });

                    } else {
                        // With no countdown running, cancel is offered only for paid orders
                        // (payStatus 2), and book-again is always offered.
                        holder.setVisible(R.id.cancel_appoint_tv, vo.payStatus == 2);
                        holder.setVisible(R.id.appoint_again_tv, true);
                        holder.setVisible(R.id.timer_tv, false);
                        holder.setVisible(R.id.pay_tv, false);
                    }
                }

                // A tap anywhere else on the row opens the record detail.
                RxViewUtils.throttledClicks(holder.getConvertView(),
                        o -> ARouter.getInstance().build("/appoint/AppointRecordDetailActivity")
                                .withParcelable("appointRecordVo", vo)
                                .withBoolean("isCloud", isCloud)
                                .navigation());

                RxViewUtils.throttledClicks(holder.getView(R.id.cancel_appoint_tv),
                        o -> ARouter.getInstance().build("/appoint/CancelAppointActivity")
                                .withParcelable("appointRecordVo", vo)
                                .navigation());

                // Book-again rebuilds the department and doctor from this record's names and codes
                // and opens that doctor's home page.
                RxViewUtils.throttledClicks(holder.getView(R.id.appoint_again_tv),
                        o -> {
                            DeptVo deptVo = new DeptVo();
                            deptVo.departmentName = vo.departmentName;
                            deptVo.departmentCode = vo.departmentCode;

                            DocVo docVo = new DocVo();
                            docVo.doctorName = vo.doctorName;
                            docVo.doctorCode = vo.doctorCode;
                            ARouter.getInstance().build("/appoint/DocHomeActivity")
                                    .withParcelable("deptVo", deptVo)
                                    .withParcelable("docVo", docVo)
                                    .withBoolean("isCloud", isCloud)
                                    .navigation();
                        });

                RxViewUtils.throttledClicks(holder.getView(R.id.evaluate_rtv),
                        o -> {
                            if (evaluateHelper == null) {
                                evaluateHelper = new EvaluateTemplateLoader();
                            }
                            evaluateHelper.loadTemplate(activity, vo.hisOrderNumber, vo.doctorCode, vo.doctorName);
                        });
            }

            // Called from onViewRecycled; outside cloud mode no timer is ever tagged on a row, so
            // there is nothing to cancel.
            public void recycle(@NonNull ViewHolder holder) {
                super.onViewRecycled(holder);
                if (isCloud) {
                    CountDownTimer countDownTimer = (CountDownTimer) holder.getConvertView().getTag();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            }
        };

        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerview = rootView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setAdapter(adapter);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);

        // Shows the loading, content, empty and error states over the swipe layout.
        loadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        loadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    @Override
    protected void loadData() {
        // The base class's visibility hook; it only loads when the view is built and no fetch has
        // finished yet.
        if (isLoaded && !isPrepared) {
            loadData3();
        }
    }

    /**
     * The loading indicator is shown here and not in refreshListener, so a swipe refresh does not
     * cover the list with it.
     */
    public void loadData3() {
        loadViewHelper.showLoading();
        if (apiClient == null) {
            apiClient = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    /**
     * Shared by the swipe gesture, refresh(), the empty-state retry and the countdown timers. It
     * uses apiClient without a null check, so it relies on loadData3 having created it.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The request always sends an empty patientCode and visitStatus 1; only outpatientType
            // changes with isCloud.
            apiClient.setUrl("auth/appointment/listAppointmentWait")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("patientCode", "")
                    .addIntParam("visitStatus", 1)
                    .addIntParam("outpatientType", isCloud ? 2 : 1)
                    .setSuccessListener((code, json, msg) -> {
                        List<AppointRecordVo> list = JSON.parseArray(json, AppointRecordVo.class);
                        // A null or empty result switches to the empty view but leaves the current
                        // records in the list.
                        if (list != null && list.size() > 0) {
                            records.clear();
                            records.addAll(list);
                            long localCurrentTime = System.currentTimeMillis();
                            for (AppointRecordVo vo : records) {
                                vo.localCurrentTime = localCurrentTime;
                            }
                            adapter.notifyDataSetChanged();
                            loadViewHelper.showContent();
                        } else {
                            loadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .setFailListener((code, msg) -> {
                        ToastUtils.showShortToast(msg);
                        // The error view's retry goes through loadData3 so the loading state
                        // appears again.
                        loadViewHelper.showError(view -> loadData3());
                    })
                    .setFinishListener(() -> {
                        loadViewHelper.hideLoading();
                        // Runs after success or failure, so one completed attempt of either kind
                        // stops later visibility changes from reloading.
                        isPrepared = true;
                    }).get();
        }
    };

    // 刷新数据
    public void refresh() {
        refreshListener.onRefresh();
    }

    //取消倒计时
    private void cancelCountdownTimers() {
        // No timer was ever started, for example outside cloud mode.
        if (countdownTimers == null) {
            return;
        }
        final int size = countdownTimers.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer timer = countdownTimers.get(countdownTimers.keyAt(i));
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The request and timers are stopped so no callback or tick touches this fragment's views
        // after it is destroyed.
        RequestCanceller.cancel(apiClient);
        cancelCountdownTimers();
        if (evaluateHelper != null) {
            evaluateHelper.cancelRequest();
        }
    }
}

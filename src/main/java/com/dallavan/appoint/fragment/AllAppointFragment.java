/*
 * Lists the user's appointment records and lets each one be opened, cancelled, booked again, paid
 * or rated. Loading is lazy: the first fetch runs once the view exists and the page is visible,
 * and isPrepared set in the finish callback stops later lazy calls from repeating it.
 * refreshListener sends the single list request for pull-to-refresh, first load and external
 * refreshes, stamping each record with the local receive time. In cloud mode, a row awaiting
 * payment runs a per-second countdown built from that stamp. The countdown is stored on the row
 * view and in a map, so recycling and destruction can cancel it.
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
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.evaluate.template.EvaluateTemplateLoader;

import java.util.ArrayList;
import java.util.List;

public class AllAppointFragment extends BaseLazyLoadFragment {
    /**
     * Read once from the arguments; it chooses outpatientType 2 over 1 and turns on the countdown,
     * pay and evaluate controls.
     */
    private boolean isCloud;
    private List<AppointRecordVo> records = new ArrayList<>();
    private BaseRecyclerAdapter<AppointRecordVo> recordAdapter;
    /**
     * Created on first countdown; keyed by the row view's hashCode, so a reused view's new timer
     * replaces its old entry.
     */
    private SparseArray<CountDownTimer> countDownTimers;
    private ApiRequest request;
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.appoint_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAdapter();
        isLoaded = true;
        if (userVisible && !isPrepared) {
            loadData2();
        }
    }

    private void initAdapter() {
        recordAdapter = new BaseRecyclerAdapter<AppointRecordVo>(context, R.layout.appoint_item_record, records) {
            @Override
            public void onViewRecycled(@NonNull ViewHolder holder) {
                cancelTimer(holder);
            }

            @Override
            protected void convert(ViewHolder holder, AppointRecordVo item, int position) {
                holder.setText(R.id.name_tv, item.getNameCardStr());
                holder.setText(R.id.status_tv, item.getOrderStatusStr());
                holder.setText(R.id.dept_tv, item.departmentName);
                holder.setText(R.id.doc_tv, item.doctorName);
                holder.setText(R.id.time_tv, item.getDiagnoseTime());
                holder.setText(R.id.price_tv, item.regFee + "元");
                holder.setText(R.id.pay_status_tv, item.getPayStatusStr(context));
                holder.setTextColor(R.id.pay_status_tv, item.getPayStatusColor(isCloud, context));
                // Rating is offered only for cloud records flagged 1. The pending-payment branch
                // below hides it again.
                holder.setVisible(R.id.evaluate_rtv, isCloud && item.isEvaluable == 1);
                //根据后台返回数据，控制挂号icon以及状态
                if (!isCloud) {
                    holder.setVisible(R.id.appoint_again_tv, !item.showCancelAppointBtn());
                    holder.setVisible(R.id.cancel_appoint_tv, item.showCancelAppointBtn());
                }
                //云医院
                if (isCloud) {
                    // A reused view may still hold the previous record's timer in its tag; it is
                    // stopped before this row decides whether it needs one.
                    CountDownTimer timer = ((CountDownTimer) holder.getConvertView().getTag());
                    if (timer != null) {
                        timer.cancel();
                    }
                    //扣除数据获取后已经过的时间，重新计算剩余支付时间
                    long tempTime = System.currentTimeMillis() - item.localCurrentTime;
                    // Remaining seconds from the server minus time elapsed since receipt. For
                    // example, 900 s received 30 s ago gives 900000 - 30000 = 870000 ms.
                    long leftTime = item.remainingPaymentTime * 1000L - tempTime;
                    // Only unpaid records (payStatus 1) with time left show the countdown and pay
                    // button; expired or other statuses fall to the rebook layout.
                    if (item.payStatus == 1 && leftTime > 0) {
                        //待支付
                        holder.setVisible(R.id.cancel_appoint_tv, true);
                        holder.setVisible(R.id.appoint_again_tv, false);
                        holder.setVisible(R.id.evaluate_rtv, false);
                        holder.setVisible(R.id.timer_tv, true);
                        holder.setVisible(R.id.pay_tv, true);
                        // Ticks every 1000 ms into timer_tv and is given refreshListener. The tag
                        // holds it so the next bind or recycle can cancel it.
                        timer = new RefreshCountDownTimer(leftTime, 1000).setCountdownText((TextView) holder.getView(R.id.timer_tv))
                                .setRefreshListener(refreshListener);
                        holder.getConvertView().setTag(timer);
                        timer.start();
                        if (countDownTimers == null) {
                            countDownTimers = new SparseArray<>();
                        }
                        countDownTimers.put(holder.getConvertView().hashCode(), timer);
                        RxViewUtils.throttledClicks(holder.getView(R.id.pay_tv),
                                v -> {
                                    // The pay screen receives only the patient name, with an empty
                                    // mobile number.
                                    FamilyVo patient = new FamilyVo();
                                    patient.realname = item.patientName;
                                    patient.mobile = "";
                                    ARouter.getInstance()
                                            .build("/appoint/AppointPayActivity")
                                            .withBoolean("isCloud", isCloud)
                                            .withString("hisOrderNumber", item.hisOrderNumber)
                                            .withParcelable("familyVo", patient)
                                            .navigation();
                                });
                    } else {
                        holder.setVisible(R.id.cancel_appoint_tv, false);
                        holder.setVisible(R.id.appoint_again_tv, true);
                        holder.setVisible(R.id.timer_tv, false);
                        holder.setVisible(R.id.pay_tv, false);
                    }
                }
                // Tapping anywhere on the row opens the record's detail screen.
                RxViewUtils.throttledClicks(holder.getConvertView(),
                        v -> ARouter.getInstance()
                                .build("/appoint/AppointRecordDetailActivity")
                                .withParcelable("appointRecordVo", item)
                                .withBoolean("isCloud", isCloud)
                                .navigation());
                RxViewUtils.throttledClicks(holder.getView(R.id.cancel_appoint_tv),
                        v -> ARouter.getInstance()
                                .build("/appoint/CancelAppointActivity")
                                .withParcelable("appointRecordVo", item)
                                .navigation());
                RxViewUtils.throttledClicks(holder.getView(R.id.appoint_again_tv),
                        v -> {
                            // Rebooking rebuilds the department and doctor from the record's codes
                            // and names and opens that doctor's home screen.
                            DeptVo dept = new DeptVo();
                            dept.departmentName = item.departmentName;
                            dept.departmentCode = item.departmentCode;
                            DocVo doc = new DocVo();
                            doc.doctorName = item.doctorName;
                            doc.doctorCode = item.doctorCode;
                            ARouter.getInstance()
                                    .build("/appoint/DocHomeActivity")
                                    .withParcelable("deptVo", dept)
                                    .withParcelable("docVo", doc)
                                    .withBoolean("isCloud", isCloud)
                                    .navigation();
                        });
                RxViewUtils.throttledClicks(holder.getView(R.id.evaluate_rtv), v -> {
                    // The loader is created on first rating tap and reused; onDestroy cancels its
                    // request.
                    if (evaluateHelper == null) {
                        evaluateHelper = new EvaluateTemplateLoader();
                    }
                    evaluateHelper.loadTemplate(activity, item.hisOrderNumber, item.doctorCode, item.doctorName);
                });
            }

            // Calls the adapter's own onViewRecycled before cancelling the cloud-mode timer kept
            // in the view's tag.
            public void cancelTimer(@NonNull ViewHolder holder) {
                super.onViewRecycled(holder);
                if (isCloud) {
                    CountDownTimer timer = ((CountDownTimer) holder.getConvertView().getTag());
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        };
        // Swipe refresh re-runs the same list request as the first load.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(recordAdapter);
        SwipeRefreshUtils.setupSwipeRefresh(refreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(refreshLayout);
        loadViewHelper.setRefreshLayout(refreshLayout);
    }

    @Override
    protected void loadData() {
        if (isLoaded && !isPrepared) {
            loadData2();
        }
    }


    /**
     * Shows loading and makes sure request exists before refreshListener uses it.
     */
    public void loadData2() {
        loadViewHelper.showLoading();
        if (request == null) {
            request = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    /**
     * Refreshes only after a first load has completed, since before that request may still be
     * null.
     */
    public void refreshIfLoaded() {
        if (isPrepared) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Walks the map by index and cancels every stored timer.
     */
    private void cancelTimers() {
        if (countDownTimers == null) {
            return;
        }
        int size = countDownTimers.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer timer = countDownTimers.get(countDownTimers.keyAt(i));
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
        cancelTimers();
        if (evaluateHelper != null) {
            evaluateHelper.cancelRequest();
        }
    }

    /**
     * Shared by swipe refresh, loadData2, refreshIfLoaded, the empty state and each countdown
     * timer. visitStatus is fixed at 2 and patientCode is empty.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            request
                    .setUrl("auth/appointment/listAppointmentWait")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("patientCode", "")
                    .addIntParam("visitStatus", 2)
                    .addIntParam("outpatientType", isCloud ? 2 : 1)
                    .setSuccessListener((errorCode, data, msg) -> {
                        List<AppointRecordVo> datas = JSON.parseArray(data, AppointRecordVo.class);
                        if (datas != null && datas.size() > 0) {
                            records.clear();
                            records.addAll(datas);
                            // One receive time is stamped on every record; the adapter subtracts
                            // it from now to age remainingPaymentTime at bind time.
                            long localCurrentTime = System.currentTimeMillis();
                            for (AppointRecordVo recordVo : records) {
                                recordVo.localCurrentTime = localCurrentTime;
                            }
                            recordAdapter.notifyDataSetChanged();
                            loadViewHelper.showContent();
                        } else {
                            // Existing records are left in the list; the empty view retries
                            // through this same listener.
                            loadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .setFailListener((errorCode, msg) -> {
                        ToastUtils.showShortToast(msg);
                        loadViewHelper.showError(v -> loadData2());
                    })
                    .setFinishListener(() -> {
                        loadViewHelper.hideLoading();
                        // Set after success or failure alike, so a failed first load still stops
                        // the lazy loaders; the error view retries through loadData2.
                        isPrepared = true;
                    })
                    .get();
        }
    };
}

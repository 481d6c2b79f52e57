/*
 * Shows a department's doctors for the schedule cycle as a horizontal strip of dates above a
 * swipe-refreshable doctor list. onCreate builds both lists, wires the arrow and "all" controls,
 * then fetches the schedule dates. Only a non-empty date result triggers the first doctor fetch.
 * Picking a date or "all" sets schedulingDate, which both filters the doctor request and decides
 * what a doctor tap does. A tap with a date chosen loads that doctor's numbers here; otherwise it
 * opens the doctor's home screen. Returning a successful-appointment event closes the screen.
 */
package com.dallavan.appoint.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.DateVo;
import com.dallavan.appoint.model.SchedulesVo;
import com.dallavan.appoint.widget.DoctorImageLoader;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered under an ARouter path so other screens open it by route string, as this class does
 * for DocHomeActivity.
 */
@Route(path = "/appoint/DocListActivity")
public class DocListActivity extends BaseAllDayNumActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView leftArrow, rightArrow;
    private TextView allTv;
    private RecyclerView dateRv, docRv;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Backing list shared with dateAdapter; filled once by loadSchedules, and each entry's
     * isSelected flag drives the highlight drawn in convert.
     */
    private List<DateVo> dates = new ArrayList<>();
    /**
     * Backing list shared with docAdapter; a non-empty doctor response replaces its contents
     * wholesale.
     */
    private List<DocVo> docs = new ArrayList<>();
    private BaseRecyclerAdapter<DateVo> dateAdapter;
    private BaseRecyclerAdapter<DocVo> docAdapter;
    /**
     * Created lazily on first use and reused for every later load, so onDestroy has a handle to
     * cancel any request still in flight.
     */
    private ApiRequest scheduleRequest, doctorRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState1) {
        super.onCreate(savedInstanceState1);
        setContentView(R.layout.appoint_activity_doc_schedules);
        initViews();
        bindClickListeners();
        loadSchedules();
    }

    private void initViews() {
        initToolbar(getString(R.string.appoint_doc_schedules));
        leftArrow = (ImageView) findViewById(R.id.left_arrow_iv);
        rightArrow = (ImageView) findViewById(R.id.right_arrow_iv);
        allTv = (TextView) findViewById(R.id.all_tv);
        dateRv = (RecyclerView) findViewById(R.id.date_rv);
        docRv = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // This first helper covers the whole load_layout, so the schedule fetch masks the entire
        // screen; loadSchedules swaps it for one around the refresh layout.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
        initDateList();
        initDocList();
    }

    private void initDateList() {
        dateAdapter = new BaseRecyclerAdapter<DateVo>(mContext, R.layout.appoint_item_schedules_date, dates) {
            @Override
            protected void convert(ViewHolder holder, DateVo item, int position) {
                holder.setText(R.id.week_tv, item.getWeek());
                holder.setText(R.id.date_tv, item.getDay());
                holder.setVisible(R.id.indicator_view, item.isSelected);
                TextView dateTv = (TextView) holder.getView(R.id.date_tv);
                // Selected dates are drawn bold in the main colour; every other date goes back to
                // normal text so recycled rows never keep a stale highlight.
                if (item.isSelected) {
                    dateTv.setTextColor(ContextCompat.getColor(mContext, R.color.main));
                    dateTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    dateTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                    dateTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                // Each date tap dims the "all" label and reloads doctors for that date.
                holder.getConvertView().setOnClickListener(v -> {
                    allTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
                    // Clearing every flag before setting this one keeps exactly one date selected.
                    // notifyDataSetChanged here is the adapter's own method, which redraws the
                    // strip.
                    clearDateSelection();
                    item.isSelected = true;
                    notifyDataSetChanged();
                    // schedulingDate is sent as scheduleDate in onRefresh, and being non-null
                    // makes doctor taps load numbers directly.
                    schedulingDate = item.date;
                    loadDoctors();
                });
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Horizontal so the dates scroll sideways; the arrow buttons jump to its ends.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRv.setLayoutManager(layoutManager);
        dateRv.setAdapter(dateAdapter);
    }

    private void clearDateSelection() {
        for (DateVo date : dates) {
            date.isSelected = false;
        }
    }

    private void initDocList() {
        docAdapter = new BaseRecyclerAdapter<DocVo>(mContext, R.layout.appoint_item_schedules_doc, docs) {
            @SuppressLint("CheckResult")
            @Override
            protected void convert(ViewHolder holder, DocVo item, int position) {
                holder.setText(R.id.doc_name_tv, item.doctorName);
                holder.setText(R.id.level_tv, item.doctorLevel);
                holder.setVisible(R.id.level_tv, !TextUtils.isEmpty(item.doctorLevel));
                holder.setText(R.id.dept_tv, dept.departmentName);
                holder.setText(R.id.good_at_tv, item.doctorGoodAt);
                holder.setText(R.id.status_tv, item.getStatusStr());
                DoctorImageLoader.loadDoctorImage(mContext, item.doctorImage, (ImageView) holder.getView(R.id.doc_header_iv));
                LinearLayout.LayoutParams docParams = (LinearLayout.LayoutParams) holder.getView(R.id.divider_view).getLayoutParams();
                // The last row's divider gets no left inset and all others get dp_15. For five
                // doctors, position 4 gets 0 and positions 0 to 3 are inset.
                int left = position == docs.size() - 1 ? 0 : ResourceUtils.getDimensionPixels(R.dimen.dp_15);
                docParams.setMargins(left, 0, 0, 0);
                ((RoundTextView) holder.getView(R.id.status_tv))
                        .getDelegate()
                        .setBackgroundColor(ContextCompat.getColor(mContext,
                                item.isHasNum() ? R.color.main : R.color.text_hint));
                // Score and visit volume are only shown in cloud mode.
                if (isCloud) {
                    //云医院
                    holder.getView(R.id.score_layout).setVisibility(View.VISIBLE);
                    holder.setText(R.id.jzl_tv, String.valueOf(item.visitingVolume));
                    holder.setText(R.id.score_tv, formatScore(item.score));
                }
                RxViewUtils.throttledClicks(holder.getConvertView(), aVoid -> {
                    // With a date chosen, numbers are fetched here behind a cancellable loading
                    // dialog. With no date, the doctor's home screen handles date choice.
                    if (schedulingDate != null) {
                        //已选日期，直接加载号源
                        showLoadingDialog(() -> RequestCanceller.cancel(request));
                        // Both number lists are emptied before loadNumbers so entries from a
                        // previously tapped doctor do not mix in.
                        numbersFirst.clear();
                        numbersSecond.clear();
                        loadNumbers(item, 1);
                    } else {
                        showNumberPicker(item);
                    }
                });
            }
        };
        docRv.setLayoutManager(new LinearLayoutManager(mContext));
        docRv.setAdapter(docAdapter);
        SwipeRefreshUtils.setupSwipeRefresh(refreshLayout, this);
    }

    /**
     * Rounds to at most one decimal in the default locale and drops trailing zeros. For example,
     * 4.56 gives "4.6" and 4.0 gives "4".
     */
    private String formatScore(double score) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        return format.format(score);
    }

    /**
     * Passes the doctor, the department and the cloud flag to DocHomeActivity.
     */
    private void showNumberPicker(DocVo doc) {
        ARouter.getInstance()
                .build("/appoint/DocHomeActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("docVo", doc)
                .withParcelable("deptVo", dept)
                .navigation();
    }

    private void bindClickListeners() {
        // The arrows pass index 0 and the last index to dateRv.scrollToPosition. With no dates, the
        // right arrow passes -1.
        leftArrow.setOnClickListener(v -> dateRv.scrollToPosition(0));
        rightArrow.setOnClickListener(v -> dateRv.scrollToPosition(dates.size() - 1));
        allTv.setOnClickListener(v -> {
            // A null date means the doctor request carries no schedule date, and doctor taps open
            // DocHomeActivity instead of loading numbers.
            schedulingDate = null;
            allTv.setTextColor(ContextCompat.getColor(mContext, R.color.main));
            clearDateSelection();
            // Clearing flags alone does not redraw, so the strip is notified before the doctor
            // reload.
            dateAdapter.notifyDataSetChanged();
            //加载医生
            loadDoctors();
        });
    }

    /**
     * Fetches the schedule cycle for the hospital; outpatientType is 2 in cloud mode and 1
     * otherwise.
     */
    private void loadSchedules() {
        //加载医生日期排班表
        mLoadViewHelper.showLoading();
        if (scheduleRequest == null) {
            scheduleRequest = new ApiRequest();
        }
        scheduleRequest
                .setUrl("auth/appointment/listScheduleCycle")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addIntParam("outpatientType", isCloud ? 2 : 1)
                .setSuccessListener((errorCode1, data, msg) -> {
                    List<DateVo> datas = JSON.parseArray(data, DateVo.class);
                    if (datas != null && datas.size() > 0) {
                        // Dates are appended, not replaced; this runs once from onCreate, or again
                        // from the error retry after a failure that added nothing.
                        dates.addAll(datas);
                        dateAdapter.notifyDataSetChanged();
                        mLoadViewHelper.showContent();
                        // From here on loading, empty and error states cover only the refresh
                        // layout, so the date strip stays usable during doctor loads.
                        mLoadViewHelper = new LoadViewHelper(refreshLayout);
                        mLoadViewHelper.setRefreshLayout(refreshLayout);
                        loadDoctors();
                    } else {
                        // With no dates, doctors are never requested and the screen stays on the
                        // empty state.
                        mLoadViewHelper.showEmpty();
                    }
                })
                .setFailListener((errorCode, msg) -> mLoadViewHelper.showError(v -> loadSchedules()))
                .get();
    }

    /**
     * Creates doctorRequest before calling onRefresh, which reuses that field to send the doctor
     * query.
     */
    private void loadDoctors() {
        //加载医生列表
        mLoadViewHelper.showLoading();
        if (doctorRequest == null) {
            doctorRequest = new ApiRequest();
        }
        onRefresh();
    }

    @Override
    public void onRefresh() {
        doctorRequest
                .setUrl("auth/appointment/listDoctor")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("departmentCode", dept.departmentCode)
                .addParam("scheduleDate", schedulingDate)
                .addParam("query", "")
                .addIntParam("outpatientTpye", isCloud ? 2 : 1)
                .setSuccessListener((errorCode, data, msg) -> {
                    List<DocVo> datas = JSON.parseArray(data, DocVo.class);
                    if (datas != null && datas.size() > 0) {
                        docs.clear();
                        docs.addAll(datas);
                        docAdapter.notifyDataSetChanged();
                        mLoadViewHelper.showContent();
                    } else {
                        // The activity itself is passed as the refresh listener for the empty
                        // state.
                        mLoadViewHelper.showEmpty(this);
                    }
                })
                .setFailListener((errorCode, msg) -> mLoadViewHelper.showError(v -> loadDoctors()))
                .setFinishListener(() -> mLoadViewHelper.hideLoading())
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(scheduleRequest);
        RequestCanceller.cancel(doctorRequest);
    }

    @Override
    public List<SchedulesVo> getSchedules() {
        return null;
    }

    @Override
    public void onEventBus(Event e) {
        if ("AppointSuccessEvent".equals(e.name)) {
            finish();
        }
    }
}

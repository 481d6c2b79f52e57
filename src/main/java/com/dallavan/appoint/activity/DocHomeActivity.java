/*
 * Shows one doctor's home page, with a horizontal row of dates split into morning and afternoon
 * booking cells, and lets the user pick a half-day and a number to go on booking. Loading is a
 * chain: loadSchedules fills dateList with the date cycle, then loadDocHome fetches the doctor's
 * page and schedule list, bindDocInfo fills the header, and markSchedules attaches each schedule
 * to its date on a worker thread before refreshing the adapter and closing the loading dialog.
 * Tapping a bookable cell runs loadNumbers, whose result feeds HalfDayNumSelectDialog, and the
 * chosen number is routed onward together with docVo. When the inherited isCloud flag is set,
 * score and evaluation views are inflated and evaluations load alongside the schedules.
 */
package com.dallavan.appoint.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.DateVo;
import com.dallavan.appoint.model.DocHomeVo;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.appoint.model.SchedulesVo;
import com.dallavan.appoint.widget.DoctorImageLoader;
import com.dallavan.appoint.widget.HalfDayNumSelectDialog;
import com.dallavan.appoint.widget.NumberSelectListener;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.BarUtils;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.util.ToolbarUtils;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.evaluate.adapter.EvaluateAdapter;
import com.dallavan.evaluate.model.EvaluateLabVo;
import com.dallavan.evaluate.model.EvaluateVo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Opened through its ARouter path; docVo must already be injected when requests are built and
 * clicks happen, because loadDocHome, loadNumbers and several handlers read docVo.doctorCode.
 */
@Route(path = "/appoint/DocHomeActivity")
public class DocHomeActivity extends BaseAllDayNumActivity {

    /**
     * Used both as input and as output: bindDocInfo fills its missing doctorType, and
     * onNumberSelected overwrites its doctor and department fields before the same object is
     * passed to the next screen.
     */
    @Autowired(name = "docVo")
    DocVo docVo;

    private TextView docNameTv, levelTv, deptTv;
    private TextView barDocNameTv, barLevelTv, barDeptTv;
    private TextView goodAtTv, introductionTv;
    private TextView visitingVolumeTv, scoreTv;
    private FlowLayout labelFlowLayout;
    private TextView moreEvaluateTv;
    private EvaluateAdapter evaluateAdapter;
    private BaseRecyclerAdapter<DateVo> dateAdapter;

    /**
     * These lists back an adapter or the number dialog, so they are changed in place (clear and
     * addAll) and never replaced; a new list would leave the adapter pointing at the old one.
     */
    private List<EvaluateVo> evaluateList = new ArrayList<>();
    private List<DateVo> dateList = new ArrayList<>();
    private List<NumberVo> numberList = new ArrayList<>();
    /**
     * Distinct dates that have at least one bookable, non-stopped schedule; rebuilt by
     * markSchedules.
     */
    private List<String> scheduleDateList = new ArrayList<>();
    /**
     * Stays null until the home page request succeeds; click handlers and getSchedules check it
     * before reading.
     */
    private DocHomeVo docHomeVo;
    /**
     * Each request object is created lazily on first use, reused on later calls, and cancelled in
     * onDestroy.
     */
    private ApiRequest homePageRequest;
    private ApiRequest scheduleCycleRequest;
    private ApiRequest numberRequest;
    private ApiRequest labelRequest;
    private ApiRequest evaluateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_doc_home);

        // initViews must run first: initListeners attaches to goodAtTv and introductionTv, and the
        // request callbacks started next write into the views and adapters built there.
        initViews();
        initListeners();
        loadSchedules();
        if (isCloud) {
            loadEvaluates();
        }
    }

    private void initViews() {
        ToolbarUtils.translucentStatusBar(this);
        // The status bar was made translucent, so the bar layout is pushed down by the status bar
        // height to keep its content out from under it.
        findViewById(R.id.bar_layout).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);

        docNameTv = (TextView) findViewById(R.id.doc_tv);
        levelTv = (TextView) findViewById(R.id.level_tv);
        deptTv = (TextView) findViewById(R.id.dept_tv);
        barDocNameTv = (TextView) findViewById(R.id.bar_doc_tv);
        barLevelTv = (TextView) findViewById(R.id.bar_level_tv);
        barDeptTv = (TextView) findViewById(R.id.bar_dept_tv);
        goodAtTv = (TextView) findViewById(R.id.good_at_tv);
        introductionTv = (TextView) findViewById(R.id.introduction_tv);
        initDateRecycler();

        // The score and evaluation stubs are inflated only in cloud mode; otherwise
        // visitingVolumeTv, scoreTv, labelFlowLayout, moreEvaluateTv and evaluateAdapter stay
        // null, and every use of them here sits behind the same isCloud check.
        if (isCloud) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.score_view_stub);
            viewStub.inflate();
            visitingVolumeTv = (TextView) findViewById(R.id.jzl_tv);
            scoreTv = (TextView) findViewById(R.id.score_tv);

            viewStub = (ViewStub) findViewById(R.id.evaluate_view_stub);
            viewStub.inflate();
            labelFlowLayout = (FlowLayout) findViewById(R.id.flow_layout);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.evaluate_rv);
            moreEvaluateTv = (TextView) findViewById(R.id.more_evaluate_tv);

            //更多评价
            RxViewUtils.throttledClicks(moreEvaluateTv, clicked ->
                    ARouter.getInstance().build("/evaluate/MoreEvaluateActivity")
                            .withString("doctorCode", docVo.doctorCode)
                            .navigation());
            // The adapter holds evaluateList, which loadEvaluateDetails fills later.
            evaluateAdapter = new EvaluateAdapter(mContext, R.layout.evaluate_item_doc_home, evaluateList);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            recyclerView.setAdapter(evaluateAdapter);
            // Nested scrolling is turned off so the list scrolls with the enclosing page instead
            // of on its own.
            recyclerView.setNestedScrollingEnabled(false);
        }
    }

    private void initDateRecycler() {
        // Each item is one DateVo: weekday, month-day, and a morning and an afternoon cell whose
        // state comes from the SchedulesVo that markSchedules attached to that date.
        dateAdapter = new BaseRecyclerAdapter<DateVo>(mContext, R.layout.appoint_item_appoint_doc_home, dateList) {
            @Override
            protected void convert(ViewHolder holder, DateVo dateVo, int position) {
                holder.setText(R.id.week_tv, dateVo.weekOfDay);
                holder.setText(R.id.date_tv, dateVo.getMonthDay());

                TextView morningTv = (TextView) holder.getView(R.id.morning_tv);
                TextView afternoonTv = (TextView) holder.getView(R.id.afternoon_tv);
                View morningView = holder.getView(R.id.morning_view);
                View afternoonView = holder.getView(R.id.afternoon_view);

                LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.item_layout);
                ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
                // Seven cells share the screen width minus the dp_41 dimension; for example, with
                // a 1080 px screen and that dimension at 123 px, each cell is (1080 - 123) / 7 =
                // 136 px after integer division.
                layoutParams.width = (ScreenUtils.getScreenWidth() - ResourceUtils.getDimensionPixels(R.dimen.dp_41)) / 7;
                itemLayout.setLayoutParams(layoutParams);

                // Null schedule shows blank, stopped shows the closed text, no numbers shows full,
                // and only the remaining case gets the marker and a click that loads that
                // half-day's numbers; a recycled cell's earlier click is cleared first.
                final SchedulesVo morningSchedules = dateVo.morningSchedules;
                morningTv.setOnClickListener(null);
                if (morningSchedules != null) {
                    if (!morningSchedules.isStop()) {
                        if (morningSchedules.isHasNum()) {
                            morningTv.setText(getString(R.string.appoint_appoint));
                            morningTv.setTextColor(ContextCompat.getColor(context, R.color.main));
                            morningView.setVisibility(View.VISIBLE);
                            // The lambda captures this half-day's schedule and dateVo.date, so the
                            // click asks for the numbers of exactly that date and half-day.
                            RxViewUtils.throttledClicks(morningTv, clicked -> loadNumbers(morningSchedules, dateVo.date));
                        } else {
                            morningTv.setText(getString(R.string.appoint_full));
                            morningTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                            morningView.setVisibility(View.GONE);
                        }
                    } else {
                        morningTv.setText("停诊");
                        morningTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                        morningView.setVisibility(View.GONE);
                    }
                } else {
                    morningTv.setText("");
                    morningView.setVisibility(View.GONE);
                }

                // The afternoon cell follows the same four cases as the morning cell, keyed on
                // afternoonSchedules.
                final SchedulesVo afternoonSchedules = dateVo.afternoonSchedules;
                afternoonTv.setOnClickListener(null);
                if (afternoonSchedules != null) {
                    if (!afternoonSchedules.isStop()) {
                        if (afternoonSchedules.isHasNum()) {
                            afternoonTv.setText(getString(R.string.appoint_appoint));
                            afternoonTv.setTextColor(ContextCompat.getColor(context, R.color.main));
                            afternoonView.setVisibility(View.VISIBLE);
                            RxViewUtils.throttledClicks(afternoonTv, clicked -> loadNumbers(afternoonSchedules, dateVo.date));
                        } else {
                            afternoonTv.setText(getString(R.string.appoint_full));
                            afternoonTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                            afternoonView.setVisibility(View.GONE);
                        }
                    } else {
                        afternoonTv.setText("停诊");
                        afternoonTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                        afternoonView.setVisibility(View.GONE);
                    }
                } else {
                    afternoonTv.setText("");
                    afternoonView.setVisibility(View.GONE);
                }
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Horizontal orientation lays the dates out as one row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(dateAdapter);
    }

    private void initListeners() {
        findViewById(R.id.back_iv).setOnClickListener(v -> finish());

        //擅长
        RxViewUtils.throttledClicks(goodAtTv, v -> {
            // Ignores taps made before the home page has loaded, and taps when the text is empty.
            if (docHomeVo != null && !TextUtils.isEmpty(docHomeVo.doctorGoodAt)) {
                openDocInfo("擅长", docHomeVo.doctorGoodAt);
            }
        });
        //简介
        RxViewUtils.throttledClicks(introductionTv, v -> {
            if (docHomeVo != null && !TextUtils.isEmpty(docHomeVo.doctorResume)) {
                openDocInfo("简介", docHomeVo.doctorResume);
            }
        });

        // View.setOnScrollChangeListener needs API 23, so older devices get no header fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initScrollListener();
        }
    }

    private void openDocInfo(String title, String content) {
        ARouter.getInstance().build("/appoint/DocInfoActivity")
                .withString("title", title)
                .withString("content", content)
                .navigation();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initScrollListener() {
        LinearLayout docLayout = (LinearLayout) findViewById(R.id.doc_layout);
        CardView cardView = (CardView) findViewById(R.id.card_view);
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        //设置滑动变色
        final float startEvaluateH = cardView.getLayoutParams().height;
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Card alpha falls linearly from 1 at the top to 0 once scrolled past the card
                // height, and the bar doc layout gets the complement; for example, with a height
                // of 300 and scrollY 150, the card is at 0.5 and the doc layout at 0.5.
                float alpha = scrollY <= startEvaluateH ? (1 - scrollY / startEvaluateH) : 0;
                cardView.setAlpha(alpha);
                docLayout.setAlpha(1 - alpha);
            }
        });
    }

    /**
     * 绑定医生信息
     */
    private void bindDocInfo() {
        // A doctorType of 0 and an empty department code or name count as unset and are filled
        // from the home page response. The home page request itself was sent with the values as
        // they stood before.
        if (docVo.doctorType == 0) {
            docVo.doctorType = docHomeVo.doctorType;
        }
        if (TextUtils.isEmpty(dept.departmentCode)) {
            dept.departmentCode = docHomeVo.departmentCode;
        }
        if (TextUtils.isEmpty(dept.departmentName)) {
            dept.departmentName = docHomeVo.departmentName;
        }
        docNameTv.setText(docHomeVo.doctorName);
        levelTv.setText(docHomeVo.doctorLevel);
        levelTv.setVisibility(TextUtils.isEmpty(docHomeVo.doctorLevel) ? View.GONE : View.VISIBLE);
        deptTv.setText(docHomeVo.departmentName);
        barDocNameTv.setText(docHomeVo.doctorName);
        barLevelTv.setText(docHomeVo.doctorLevel);
        barLevelTv.setVisibility(TextUtils.isEmpty(docHomeVo.doctorLevel) ? View.GONE : View.VISIBLE);
        barDeptTv.setText(docHomeVo.departmentName);
        goodAtTv.setText(docHomeVo.doctorGoodAt);
        introductionTv.setText(docHomeVo.doctorResume);

        // The same doctor image goes into both the large header avatar and the small avatar in the
        // bar.
        ImageView headerIv = (ImageView) findViewById(R.id.doc_header_iv);
        DoctorImageLoader.loadDoctorImage(mContext, docHomeVo.doctorImage, headerIv);
        headerIv = (ImageView) findViewById(R.id.bar_doc_header_iv);
        DoctorImageLoader.loadDoctorImage(mContext, docHomeVo.doctorImage, headerIv);

        //就诊量、评分
        if (isCloud) {
            // Only cloud mode has these views; the volume is shown as a plain integer string.
            visitingVolumeTv.setText(String.valueOf(docHomeVo.visitingVolume));
            scoreTv.setText(formatScore(docHomeVo.score));
        }
    }

    /**
     * Keeps at most one fraction digit in the default locale, for example 4.83 gives "4.8" and 5.0
     * gives "5".
     */
    private String formatScore(double score) {
        NumberFormat numberInstance = NumberFormat.getNumberInstance();
        numberInstance.setMaximumFractionDigits(1);
        return numberInstance.format(score);
    }

    /**
     * 获取排班周期
     */
    private void loadSchedules() {
        // One loading dialog covers both chained requests, so cancelling it cancels both the
        // schedule cycle request and the home page request.
        showLoadingDialog(() -> {
            RequestCanceller.cancel(scheduleCycleRequest);
            RequestCanceller.cancel(homePageRequest);
        });
        if (scheduleCycleRequest == null) {
            scheduleCycleRequest = new ApiRequest();
        }
        scheduleCycleRequest.setUrl("auth/appointment/listScheduleCycle")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addIntParam("outpatientType", isCloud ? 2 : 1)
                .setSuccessListener((code, json, msg) -> {
                    List<DateVo> list = JSON.parseArray(json, DateVo.class);
                    // A null or empty cycle closes the dialog and shows an error toast; the home
                    // page is then never requested and the date row stays empty.
                    if (list != null && list.size() > 0) {
                        dateList.addAll(list);
                        // Runs only after dateList is filled, because markSchedules matches
                        // schedules against it; the loading dialog stays open through this step.
                        loadDocHome();
                    } else {
                        dismissLoadingDialog();
                        ToastUtils.showLongToast("获取号源失败");
                    }
                })
                .setFailListener((code, msg) -> {
                    dismissLoadingDialog();
                    ToastUtils.showShortToast(msg);
                })
                .get();
    }

    /**
     * 获取医生排班信息
     */
    private void loadDocHome() {
        if (homePageRequest == null) {
            homePageRequest = new ApiRequest();
        }
        homePageRequest.setUrl("auth/appointment/getDoctorHomePage")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("departmentCode", dept.departmentCode)
                .addParam("doctorCode", docVo.doctorCode)
                .addIntParam("doctorType", docVo.doctorType)
                .addIntParam("outpatientTpye", isCloud ? 2 : 1)
                .setSuccessListener((code, json, msg) -> {
                    docHomeVo = JSON.parseObject(json, DocHomeVo.class);
                    // Without a schedule list the header is never bound and nothing is marked;
                    // docHomeVo may still be set, and getSchedules then returns null.
                    if (docHomeVo == null || docHomeVo.listSchedule == null) {
                        ToastUtils.showLongToast("暂无排班");
                        dismissLoadingDialog();
                        return;
                    }
                    // bindDocInfo must run first so docVo and dept are filled before any booking;
                    // markSchedules closes the loading dialog once the cells are refreshed.
                    bindDocInfo();
                    markSchedules(docHomeVo.listSchedule);
                })
                .setFailListener((code, msg) -> {
                    ToastUtils.showShortToast(msg);
                    dismissLoadingDialog();
                })
                .get();
    }

    /**
     * 获取某天号源明细
     */
    private void loadNumbers(SchedulesVo schedulesVo, String selectDate) {
        // Each tap opens its own cancellable loading dialog; it is closed by the finish listener
        // below rather than in each branch.
        showLoadingDialog(() -> RequestCanceller.cancel(numberRequest));
        if (numberRequest == null) {
            numberRequest = new ApiRequest();
        }
        numberRequest.setUrl("auth/appointment/listNumber")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("departmentCode", schedulesVo.departmentCode)
                .addParam("doctorCode", docVo.doctorCode)
                .addParam("schedulingDate", selectDate)
                .addIntParam("doctorType", docVo.doctorType)
                .addIntParam("timeFlag", schedulesVo.timeFlag)
                .addIntParam("outpatientTpye", isCloud ? 2 : 1)
                .setSuccessListener((code, json, msg) -> {
                    List<NumberVo> list = JSON.parseArray(json, NumberVo.class);
                    if (list != null && list.size() > 0) {
                        // numberList is cleared before the fill so the dialog never shows numbers
                        // from an earlier tap.
                        numberList.clear();
                        numberList.addAll(list);
                        goToAppoint(schedulesVo, selectDate);
                    } else {
                        // With no numbers, only a toast is shown and no dialog opens.
                        ToastUtils.showLongToast("暂无号源");
                    }
                })
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    private void goToAppoint(SchedulesVo schedulesVo, String selectDate) {
        // The dialog is given the shared numberList and the schedule's registration fee as its
        // price.
        new HalfDayNumSelectDialog(mContext)
                .setDeptName(dept.departmentName)
                .setPrice(schedulesVo.regFee)
                .setNumbers(numberList)
                .setNumberSelectListener(new NumberSelectListener() {
                    @Override
                    public void onNumberSelected(List<NumberVo> list, int position) {
                        // An existing visit address is kept; department and doctor fields are
                        // always replaced by the tapped schedule and the home page data before
                        // docVo is passed on.
                        if (TextUtils.isEmpty(docVo.visitAddress)) {
                            docVo.visitAddress = schedulesVo.visitAddress;
                        }
                        docVo.departmentCode = schedulesVo.departmentCode;
                        docVo.departmentName = schedulesVo.departmentName;
                        docVo.doctorCode = docHomeVo.doctorCode;
                        docVo.doctorName = docHomeVo.doctorName;
                        docVo.doctorType = docHomeVo.doctorType;
                        // Cloud mode continues to the disease description screen, otherwise
                        // straight to the confirmation screen; both receive the same extras.
                        ARouter.getInstance().build(isCloud ? "/appoint/DiseaseDescribeActivity" : "/appoint/AppointConfirmActivity")
                                .withBoolean("isCloud", isCloud)
                                .withParcelable("docVo", docVo)
                                .withString("selectDate", selectDate)
                                .withInt("timeFlag", schedulesVo.timeFlag)
                                .withParcelable("numberVo", (Parcelable) list.get(position))
                                .navigation();
                    }
                })
                .build()
                .show();
    }

    /**
     * 标记排班
     * 标记每个date的状态
     */
    private void markSchedules(final List<SchedulesVo> list) {
        // The matching runs on a worker thread, and the adapter refresh and dialog dismissal are
        // posted back to the UI thread once it ends.
        new Thread(() -> {
            scheduleDateList.clear();
            for (SchedulesVo schedulesVo : list) {
                // A date is added only if its schedule is open and has numbers, and the contains
                // check keeps each date once.
                if (!schedulesVo.isStop() && schedulesVo.isHasNum() && !scheduleDateList.contains(schedulesVo.scheduleDate)) {
                    scheduleDateList.add(schedulesVo.scheduleDate);
                }
                // For a schedule dated D, the first DateVo with date D receives it as
                // morningSchedules when timeFlag is 1 or as afternoonSchedules when it is 2, and
                // the scan then stops; any other timeFlag also stops the scan with nothing
                // assigned. A later schedule with the same date and flag replaces the earlier one.
                for (DateVo dateVo : dateList) {
                    if (schedulesVo.scheduleDate.equals(dateVo.date)) {
                        if (schedulesVo.timeFlag == 1) {
                            dateVo.morningSchedules = schedulesVo;
                            break;
                        } else if (schedulesVo.timeFlag == 2) {
                            dateVo.afternoonSchedules = schedulesVo;
                        }
                        break;
                    }
                }
            }
            //更新数据
            runOnUiThread(() -> {
                // The whole row is redrawn, so convert re-evaluates every cell against the
                // schedules just attached.
                dateAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
            });
        }).start();
    }

    private void loadEvaluates() {
        // The label and detail requests are independent, run without a loading dialog, and set no
        // fail listener, so a failure leaves those sections empty.
        loadEvaluateLabels();
        loadEvaluateDetails();
    }

    private void loadEvaluateLabels() {
        if (labelRequest == null) {
            labelRequest = new ApiRequest();
        }
        labelRequest.setUrl("auth/evaluation/queryPatientEvaluateLabelList")
                .addParam("templateIdArr", "2")
                .addParam("doctorCode", docVo.doctorCode)
                .setSuccessListener((code, json, msg) -> {
                    List<EvaluateLabVo> list = JSON.parseArray(json, EvaluateLabVo.class);
                    // An empty or null result leaves the flow layout untouched.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    addLabelViews(list);
                })
                .get();
    }

    private void addLabelViews(List<EvaluateLabVo> list) {
        // Each label becomes one rounded tag showing its title text and count, added in response
        // order.
        for (int i = 0; i < list.size(); i++) {
            RoundTextView tagView = new RoundTextView(mContext);
            tagView.setText(list.get(i).getTitleCount());
            tagView.setTextSize(12);
            tagView.setTextColor(ContextCompat.getColor(mContext, R.color.appoint_evaluate_tag_text_color));
            tagView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.appoint_evaluate_tag_bg_color));
            tagView.getDelegate().setCornerRadius(ResourceUtils.getDimensionPixels(R.dimen.dp_12));
            tagView.setGravity(Gravity.CENTER);
            tagView.setPadding(ResourceUtils.getDimensionPixels(R.dimen.dp_10), 0, ResourceUtils.getDimensionPixels(R.dimen.dp_10), 0);

            // Each tag is 24dp tall with 5dp above and below and 10dp to its right, so the flow
            // layout wraps them with even gaps.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixels(R.dimen.dp_24));
            params.setMargins(0, ResourceUtils.getDimensionPixels(R.dimen.dp_5), ResourceUtils.getDimensionPixels(R.dimen.dp_10), ResourceUtils.getDimensionPixels(R.dimen.dp_5));
            tagView.setLayoutParams(params);
            labelFlowLayout.addView(tagView);
        }
    }

    private void loadEvaluateDetails() {
        if (evaluateRequest == null) {
            evaluateRequest = new ApiRequest();
        }
        evaluateRequest.setUrl("auth/evaluation/queryPatientEvaluateDetailsList")
                .addParam("templateIdArr", "2")
                .addParam("doctorCode", docVo.doctorCode)
                .addIntParam("pageNo", 1)
                .addIntParam("pageSize", 10)
                .setSuccessListener((code, json, msg) -> {
                    List<EvaluateVo> list = JSON.parseArray(json, EvaluateVo.class);
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    evaluateList.clear();
                    // At most two evaluations are shown; with, say, 5 returned, the first 2 are
                    // kept and the more link is made visible.
                    if (list.size() > 2) {
                        DocHomeActivity.this.moreEvaluateTv.setVisibility(View.VISIBLE);
                        list = list.subList(0, 2);
                    }
                    evaluateList.addAll(list);
                    evaluateAdapter.notifyDataSetChanged();
                })
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request this screen may have started, so callbacks do not touch views
        // after the activity is gone.
        RequestCanceller.cancel(scheduleCycleRequest);
        RequestCanceller.cancel(homePageRequest);
        RequestCanceller.cancel(numberRequest);
        RequestCanceller.cancel(labelRequest);
        RequestCanceller.cancel(evaluateRequest);
    }

    @Override
    public List<SchedulesVo> getSchedules() {
        // Returns null until the home page has loaded with a schedule list.
        return docHomeVo == null || docHomeVo.listSchedule == null ? null : docHomeVo.listSchedule;
    }

    @Override
    public void onEventBus(Event event) {
        // A successful booking elsewhere closes this page as well.
        if ("AppointSuccessEvent".equals(event.name)) {
            finish();
        }
    }

}

/*
 * Shows the fees of one past hospital stay, identified by the injected family member and record
 * number. onCreate builds the header and an expandable list of cost dates, wires the collapsing
 * app bar, then loadPaymentDates fetches the stay summary. The first summary fills the header, and
 * its daily entries become the groups, each with an empty costDetail list. Tapping a group toggles
 * it when its items are already loaded; otherwise loadPayments fetches that date's items and
 * expands the group. An app-bar offset listener swaps a large title for a compact bar showing the
 * name and total. Both requests are created on first use, reused, and cancelled in onDestroy.
 */
package com.dallavan.inventory.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.StatusBarUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.HistoryChildVo;
import com.dallavan.inventory.model.HistoryDetailVo;
import com.dallavan.inventory.model.HistoryGroupVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 住院费用（历史）
 */
@Route(path = "/inventory/HistoryZyfyActivity")
public class HistoryZyfyActivity extends BaseActivity {

    @Autowired(name = "familyVo")
    FamilyVo family;
    /**
     * Sent with both the date and the payment queries, and shown in the header.
     */
    @Autowired(name = "inHospitalRecordNumber")
    String recordNumber;

    private TextView nameTv;
    private TextView deptTv;
    private TextView totalCostTv;
    /**
     * The bar views are the compact header, shown only while the app bar is fully collapsed.
     */
    private TextView barNameTv;
    private TextView barTotalCostTv;
    private LinearLayout barLayout;
    private TextView titleTv;
    private ActionBar actionBar;

    private TextView inHospNumTv;
    private TextView inHospDateTv;

    private BaseRecyclerAdapter<HistoryGroupVo> groupAdapter;

    private ApiRequest dateRequest;
    /**
     * One request object serves every group tap; each tap sets its cost date on it again.
     */
    private ApiRequest paymentRequest;

    /**
     * Remembers the app bar's last position so the header is swapped only on a change of state.
     */
    public enum ScrollState{
        EXPANDED, COLLAPSED, MIDDLE
    }
    /**
     * Starts null, so the first offset event always matches one branch: 0 shows the expanded
     * header, full collapse shows the compact one, and anything else just records MIDDLE.
     */
    private ScrollState scrollState;

    private List<HistoryGroupVo> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_history_zyfy);
        initViews();
        bindListeners();
        // Views and the app-bar listener are set up before the query, whose success path writes
        // into them.
        loadPaymentDates();
    }

    private void initViews(){
        initToolbar(getString(R.string.inventory_zy_cost));

        barLayout = findViewById(R.id.bar_layout);
        titleTv = findViewById(R.id.title_tv);
        nameTv = findViewById(R.id.name_tv);
        deptTv = findViewById(R.id.dept_tv);
        totalCostTv = findViewById(R.id.total_cost_tv);
        barTotalCostTv = findViewById(R.id.bar_total_cost_tv);
        barNameTv = findViewById(R.id.bar_name_tv);
        inHospNumTv = findViewById(R.id.in_hosp_num_tv);
        inHospDateTv = findViewById(R.id.in_hosp_date_tv);

        groupAdapter = new BaseRecyclerAdapter<HistoryGroupVo>(mContext,R.layout.inventory_item_group,groups) {
            @Override
            protected void convert(ViewHolder holder, HistoryGroupVo vo, int position) {
                holder.setText(R.id.item_name_tv,vo.costDate);
                // An expanded group shows the close arrow and its item list; a collapsed one hides
                // the list.
                holder.setImageResource(R.id.arrow_iv,vo.isExpanded?R.drawable.inventory_arrow_close:R.drawable.inventory_arrow_open);
                holder.setVisible(R.id.child_rv,vo.isExpanded);
                // A new child adapter is built on every bind over vo.costDetail, which
                // loadPaymentDates sets to an empty list for each group so it is never null here.
                BaseRecyclerAdapter<HistoryChildVo> adapter = new BaseRecyclerAdapter<HistoryChildVo>(context,R.layout.inventory_item_child,vo.costDetail) {
                    @Override
                    protected void convert(ViewHolder holder, HistoryChildVo vo, int position) {
                        holder.setText(R.id.detail_name_tv,vo.itemName);
                        holder.setText(R.id.number_tv,vo.getNumber());
                        TextView amountTv = (TextView) holder.getView(R.id.detail_amount_tv);
                        amountTv.setText(PriceFormatter.formatPrice(vo.itemTotalFee,12,16));
                    }
                };
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.child_rv);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
                // Nested scrolling is off so the inner list does not scroll by itself inside the
                // outer list.
                recyclerView.setNestedScrollingEnabled(false);
                holder.getConvertView().setOnClickListener(view -> {
                    // An empty costDetail means the date's items have not been fetched, so the tap
                    // fetches them; a date that returned nothing stays empty and refetches on the
                    // next tap.
                    if (vo.costDetail.size() > 0){
                        vo.isExpanded = !vo.isExpanded;
                        // Refreshes the whole group adapter, which rebinds every group and
                        // rebuilds each child adapter.
                        notifyDataSetChanged();
                    }else {
                        loadPayments(vo);
                    }
                });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(groupAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
    }

    private void loadPayments(HistoryGroupVo vo){
        // The dialog gets a callback that cancels paymentRequest.
        showLoadingDialog("查询中...", () -> RequestCanceller.cancel(paymentRequest));
        if (paymentRequest == null){
            paymentRequest = new ApiRequest();
        }
        paymentRequest
                .setUrl("auth/hospitalization/listHospitalizationPayment")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("inHospitalRecordNumber",recordNumber)
                .addParam("costDate",vo.costDate)
                .setSuccessListener((code, body, extra) -> {
                    List<HistoryChildVo> children = JSON.parseArray(body, HistoryChildVo.class);
                    if (children != null && children.size() > 0){
                        // Items are appended to the group's own list, which the next bind's child
                        // adapter reads; flipping isExpanded then opens the group, e.g. a
                        // collapsed date with 3 fetched items shows all 3.
                        vo.costDetail.addAll(children);
                        vo.isExpanded = !vo.isExpanded;
                        groupAdapter.notifyDataSetChanged();
                    }else {
                        // On no items the group is left empty and collapsed, so a later tap
                        // queries again.
                        ToastUtils.showLongToast("未查询到费用详情");
                    }
                })
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(() -> dismissLoadingDialog())
                .get();
    }

    private void bindListeners(){
        findViewById(R.id.bar_back_iv).setOnClickListener(view -> finish());
        setupAppBar();
    }

    private void setupAppBar(){
        actionBar = getSupportActionBar();
        assert actionBar != null;
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // The offset is 0 when fully expanded and grows negative while collapsing; with a range of
        // 300, an offset of -300 counts as collapsed and -150 as middle.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            if (verticalOffset == 0) {
                // This branch has no state guard, so every event at offset 0 reapplies the
                // expanded header.
                showExpandedHeader();
                scrollState = ScrollState.EXPANDED;
            }else if (Math.abs(verticalOffset) >= appBarLayout1.getTotalScrollRange()) {
                if (scrollState != ScrollState.COLLAPSED) {
                    showCollapsedHeader();
                    scrollState = ScrollState.COLLAPSED;
                }
            }else {
                if (scrollState != ScrollState.MIDDLE) {
                    // Only a move out of the collapsed state needs the expanded header restored;
                    // going from expanded to middle leaves it as it is.
                    if (scrollState == ScrollState.COLLAPSED) {
                        showExpandedHeader();
                    }
                    scrollState = ScrollState.MIDDLE;
                }
            }
        });
    }

    private void showExpandedHeader(){
        titleTv.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);
        // The expanded header uses the toolbar's up button, while the compact bar has its own back
        // icon, bound in bindListeners.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The status-bar change runs only above API 21, as the check is a strict greater-than;
        // setStatusBarColor itself exists from API 21.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext,R.color.white));
            StatusBarUtils.enableStatusBarDarkMode(getWindow());
        }
    }

    private void showCollapsedHeader(){
        titleTv.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext,R.color.main));
            StatusBarUtils.disableStatusBarDarkMode(getWindow());
        }
    }

    private void loadPaymentDates(){
        mLoadViewHelper.showLoading("住院费用查询中...");
        if (dateRequest == null){
            dateRequest = new ApiRequest();
        }
        dateRequest.setUrl("auth/hospitalization/listHospitalizationPaymentDate")
            .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
            .addParam("patientCode", family.patientcode)
            .addParam("patientIdentityCardType", family.cardtype)
            .addParam("patientIdentityCardNumber", family.idcard)
            .addParam("inHospitalRecordNumber",recordNumber)
            .setSuccessListener((code, body, extra) -> {
                List<HistoryDetailVo> detailVos = JSON.parseArray(body, HistoryDetailVo.class);
                if (detailVos != null && detailVos.size() > 0){
                    // Only the first summary is used; any others in the response are ignored.
                    HistoryDetailVo detailVo = detailVos.get(0);
                    showHeader(detailVo);
                    List<HistoryGroupVo> groupVos = detailVo.dailyList;
                    if (groupVos != null && groupVos.size() > 0){
                        // Each group gets a fresh empty list, which the click handler treats as
                        // not yet fetched and the child adapter binds to.
                        for (HistoryGroupVo groupVo : groupVos){
                            groupVo.costDetail = new ArrayList<>();
                        }
                        groups.clear();
                        groups.addAll(groupVos);
                        groupAdapter.notifyDataSetChanged();
                        mLoadViewHelper.showContent();
                    }else {
                        // The header is already filled at this point, and this empty view, unlike
                        // the error view below, gets no retry action.
                        mLoadViewHelper.showEmpty();
                    }
                }else {
                    // A null or empty summary list is treated as an error, with a retry that
                    // reruns the whole query.
                    ToastUtils.showLongToast("未查询到住院费用信息");
                    mLoadViewHelper.showError(view -> loadPaymentDates());
                }
            })
            .setFailListener((code, msg) -> {
                ToastUtils.showShortToast(msg);
                mLoadViewHelper.showError(view -> loadPaymentDates());
            })
            .setFinishListener(() -> mLoadViewHelper.hideLoading())
            .get();
    }

    private void showHeader(HistoryDetailVo detailVo) {
        nameTv.setText(family.realname);
        barNameTv.setText(family.realname);
        deptTv.setText(detailVo.departmentName);
        // The expanded header shows the raw number, while the compact bar shows it through
        // formatCurrency.
        totalCostTv.setText(String.valueOf(detailVo.totalFee));
        barTotalCostTv.setText(PriceFormatter.formatCurrency(detailVo.totalFee));
        inHospNumTv.setText(recordNumber);
        // Reformats the admission time from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd", dropping the
        // time of day.
        inHospDateTv.setText(DateUtils.convertDatePattern(detailVo.inDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(dateRequest);
        // paymentRequest is still null here if no group was ever tapped.
        RequestCanceller.cancel(paymentRequest);
    }
}

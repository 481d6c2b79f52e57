/*
 * Shows a paged list of deposit payment records for the hospital stay of the family member passed
 * as "familyVo", with pull-to-refresh and load-more. onCreate builds the views and adapter, then
 * refresh starts from page 1. The swipe listener resets pageNo to 1 and onLoadMore advances it;
 * both end in requestRecords. The records list is shared by the adapter and the success handler,
 * which clears it on page 1 and appends later pages.
 */
package com.dallavan.prepay.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreAdapter;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.prepay.R;
import com.dallavan.prepay.model.RecordDetailVo;
import com.dallavan.prepay.model.RecordVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/prepay/PrePayRecordActivity")
public class PrePayRecordActivity extends BaseActivity implements LoadMoreAdapter.LoadMoreListener {

    /**
     * Filled from the "familyVo" Intent extra; showPatientInfo and every request read its fields,
     * so it must be set before onCreate runs them.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    private LoadMoreAdapter adapter;
    private ApiRequest request;
    private int pageNo = 1;
    /**
     * Also serves as the end-of-data test: a page shorter than this ends loading.
     */
    private int pageSize = 10;
    private List<RecordDetailVo> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepay_activity_record);
        showPatientInfo();
        // Must run after showPatientInfo, because refresh uses mLoadViewHelper and the refresh
        // listener uses adapter, and both are created there.
        refresh();
    }

    // 显示查询人基本信息并初始化列表
    private void showPatientInfo() {
        initToolbar(getString(R.string.prepay_prepay_record));

        TextView nameText = findViewById(R.id.name_tv);
        TextView inHosNumberText = findViewById(R.id.zyh_tv);
        nameText.setText(family.realname);
        inHosNumberText.setText(family.inHosNumber);

        BaseRecyclerAdapter baseRecyclerAdapter = new BaseRecyclerAdapter<RecordDetailVo>(mContext,
                R.layout.prepay_item_record, records) {
            @Override
            protected void convert(ViewHolder holder, RecordDetailVo recordDetailVo, final int position) {
                holder.setText(R.id.pay_type_tv, recordDetailVo.paymentChannel);
                holder.setText(R.id.pay_time_tv, recordDetailVo.getPayTime());
                TextView amountText = (TextView) holder.getView(R.id.amount_tv);
                amountText.setText(PriceFormatter.formatPrice(recordDetailVo.payAmount, 12, 16));
                // The divider is hidden only on the last row: with 3 records, positions 0 and 1
                // show it and position 2 does not.
                holder.setVisible(R.id.divider_view, position != records.size() - 1);
            }
        };
        adapter = new LoadMoreAdapter(baseRecyclerAdapter);
        adapter.setLoadMoreListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    //mLoadViewHelper  刷新界面状态
    private void refresh() {
        mLoadViewHelper.showLoading();
        // One request object is created here and reused for every page and retry; it must exist
        // before requestRecords runs.
        if (request == null) {
            request = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    @Override
    public void onLoadMore() {
        // The page number rises before the call, so successive load-more calls ask for pages 2, 3
        // and so on.
        pageNo++;
        requestRecords();
    }

    private void requestRecords() {
        request.setUrl("auth/hospitalization/listPaymentHistory")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("patientCode", family.patientcode)
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .addIntParam("pageNo", pageNo)
                .addIntParam("pageSize", pageSize)
                .addParam("inHospitalRecordNumber", family.inHosNumber)
                .setSuccessListener((status, json, extra) -> {
                    // On page 1 the old rows are dropped first, so a refresh replaces the list
                    // instead of appending a duplicate.
                    if (pageNo == 1) {
                        records.clear();
                        adapter.notifyDataSetChanged();
                    }
                    mLoadViewHelper.showContent();
                    // The response is an array, but only the first element's paymentRecord is
                    // read. If the array is null or empty, only showContent has run and the list
                    // stays as it was.
                    List<RecordVo> list = JSON.parseArray(json, RecordVo.class);
                    if (list != null && list.size() > 0) {
                        List<RecordDetailVo> paymentRecord = list.get(0).paymentRecord;
                        if (paymentRecord != null && paymentRecord.size() > 0) {
                            records.addAll(paymentRecord);
                            adapter.notifyDataSetChanged();
                            // With pageSize 10, a page of 7 ends loading. A full page of 10 keeps
                            // load-more open, and the next empty page then ends it at the else
                            // branch.
                            if (paymentRecord.size() < pageSize) {
                                ToastUtils.showLongToast("已加载全部");
                                adapter.loadMoreEnd();
                            }
                        } else {
                            if (pageNo == 1) {
                                // An empty first page shows the empty view, whose retry runs the
                                // refresh listener from page 1.
                                mLoadViewHelper.showEmpty(refreshListener);
                            } else {
                                ToastUtils.showLongToast("已加载全部");
                                adapter.loadMoreEnd();
                            }
                        }
                    }
                }).setFailListener((code, msg) -> {
            ToastUtils.showShortToast(msg);
            // The error view's retry calls refresh, which shows loading again and restarts from
            // page 1.
            mLoadViewHelper.showError(v -> refresh());
        })
                .setFinishListener(() -> mLoadViewHelper.hideLoading())
                .get();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageNo = 1;
            // Re-enables load-more after an earlier loadMoreEnd, so a new refresh can page again.
            adapter.resetLoadMore();
            requestRecords();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
    }
}

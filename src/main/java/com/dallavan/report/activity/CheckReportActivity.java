/*
 * Lists a family member's check reports fetched from the server and opens the detail screen for a
 * tapped row. onCreate first builds the adapter, pull-to-refresh and the LoadViewHelper in
 * setupViews. loadData then shows the loading state, creates the ApiRequest once and triggers
 * refreshListener, which is also handed to the pull-to-refresh setup and the empty view. A
 * successful response replaces the contents of checkList, the adapter's backing list, and
 * onDestroy cancels the request. setupViews must run before loadData, since the request callbacks
 * use adapter and mLoadViewHelper.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.report.R;
import com.dallavan.report.model.CheckVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/report/CheckReportActivity")
public class CheckReportActivity extends BaseActivity {
    @Autowired(name = "source")
    int source;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    private ApiRequest requestHelper;
    /**
     * Shared with the adapter by reference, so responses are copied into it with clear and addAll
     * instead of assigning a new list.
     */
    private List<CheckVo> checkList = new ArrayList<>();
    private BaseRecyclerAdapter<CheckVo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_check);
        setupViews();
        loadData();
    }

    private void setupViews() {
        initToolbar(getString(R.string.report_check_report));
        //RecycleView列表适配器
        adapter = new BaseRecyclerAdapter<CheckVo>(mContext, R.layout.report_item_common, checkList) {
            @Override
            protected void convert(ViewHolder holder, CheckVo itemData, int position) {
                holder.setText(R.id.item_name_tv, itemData.checkName);
                holder.setText(R.id.dept_tv, itemData.departmentName);
                holder.setText(R.id.date_tv, itemData.getCheckDate());
                // Hides the divider only under the last row: with three reports, positions 0 and 1
                // show it and position 2 does not.
                holder.setVisible(R.id.divider_view, position != checkList.size() - 1);
                // The click handler is attached on every bind so it carries this row's CheckVo and
                // the family member to CheckDetailActivity, under the two extra names its injector
                // reads.
                RxViewUtils.throttledClicks(holder.getConvertView(),
                        v -> ARouter.getInstance()
                                .build("/report/CheckDetailActivity")
                                .withParcelable("checkVo", itemData)
                                .withParcelable("familyVo", familyVo)
                                .navigation()
                );
            }
        };

        //RecycleView设置样式和适配器
        RecyclerView mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);

        //SwipeRefreshLayout设置刷新
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        //设置下拉刷新
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);

        //设置网络加载失败页面，emptyView，loadingView
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    private void loadData() {
        mLoadViewHelper.showLoading();
        // Created once and reused by later refreshes and retries; onDestroy cancels this same
        // instance.
        if (requestHelper == null) {
            requestHelper = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    /**
     * As a field initializer this runs when the instance is constructed, before onCreate, so
     * setupViews can already hand it to the swipe-refresh setup.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The patient is identified by the family member's code and identity card. Both
            // medical card parameters are sent as empty strings, and source is passed through from
            // the launching Intent.
            requestHelper
                    .setUrl("auth/checkreport/listCheckReport")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("patientMedicalCardType", "")
                    .addParam("patientMedicalCardNumber", "")
                    .addIntParam("source", source)
                    .addParam("patientCode", familyVo.patientcode)
                    .addParam("patientIdentityCardType", familyVo.cardtype)
                    .addParam("patientIdentityCardNumber", familyVo.idcard)
                    .setSuccessListener((code, content, message) -> {
                        List<CheckVo> result = JSON.parseArray(content, CheckVo.class);
                        // A null or empty parse result shows the empty view, handing it this
                        // listener; the previous checkList is left as it was rather than cleared.
                        if (null != result && result.size() > 0) {
                            checkList.clear();
                            checkList.addAll(result);
                            adapter.notifyDataSetChanged();
                            mLoadViewHelper.showContent();
                        } else mLoadViewHelper.showEmpty(refreshListener);
                    })
                    .setFailListener((code, message) -> {
                        ToastUtils.showShortToast(message);
                        // On failure the error view's retry goes through loadData, so the loading
                        // state is shown again before the request repeats.
                        mLoadViewHelper.showError(view -> loadData());
                    })
                    .setFinishListener(() -> mLoadViewHelper.hideLoading())
                    .get();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(requestHelper);
    }
}

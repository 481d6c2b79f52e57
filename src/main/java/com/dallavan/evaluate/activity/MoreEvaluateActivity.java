/*
 * Shows a doctor's patient evaluations in a pull-to-refresh list, loading pages of 20 through
 * LoadMoreAdapter. The first load and pull-to-refresh both reset pageNo to 1 and call loadPage,
 * while the load-more listener increments pageNo first. loadPage reuses one ApiRequest and clears
 * the list only when page 1 succeeds. It appends each page and ends load-more when a page comes
 * back empty or short.
 */
package com.dallavan.evaluate.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.wrapper.LoadMoreAdapter;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.evaluate.R;
import com.dallavan.evaluate.adapter.EvaluateAdapter;
import com.dallavan.evaluate.model.EvaluateVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Function：更多评价
 */
@Route(path = "/evaluate/MoreEvaluateActivity")
public class MoreEvaluateActivity extends BaseActivity {

    @Autowired(name = "doctorCode")
    public String doctorCode;

    /**
     * Wraps the EvaluateAdapter built on evaluateList, so both use the same list; changes are
     * announced through this wrapper.
     */
    private LoadMoreAdapter<EvaluateVo> adapter;
    private ApiRequest request;
    private List<EvaluateVo> evaluateList = new ArrayList<>();
    /**
     * Pages start at 1. pageSize is also the full-page test, so a page with fewer than 20 items is
     * taken as the last one.
     */
    private int pageNo = 1;
    private int pageSize = 20;

    private LoadMoreAdapter.LoadMoreListener loadMoreListener = new LoadMoreAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Advances the page before loading. If that load fails, the error view's retry
            // restarts from page 1 through refresh.
            pageNo++;
            loadPage();
        }
    };

    /**
     * Pull-to-refresh starts again from page 1 and calls adapter.resetLoadMore() before loading.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            pageNo = 1;
            adapter.resetLoadMore();
            loadPage();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_refresh_list);
        initToolbar("患者评价");
        initList();
        // refresh creates the ApiRequest that loadPage needs, so it must run before any page is
        // loaded.
        refresh();
    }

    private void initList() {
        EvaluateAdapter evaluateAdapter = new EvaluateAdapter(mContext, R.layout.evaluate_item_doc_home, evaluateList);
        adapter = new LoadMoreAdapter<>(evaluateAdapter);
        adapter.setLoadMoreListener(loadMoreListener);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(refreshLayout, refreshListener);

        // mLoadViewHelper is inherited. Here it is built around the refresh layout and switches
        // between loading, content, empty and error views.
        mLoadViewHelper = new LoadViewHelper(refreshLayout);
        mLoadViewHelper.setRefreshLayout(refreshLayout);
    }

    private void refresh() {
        mLoadViewHelper.showLoading();
        if (request == null) {
            request = new ApiRequest();
        }
        // Calls the refresh listener directly, so the first load uses the same page-1 reset as
        // pull-to-refresh.
        refreshListener.onRefresh();//调加载
    }

    private void loadPage() {
        // The same request object is set up again for every page.
        request.setUrl("auth/evaluation/queryPatientEvaluateDetailsList")
                .addParam("templateIdArr", "2")
                .addParam("doctorCode", doctorCode)
                .addIntParam("pageNo", pageNo)
                .addIntParam("pageSize", pageSize)

                .setSuccessListener((data, response, extra) -> {
                    //清除已有数据
                    if (pageNo == 1) {
                        // Clearing waits until page 1 succeeds, so old items stay visible during a
                        // refresh and after a failed one.
                        evaluateList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    mLoadViewHelper.showContent();

                    // The response body is parsed as a JSON array of EvaluateVo.
                    List<EvaluateVo> list = JSON.parseArray(response, EvaluateVo.class);
                    if (list == null || list.size() == 0) {
                        // An empty first page shows the empty view, whose retry runs the refresh
                        // listener. An empty later page ends load-more instead.
                        if (pageNo == 1) {
                            mLoadViewHelper.showEmpty(refreshListener);
                        } else {
                            ToastUtils.showLongToast("已加载全部");
                            adapter.loadMoreEnd();
                        }
                        return;
                    }
                    evaluateList.addAll(list);
                    adapter.notifyDataSetChanged();
                    // For example, a second page of 7 items is appended, making 27 in all, and
                    // load-more stops.
                    if (list.size() < pageSize) {//不够一页
                        ToastUtils.showLongToast("已加载全部");
                        adapter.loadMoreEnd();
                    }
                })
                .setFailListener((errCode, errMsg) -> {
                    ToastUtils.showLongToast(errMsg);
                    // The retry goes through refresh, which shows loading again and starts back at
                    // page 1.
                    mLoadViewHelper.showError(v -> refresh());
                })
                .setFinishListener(() -> mLoadViewHelper.hideLoading())
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the list request when the screen is destroyed.
        RequestCanceller.cancel(request);
    }


}

/*
 * Shows the current user's own queue entries in one unpaged list with swipe-to-refresh.
 * onActivityCreated builds the views and then calls loadData, which shows the loading view,
 * creates the shared request if needed and asks refreshListener to fetch. The success callback
 * replaces queueList and shows either the content or the empty view; a failure offers a retry
 * through loadData. Each row binds one QueueVo through its formatting getters.
 */
package com.dallavan.queue.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.queue.R;
import com.dallavan.queue.model.QueueVo;

import java.util.ArrayList;
import java.util.List;

public class MyQueueFragment extends BaseFragment {
    /**
     * Reused for every fetch; loadData creates it, so refreshListener needs loadData to have run
     * first.
     */
    private ApiRequest request;
    private BaseRecyclerAdapter<QueueVo> adapter;
    /**
     * Backing list of the adapter; each successful fetch clears it and fills it again.
     */
    private List<QueueVo> queueList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.queue_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListeners();
        // Must run after initView(), because loadData() uses the loadViewHelper created there.
        loadData();
    }

    private void initView() {
        TextView tipsTv = rootView.findViewById(R.id.tips_tv);
        tipsTv.setText(getString(R.string.queue_home_tips_my));
        tipsTv.setSelected(true);
        // Binds one row per QueueVo: convert fills each text view from a field or a getter, such
        // as the wait count and the update time.
        adapter = new BaseRecyclerAdapter<QueueVo>(context, R.layout.queue_item_my_queue, queueList) {
            @Override
            protected void convert(ViewHolder holder, QueueVo item, int position) {
                holder.setText(R.id.dept_tv, item.departmentName);
                holder.setText(R.id.wait_num_tv, item.getWaitNums(context));
                holder.setText(R.id.my_num_tv, item.serialNumber);
                holder.setText(R.id.current_num_tv, item.currentNumber);
                holder.setText(R.id.name_tv, item.getNameCardStr());
                holder.setText(R.id.update_time_tv, item.getUpdateTime(context));
                holder.setText(R.id.dept_location_tv, item.departmentLocation);
            }
        };
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // A pull runs the same fetch as loadData, but without showing the loading view first.
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        loadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    private void initListeners() {
        ImageView closeView = rootView.findViewById(R.id.close_iv);
        LinearLayout tipsLayout = rootView.findViewById(R.id.tips_layout);
        closeView.setOnClickListener(v -> tipsLayout.setVisibility(View.GONE));
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Fetches the whole list each time; no paging parameters are sent.
            request.setUrl("auth/queue/listMyQueue")
                    .setSuccessListener((msg, data, properties) -> {
                        List<QueueVo> list = JSON.parseArray(data, QueueVo.class);
                        // Cleared before adding so a refresh never doubles the rows; a null parse
                        // result leaves the list empty.
                        queueList.clear();
                        if (list != null) queueList.addAll(list);
                        adapter.notifyDataSetChanged();
                        if (queueList.isEmpty()) {
                            // The empty view's retry is this same listener, so it fetches again
                            // without the loading view.
                            loadViewHelper.showEmpty(refreshListener, "当前没有您的排队叫号信息");
                        } else {
                            loadViewHelper.showContent();
                        }
                    })
                    .setFailListener((code, msg) -> {
                        ToastUtils.showShortToast(msg);
                        // The retry goes through loadData, which shows the loading view again
                        // before fetching.
                        loadViewHelper.showError(v -> loadData());
                    })
                    .setFinishListener(() -> loadViewHelper.hideLoading())
                    .get();
        }
    };

    private void loadData() {
        // showLoading() is shown first, then the answer of onRefresh() replaces it.
        loadViewHelper.showLoading();
        if (request == null) {
            request = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    public void setUserVisible(boolean isVisibleToUser) {
        // There is no readiness check, so call this only after onActivityCreated() has set up
        // loadViewHelper.
        if (isVisibleToUser) {
            loadData();
        } else {
            // Becoming hidden also fetches again, without the loading view.
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared request when the fragment is destroyed.
        RequestCanceller.cancel(request);
    }
}

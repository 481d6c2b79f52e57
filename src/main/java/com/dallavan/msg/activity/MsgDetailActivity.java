/*
 * Shows the paged detail rows for one message category, given as msgVo. source picks the toolbar
 * title and is sent as msgType. onCreate builds the list, then loadData shows the loading view and
 * runs the same refresh that a pull gesture runs. Refresh resets page to 1, while reaching the
 * list end advances page, and both paths end in requestDetails. Its success handler replaces rows
 * on page 1 and posts a read event for the category. It then appends the parsed rows and stops
 * load-more when a page comes back short. One ApiRequest is reused for every call and is cancelled
 * in onDestroy.
 */
package com.dallavan.msg.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.LoadMoreAdapter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.msg.R;
import com.dallavan.msg.model.MsgDetailVo;
import com.dallavan.msg.model.MsgVo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息详情
 */
@Route(path = "/msg/MsgDetailActivity")
public class MsgDetailActivity extends BaseActivity implements LoadMoreAdapter.LoadMoreListener {
    /**
     * The value 1 selects the system-message title and any other value selects the business title.
     * The injector class in this package assigns these fields directly, so they cannot be private.
     */
    @Autowired
    public int source;
    /**
     * When this is null, requestDetails sends nothing, so no rows ever load.
     */
    @Autowired
    public MsgVo msgVo;

    /**
     * The inner adapter is built over this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<MsgDetailVo> details = new ArrayList<>();
    private LoadMoreAdapter adapter;
    /**
     * page is 1-based and sent as "start", and pageSize is sent as "length".
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Created in loadData before the first refresh. refreshListener and onLoadMore call
     * requestDetails and rely on it already existing.
     */
    private ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_activity_detail);
        // initViews must come first because loadData uses mLoadViewHelper, and the refresh it
        // triggers uses adapter.
        initViews();
        loadData();
    }

    private void initViews() {
        initToolbar(source == 1 ? "系统消息" : "业务消息");

        BaseRecyclerAdapter detailAdapter = new BaseRecyclerAdapter<MsgDetailVo>(mContext, R.layout.msg_item_detail, details) {
            @Override
            protected void convert(ViewHolder holder, MsgDetailVo detail, int i) {
                holder.setText(R.id.time_tv, detail.createdate);
                holder.setText(R.id.content_tv, detail.content);

                // jumpType 1 opens the queue screen and jumpType 2 opens the pay home screen with
                // isCloud set to true. Any other value makes the click do nothing.
                RxViewUtils.throttledClicks(holder.getView(R.id.content_layout), v -> {
                    if (detail.jumpType == 1) {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/queue/CloudQueueActivity").navigation();
                    }
                    if (detail.jumpType == 2) {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/pay/PayHomeActivity").withBoolean("isCloud", true).navigation();
                    }
                });
            }
        };

        // The wrapper adds load-more handling around the row adapter and reports reaching the end
        // through onLoadMore on this activity.
        adapter = new LoadMoreAdapter(detailAdapter);
        adapter.setLoadMoreListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);

        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    private void loadData() {
        mLoadViewHelper.showLoading();

        if (request == null) {
            request = new ApiRequest();
        }

        // Going through refreshListener instead of calling requestDetails directly resets page and
        // the load-more state, just as a pull refresh does.
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            page = 1;
            // Re-enables load-more after an earlier loadMoreEnd, so a fresh list can page again.
            adapter.resetLoadMore();
            requestDetails();
        }
    };

    @Override
    public void onLoadMore() {
        // page is advanced before the request, so after page 2 has loaded this asks for start=3.
        page++;
        requestDetails();
    }

    private void requestDetails() {
        if (msgVo != null) {
            request.setUrl("auth/msg/detail")
                    .addIntParam("msgType", source)//消息归类，1=系统消息；2=业务消息
                    .addParam("kinds", msgVo.kinds)//消息类型
                    .addIntParam("start", page)
                    .addIntParam("length", pageSize)
                    .setSuccessListener((String flag, String body, String msg) -> {

                        // Only the first page clears the old rows, so a refresh replaces the list
                        // while later pages append to it.
                        if (page == 1) {
                            details.clear();
                            adapter.notifyDataSetChanged();

                            // Tells the list fragments that this category has been read, so they
                            // can zero its count.
                            EventBus.getDefault().post(new Event("MsgHasReadEvent", msgVo.kinds));
                        }

                        mLoadViewHelper.showContent();

                        List<MsgDetailVo> details1 = JSON.parseArray(body, MsgDetailVo.class);

                        if (details1 != null && details1.size() > 0) {
                            details.addAll(details1);
                            adapter.notifyDataSetChanged();

                            // A short page means there is nothing more to fetch. For example, 7
                            // rows with pageSize 10 ends paging here. A full page of 10 leaves
                            // paging on, and the next empty page reaches the else branch below.
                            if (details1.size() < pageSize) {
                                ToastUtils.showLongToast("已加载全部");
                                adapter.loadMoreEnd();
                            }
                        } else {
                            // An empty first page shows the empty view with a retry that
                            // refreshes. An empty later page only ends paging.
                            if (page == 1) {
                                mLoadViewHelper.showEmpty(refreshListener);
                            } else {
                                ToastUtils.showLongToast("已加载全部");
                                adapter.loadMoreEnd();
                            }
                        }
                    })
                    .setFailListener((int code, String msg) -> {
                        ToastUtils.showLongToast(msg);
                        // The retry goes through loadData, so the loading view shows again and
                        // fetching restarts from page 1.
                        mLoadViewHelper.showError(view -> loadData());
                    })
                    .setFinishListener(() -> mLoadViewHelper.hideLoading())
                    .get();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
    }
}

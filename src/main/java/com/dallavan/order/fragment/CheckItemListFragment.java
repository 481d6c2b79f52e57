/*
 * Loads a family member's check orders from auth/myOrders/queryOrderList and shows them in a list
 * with two tabs: all orders and not-yet-executed orders. Views are built in onActivityCreated. The
 * first request starts there or from loadData, whichever runs while the page is visible and
 * nothing has finished loading yet, and setFamily reloads for a new patient. A single
 * OnRefreshListener performs every request and is shared by swipe refresh, the empty view and
 * startLoad. On success, allOrders is filled, splitOrders derives unExecutedOrders and appends a
 * total row to each cost list, and refreshList copies the selected tab's list into displayList,
 * which the adapter renders.
 */
package com.dallavan.order.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.order.R;
import com.dallavan.order.model.CostVo;
import com.dallavan.order.model.OrderVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查单列表页面
 */
public class CheckItemListFragment extends BaseLazyLoadFragment {

    /**
     * Sent to the server as orderType. It is read from the "source" argument, so it stays 0 when
     * the fragment has no arguments.
     */
    private int orderType;
    /**
     * Patient whose orders are queried. Its patientcode, cardtype and idcard fill the request, and
     * it is passed on to the screens opened from each row.
     */
    private FamilyVo familyVo;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private BaseRecyclerAdapter<OrderVo> adapter;
    /**
     * The adapter was built on this exact list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<OrderVo> displayList = new ArrayList<>();   //当前显示数据集合
    private List<OrderVo> allOrders = new ArrayList<>();   //全部状态订单
    private List<OrderVo> unExecutedOrders = new ArrayList<>();   //待执行订单（根据全部状态拆分出来）

    private boolean loadFailed;     //上一次请求是否失败
    /**
     * Set by the refresh listener and cleared in the finish callback. While it is true, selectTab
     * only restyles the tabs, and the success callback later fills the list for whichever tab is
     * selected by then.
     */
    private boolean refreshing;     //正在刷新数据，不再切换状态

    private TextView allTextView, unExecutedTextView;

    private int selectedTab = 0; //记录被选中项：0-全部；1-待执行

    /**
     * Created lazily in startLoad and reused for every later request; it is cancelled in
     * onDestroy.
     */
    private ApiRequest requestClient;     //网络请求client

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderType = getArguments().getInt("source");
            familyVo = getArguments().getParcelable("familyVo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_fragment_inspect_check, container, false);
        return rootView;
    }

    /**
     * isLoaded is set only after the views and tab clicks exist. The first load starts here only
     * if the page is already visible and no request has finished; otherwise loadData starts it
     * later.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindTabClicks();
        isLoaded = true;
        if (userVisible && !isPrepared) {
            startLoad();
        }
    }

    private void initViews() {
        allTextView = rootView.findViewById(R.id.all_tv);
        unExecutedTextView = rootView.findViewById(R.id.un_executed_tv);

        setupList();
    }

    private void setupList() {
        // Each row shows the order date and a coloured status. Its button opens the report screen
        // for executed orders and the scan-to-execute screen for the rest, passing source 3, the
        // family member, the order and its archives.
        adapter = new BaseRecyclerAdapter<OrderVo>(context, R.layout.order_item_order_common_group, displayList) {
            @Override
            protected void convert(ViewHolder holder, OrderVo item, int position) {
                holder.setText(R.id.time_tv, item.costDate);
                holder.setText(R.id.status_tv, item.getCheckInspectStatus());
                holder.setTextColor(R.id.status_tv, ContextCompat.getColor(context, item.getStatusColor()));
                RoundTextView rtv = (RoundTextView) holder.getView(R.id.rtv);
                rtv.setText(item.isExecutedStatus() ? "查看报告" : "扫码执行");
                RxViewUtils.throttledClicks(holder.getView(R.id.rtv), v -> {
                    String path = item.isExecutedStatus() ?
                            "/archives/ArchivesDetailActivity" : "/order/ScanCodeExecuteActivity";
                    ARouter.getInstance()
                            .build(path)
                            .withInt("source", 3)
                            .withParcelable("familyVo", familyVo)
                            .withParcelable("orderVo", item)
                            .withParcelable("archivesVo", item.getArchives())
                            .navigation();
                });
                // Cost lines go into a nested list that gets a new adapter on every bind. Rows
                // without costs get a null adapter so a recycled row does not keep the previous
                // order's lines.
                List<CostVo> costList = item.costList;
                if (costList != null && costList.size() > 0) {
                    BaseRecyclerAdapter<CostVo> costAdapter = new BaseRecyclerAdapter<CostVo>(context, R.layout.order_item_order_common_child, costList) {
                        @Override
                        protected void convert(ViewHolder holder, CostVo item, int position) {
                            holder.setText(R.id.name_tv, item.costName);
                            // A cost that does not parse as a double, such as "abc" or null, is
                            // only logged, and the cost text is not set for that line.
                            try {
                                double cost = Double.parseDouble(item.cost);
                                ((TextView) holder.getView(R.id.cost_tv)).setText(PriceFormatter.formatPrice(cost, 12, 14));
                            } catch (Exception e) {
                                LogUtils.error("TAG", e.getMessage());
                            }
                            // Hides the divider under the last line, which after splitOrders is
                            // the appended total row.
                            holder.setVisible(R.id.divider, position != costList.size() - 1);
                        }
                    };
                    RecyclerView recyclerViewChild = (RecyclerView) holder.getView(R.id.recyclerview);
                    recyclerViewChild.setLayoutManager(new LinearLayoutManager(context));
                    recyclerViewChild.setAdapter(costAdapter);
                } else {
                    ((RecyclerView) holder.getView(R.id.recyclerview)).setAdapter(null);
                }
            }
        };
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Builds and sends the order query from the current familyVo and orderType. It reads
        // requestClient, so it relies on startLoad having created that client first.
        refreshListener = () -> {
            refreshing = true;
            requestClient.setUrl("auth/myOrders/queryOrderList")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("patientMedicalCardType", "")
                    .addParam("patientMedicalCardNumber", "")
                    .addParam("patientCode", familyVo.patientcode)
                    .addParam("patientIdentityCardType", familyVo.cardtype)
                    .addParam("patientIdentityCardNumber", familyVo.idcard)
                    .addIntParam("orderType", orderType)
                    .setSuccessListener((tag, data, errorMessage) -> {
                        loadFailed = false;
                        List<OrderVo> orderList = JSON.parseArray(data, OrderVo.class);
                        // A null or empty response clears both source lists and shows the empty
                        // view, whose retry reruns this listener; displayList itself is not
                        // cleared here.
                        if (orderList != null && orderList.size() > 0) {
                            allOrders.clear();
                            allOrders.addAll(orderList);
                            splitOrders();
                            refreshList();
                        } else {
                            allOrders.clear();
                            unExecutedOrders.clear();
                            loadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .setFailListener((code, msg) -> {
                        loadFailed = true;
                        ToastUtils.showShortToast(msg);
                        // Retrying from the error view goes through startLoad, so the loading view
                        // is shown again before the request.
                        loadViewHelper.showError(v -> startLoad());
                    })
                    .setFinishListener(() -> {
                        loadViewHelper.hideLoading();
                        // Also set after a failure, so loadData will not retry on its own; a retry
                        // comes from the error view, swipe refresh or setFamily.
                        isPrepared = true;
                        refreshing = false;
                    })
                    .get();
        };

        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        loadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    private void bindTabClicks() {
        RxViewUtils.throttledClicks(allTextView, v -> {
            selectedTab = 0;
            selectTab(allTextView);
        });
        RxViewUtils.throttledClicks(unExecutedTextView, v -> {
            selectedTab = 1;
            selectTab(unExecutedTextView);
        });
    }

    /**
     * The tabs are restyled first so a tap always shows. Data is redrawn only when no request is
     * running, and after a failed load the error view is shown again instead of the old lists.
     */
    private void selectTab(TextView tv) {
        resetTabs();
        highlightTab(tv);
        if (refreshing) return;
        if (loadFailed) {
            loadViewHelper.showError(v -> startLoad());
        } else {
            refreshList();
        }
    }

    private void highlightTab(TextView tv) {
        tv.setTextSize(14.0F);
        tv.setTextColor(ContextCompat.getColor(context, R.color.main));
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void resetTabs() {
        allTextView.setTextSize(12.0F);
        unExecutedTextView.setTextSize(12.0F);
        allTextView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        unExecutedTextView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        allTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        unExecutedTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * Lazy-load hook: starts the first request only once the views exist and no request has
     * finished yet.
     */
    @Override
    protected void loadData() {
        if (isLoaded && !isPrepared) {
            startLoad();
        }
    }

    /**
     * Shows the loading view and makes sure the shared client exists before the listener, which
     * dereferences it, sends the request.
     */
    private void startLoad() {
        loadViewHelper.showLoading();
        if (requestClient == null) {
            requestClient = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    /**
     * Runs on freshly parsed orders after each successful response, so each non-empty cost list
     * gets one summary row carrying item.amount, and orders without cost lines get none. It then
     * rebuilds unExecutedOrders from scratch; for example, 5 orders with 2 executed give 3
     * entries.
     */
    private void splitOrders() {
        for (OrderVo item : allOrders) {
            List<CostVo> costList = item.costList;
            if (costList != null && costList.size() > 0) {
                CostVo vo = new CostVo();
                vo.costName = "合计金额";
                vo.cost = item.amount;
                item.costList.add(vo);
            }
        }

        unExecutedOrders.clear();
        for (OrderVo item : allOrders) {
            if (!item.isExecutedStatus()) {
                unExecutedOrders.add(item);
            }
        }
    }

    /**
     * Any selectedTab other than 0 shows the unexecuted list. A non-empty result scrolls back to
     * the first row before notifying the adapter; an empty one shows the empty view, whose retry
     * reruns the request.
     */
    private void refreshList() {
        if (selectedTab == 0) {
            displayList.clear();
            displayList.addAll(allOrders);
        } else {
            displayList.clear();
            displayList.addAll(unExecutedOrders);
        }
        if (displayList.size() > 0) {
            recyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
            loadViewHelper.showContent();
        } else {
            loadViewHelper.showEmpty(refreshListener);
        }
    }

    /**
     * If the page is visible with views built, it reloads now. If it is hidden but has loaded
     * before, it reloads so old data for the previous patient is replaced. If it is hidden and
     * never loaded, it only stores the patient for loadData to use later.
     */
    public void setFamily(FamilyVo familyVo) {
        this.familyVo = familyVo;
        if ((userVisible && isLoaded) || (!userVisible && isPrepared)) {
            startLoad();
        }
    }

    /**
     * Cancels the request sent through requestClient, which is still null if no load was ever
     * started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(requestClient);
    }
}

/*
 * Loads a family member's orders for one order type and shows each order as a card whose cost
 * items sit in a nested list, with tabs for all orders and for orders that still have items to
 * execute. loadOrders (from onActivityCreated, lazy loadData, setFamilyVo or a retry) shows the
 * loading view and runs refreshListener, which queries the server. On success, prepareOrders
 * appends a total row to each order and fills unexecutedOrders, then refreshList copies the list
 * chosen by tabIndex into displayList. The flags refreshing, loadFailed and isPrepared are shared
 * between the request callbacks and tab clicks. initViews must run before any load, because
 * loading uses loadViewHelper and the views.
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
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.order.R;
import com.dallavan.order.model.CostVo;
import com.dallavan.order.model.OrderVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查列表
 */
public class InspectItemListFragment extends BaseLazyLoadFragment {
    private RecyclerView recyclerView;
    private TextView allTv, unExecutedTv;

    /**
     * Order type read from the arguments and sent as the orderType query parameter; it stays 0
     * when no arguments were given.
     */
    private int source;
    /**
     * 0 shows allOrders, any other value shows unexecutedOrders; refreshList reads it on every
     * redraw.
     */
    private int tabIndex = 0; //tab指示（全部、未检查）
    /**
     * The same list instance is given to the adapter, so it is always cleared and refilled in
     * place; assigning a new list would leave the adapter on the old one.
     */
    private List<OrderVo> displayList = new ArrayList<>();//展示在列表中的数据
    private List<OrderVo> allOrders = new ArrayList<>();//账单列表
    /**
     * Holds the same OrderVo objects as allOrders, only those with at least one item in status
     * "3"; rebuilt by prepareOrders after each successful load.
     */
    private List<OrderVo> unexecutedOrders = new ArrayList<>();//未执行
    private BaseRecyclerAdapter<OrderVo> adapter;

    /**
     * Supplies the patient identifiers for the query and is passed on to the next screen; replaced
     * through setFamilyVo.
     */
    private FamilyVo familyVo;
    //刷新相关的
    private boolean refreshing;
    /**
     * Set by the success and fail callbacks; selectTab reads it to choose between a retry view and
     * a redraw from the cached lists.
     */
    private boolean loadFailed;
    /**
     * Created once in loadOrders and reused by every refresh, then passed to RequestCanceller in
     * onDestroy.
     */
    private ApiRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, source stays 0 and familyVo stays null.
        if (getArguments() != null) {
            source = getArguments().getInt("source");
            familyVo = getArguments().getParcelable("familyVo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in the inherited rootView field because initViews and initList look up every view
        // through it.
        rootView = inflater.inflate(R.layout.order_fragment_inspect_check, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views, adapter and loadViewHelper must exist before tab clicks are bound or a load
        // starts, since both use them.
        initViews();
        bindTabClicks();
        // Marks the views as ready; loadData does nothing until this is true.
        isLoaded = true;
        // Because loadData skips loading while isLoaded is false, a fragment that is already
        // visible must start its first load here.
        if (userVisible && !isPrepared) {
            loadOrders();
        }
    }

    private void initViews() {
        allTv = rootView.findViewById(R.id.all_tv);
        unExecutedTv = rootView.findViewById(R.id.un_executed_tv);

        initList();

    }

    private void initList() {
        // Each order row shows its date, an execution status, an action button and a nested list
        // of its cost items.
        adapter = new BaseRecyclerAdapter<OrderVo>(context, R.layout.order_item_order_common_group, displayList) {

            @Override
            protected void convert(final ViewHolder holder, final OrderVo vo, int position) {
                //账单
                holder.setText(R.id.time_tv, vo.costDate);
                // Text and colour both come from how many cost items have status "3"; for example
                // 2 such items give orange "2项待执行".
                holder.setText(R.id.status_tv, vo.getCheckInspectStatus());
                holder.setTextColor(R.id.status_tv, ContextCompat.getColor(context, vo.getStatusColor()));
                RoundTextView btn = holder.getView(R.id.rtv);
                // An order with no items in status "3" gets the report button; otherwise it gets
                // the scan-to-execute button.
                btn.setText(vo.isExecutedStatus() ? "查看报告" : "扫码执行");
                RxViewUtils.throttledClicks(holder.getView(R.id.rtv), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The route follows the same test as the label; the extras always send
                        // source 2 and the archive record built from this order.
                        String path = vo.isExecutedStatus() ? "/archives/ArchivesDetailActivity" : "/order/ScanCodeExecuteActivity";
                        ARouter.getInstance()
                                .build(path)
                                .withInt("source", 2)
                                .withParcelable("familyVo", familyVo)
                                .withParcelable("orderVo", vo)
                                .withParcelable("archivesVo", vo.getArchives())
                                .navigation();
                    }
                });
                //条目
                final List<CostVo> costs = vo.costList;
                // A new child adapter is built on every bind; for an order without items the child
                // adapter is set to null so a recycled row does not keep another order's items.
                if (costs != null && costs.size() > 0) {
                    BaseRecyclerAdapter<CostVo> costAdapter = new BaseRecyclerAdapter<CostVo>(context,
                            R.layout.order_item_order_common_child, costs) {
                        @Override
                        protected void convert(ViewHolder holder, CostVo vo, int position) {
                            holder.setText(R.id.name_tv, vo.costName);
                            try {
                                // The cost string is parsed before formatting; a null or
                                // non-numeric value throws, the message is logged and the price
                                // text is left as it was.
                                double cost = Double.parseDouble(vo.cost);
                                TextView priceTv = holder.getView(R.id.cost_tv);
                                priceTv.setText(PriceFormatter.formatPrice(cost, 12, 14));
                            } catch (Exception e) {
                                LogUtils.error("TAG", e.getMessage());
                            }
                            // Hides the divider under the last row only; since prepareOrders
                            // appends the total last, with 3 items plus the total, positions 0 to
                            // 2 get a divider and position 3 does not.
                            holder.setVisible(R.id.divider, position != costs.size() - 1);
                        }
                    };
                    RecyclerView rv = holder.getView(R.id.recyclerview);
                    rv.setLayoutManager(new LinearLayoutManager(context));
                    rv.setAdapter(costAdapter);
                } else {
                    RecyclerView rv = holder.getView(R.id.recyclerview);
                    rv.setAdapter(null);
                }
            }
        };
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh calls refreshListener directly, so it skips the loading view that
        // loadOrders shows.
        SwipeRefreshUtils.setupSwipeRefresh(mSwipeRefreshLayout, refreshListener);
        // The helper wraps the swipe layout to switch between loading, empty, error and content
        // views.
        loadViewHelper = new LoadViewHelper(mSwipeRefreshLayout);
        loadViewHelper.setRefreshLayout(mSwipeRefreshLayout);
    }

    /**
     * Tab clicks only set tabIndex and restyle the tabs; selectTab decides whether anything is
     * fetched.
     */
    private void bindTabClicks() {
        RxViewUtils.throttledClicks(allTv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 0;
                selectTab(allTv);
            }
        });
        RxViewUtils.throttledClicks(unExecutedTv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabIndex = 1;
                selectTab(unExecutedTv);
            }
        });
    }

    private void selectTab(TextView textView) {
        resetTabs();
        highlightTab(textView);
        // While a request is running, only the style changes; the success callback then calls
        // refreshList and uses the new tabIndex.
        if (refreshing) {
            return;
        }
        // After a failed load the retry view is shown again; otherwise the list is redrawn from
        // the cached lists with no network call.
        if (loadFailed) {
            //失败则重试
            loadViewHelper.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadOrders();
                }
            });
        } else {
            refreshList();//刷新列表
        }

    }

    /**
     * Selected tab: size 14, main colour, bold; resetTabs must run first so the other tab drops
     * back to normal.
     */
    private void highlightTab(TextView textView) {
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.main));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Both tabs return to size 12, secondary colour and normal weight before one is highlighted.
     */
    private void resetTabs() {
        allTv.setTextSize(12);
        unExecutedTv.setTextSize(12);
        allTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        unExecutedTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        allTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        unExecutedTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * isPrepared becomes true when a request finishes, so after the first completed load this
     * method never loads again; later reloads come from setFamilyVo, pull-to-refresh or a retry.
     */
    @Override
    protected void loadData() {
        //视图已初始化但还没有加载过数据时加载
        if (isLoaded && !isPrepared) {
            loadOrders();
        }
    }

    private void loadOrders() {
        // Shows the loading view first; the finish callback hides it.
        loadViewHelper.showLoading();
        // Created only here, so refreshListener can run only after loadOrders has run at least
        // once.
        if (request == null) {
            request = new ApiRequest();
        }
        refreshListener.onRefresh();
    }


    /**
     * Used by loadOrders, pull-to-refresh and the empty view's retry.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Stays true until the finish callback; selectTab reads it to avoid redrawing stale
            // lists.
            refreshing = true;
            // The shared request is set up again on each call: hospital code of the logged-in
            // user, blank medical card fields, the patient's code and ID card from familyVo, and
            // source as the order type.
            request.setUrl("auth/myOrders/queryOrderList")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("patientMedicalCardType", "")
                    .addParam("patientMedicalCardNumber", "")
                    .addParam("patientCode", familyVo.patientcode)
                    .addParam("patientIdentityCardType", familyVo.cardtype)
                    .addParam("patientIdentityCardNumber", familyVo.idcard)
                    .addIntParam("orderType", source)
                    .setSuccessListener((code, body, extra) -> {
                        // The body is parsed as a JSON array of OrderVo.
                        loadFailed = false;
                        List<OrderVo> list = JSON.parseArray(body, OrderVo.class);
                        // A null or empty result clears both cached lists and shows the empty
                        // view, with this listener as its retry action.
                        if (list != null && list.size() > 0) {
                            //数据
                            allOrders.clear();
                            allOrders.addAll(list);
                            // prepareOrders must run before refreshList, because refreshList reads
                            // unexecutedOrders.
                            prepareOrders();
                            refreshList();
                        } else {
                            //空数据
                            allOrders.clear();
                            unexecutedOrders.clear();
                            loadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .setFailListener((code, message) -> {
                        // On failure the cached lists keep the previous load's data; the error
                        // view retries through loadOrders.
                        loadFailed = true;
                        ToastUtils.showShortToast(message);
                        loadViewHelper.showError(v -> loadOrders());
                    })
                    .setFinishListener(() -> {
                        loadViewHelper.hideLoading();
                        // Setting isPrepared here is what stops later loadData calls from loading
                        // again.
                        isPrepared = true;
                        refreshing = false;
                    })
                    .get();
        }
    };

    /**
     * First appends a total row whose cost is the order's amount, but only to orders that have
     * items; the row's executionStatus stays null, so it never counts as status "3". For example,
     * items in statuses 3 and 4 with amount "50" become three rows and still count one unexecuted
     * item. Because the parsed OrderVo is changed, the total row also travels with the order when
     * it is passed to the next screen.
     */
    private void prepareOrders() {
        //把合计加入到条目中
        for (OrderVo orderVo : allOrders) {
            if (orderVo.costList != null && orderVo.costList.size() > 0) {
                CostVo costVo = new CostVo();
                costVo.costName = "合计金额";
                costVo.cost = orderVo.amount;
                orderVo.costList.add(costVo);
            }
        }
        //拆分未执行的数据
        unexecutedOrders.clear();
        // Splits off the orders that still have an item in status "3".
        for (OrderVo orderVo : allOrders) {
            if (!orderVo.isExecutedStatus()) {
                unexecutedOrders.add(orderVo);
            }
        }

    }

    /**
     * 刷新滚动列表
     * 根据不同的tabIndex，刷新数据至displayList
     */
    private void refreshList() {
        if (tabIndex == 0) {
            displayList.clear();
            displayList.addAll(allOrders);
        } else {
            displayList.clear();
            displayList.addAll(unexecutedOrders);
        }
        // Scrolls to the top and notifies the adapter only when there is something to show; an
        // empty tab shows the empty view with refreshListener as its retry.
        if (displayList.size() > 0) {
            recyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
            loadViewHelper.showContent();
        } else {
            loadViewHelper.showEmpty(refreshListener);
        }
    }

    /**
     * Replaces the patient and reloads when visible with views ready, or when hidden but already
     * loaded once. For example, if it is hidden and never loaded, it only stores the value, and
     * the next loadData uses it.
     */
    public void setFamilyVo(FamilyVo familyVo) {
        this.familyVo = familyVo;
        //可见且视图已初始化，或不可见但加载过数据时，重新加载
        if (userVisible && isLoaded || !userVisible && isPrepared) {
            loadOrders();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // request is still null here if no load ever started.
        RequestCanceller.cancel(request);
    }

}

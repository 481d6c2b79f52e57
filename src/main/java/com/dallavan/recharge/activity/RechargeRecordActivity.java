/*
 * Shows the outpatient transaction records of one family member. It builds the list views and then
 * queries the account endpoint with the hospital code, the user id and the member's patient card
 * id. Consumption details in the response are flattened on a background thread into header rows,
 * each followed by its item rows, and that list then replaces the adapter's rows on the UI thread.
 * Tapping an item row that has a trade number opens the detail screen with the family and the
 * item. One refresh listener serves the first load, pull-to-refresh and the empty-state retry, and
 * the request object is cancelled in onDestroy.
 */
package com.dallavan.recharge.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.AccountVo;
import com.dallavan.common.model.ConsumptionDetailVo;
import com.dallavan.common.model.ConsumptionItemVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.UserSession;
import com.dallavan.recharge.R;
import com.dallavan.recharge.adapter.AccountAdapter;
import com.dallavan.recharge.model.AdapterVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊交易记录
 */
@Route(path = "/recharge/RechargeRecordActivity")
public class RechargeRecordActivity extends BaseActivity {
    /**
     * Filled from the "familyVo" intent extra. initViews reads it without a null check, so the
     * screen expects to be launched with that extra.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    /**
     * Created on the first loadAccount call and reused by every later refresh and retry.
     */
    private ApiRequest accountRequest;

    private AccountAdapter adapter;
    /**
     * The same list instance is given to the adapter, so it is only cleared and refilled, never
     * reassigned. The UI thread does the changes in buildItems.
     */
    private List<AdapterVo> adapterItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity_record);

        initViews();
        // Must come after initViews, because loadAccount uses mLoadViewHelper, which initViews
        // creates.
        loadAccount();
    }

    private void initViews() {
        initToolbar("门诊交易记录");

        ((TextView) findViewById(R.id.name_tv)).setText(family.getNameAndCardNumber());

        adapter = new AccountAdapter(mContext, adapterItems);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                ConsumptionItemVo vo = adapterItems.get(position).childVo;
                // Only rows whose item has a non-empty trade number open the detail screen, and
                // that screen draws this number as a barcode.
                if (!TextUtils.isEmpty(vo.tradeNo)) {
                    ARouter.getInstance().build("/recharge/RecordDetailActivity")
                            .withParcelable("familyVo", family)
                            .withParcelable("consumptionItemVo", vo)
                            .navigation();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);


        // The helper switches the swipe layout between its loading, empty, error and content
        // states, which the request callbacks below drive.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    /**
     * 查询账户明细
     */
    private void loadAccount() {
        mLoadViewHelper.showLoading("账户查询中...");
        // The null check keeps a single request object, so retries from the error view reuse it
        // and onDestroy cancels that same one.
        if (accountRequest == null) {
            accountRequest = new ApiRequest();
        }

        // Loading through the refresh listener means the first load and a pull-to-refresh send the
        // identical request.
        refreshListener.onRefresh();
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // patientCode falls back to an empty string when family is null, and uid is sent as
            // the numeric user id turned into text.
            accountRequest.setUrl("auth/hisaccount/queryAccount")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addIntParam("source", 1)
                    .addParam("uid", "" + UserSession.getLoginUser().id)
                    .addParam("patientCode", family != null ? family.patientBusCardId : "")
                    .setSuccessListener((status, response, message) -> {
                        // A null parse result counts as a failed query and shows the error view. A
                        // parsed account whose detail list is null or empty shows the empty state,
                        // whose retry runs this listener again.
                        AccountVo accountVo = JSON.parseObject(response, AccountVo.class);
                        if (accountVo != null) {
                            List<ConsumptionDetailVo> consumptionDetail = accountVo.consumptionDetail;
                            if (consumptionDetail != null && consumptionDetail.size() > 0) {
                                buildItems(consumptionDetail);
                            } else {
                                mLoadViewHelper.showEmpty(refreshListener);
                            }
                        } else {
                            ToastUtils.showLongToast(getString(R.string.common_account_query_failed));
                            mLoadViewHelper.showError(v -> loadAccount());
                        }
                    })
                    .setFailListener((code, message) -> {
                        // On a network or server failure the message is shown, and the error
                        // view's retry goes through loadAccount, so the loading state is shown
                        // again.
                        ToastUtils.showShortToast(message);
                        mLoadViewHelper.showError(v -> loadAccount());
                    })
                    .setFinishListener(() -> mLoadViewHelper.hideLoading())
                    .get();
        }
    };

    /**
     * 构建适配器项目数据
     */
    private void buildItems(List<ConsumptionDetailVo> detailList) {
        // The flattening runs off the UI thread, and only the finished list is handed back to
        // touch the adapter.
        new Thread(() -> {
            // Built into a new list so that a refresh replaces the rows instead of appending to
            // them.
            List<AdapterVo> rows = new ArrayList<>();
            // Example: two details with 2 and 1 items give five rows in this order: header, item,
            // item (last), header, item (last).
            for (ConsumptionDetailVo detailVo : detailList) {
                AdapterVo vo = new AdapterVo();
                vo.isParent = true;
                vo.parentVo = detailVo;

                rows.add(vo);
                for (int i = 0; i < detailVo.consumptionItems.size(); i++) {
                    ConsumptionItemVo itemVo = detailVo.consumptionItems.get(i);
                    // Only the final item of each detail gets true. With three items, indexes 0
                    // and 1 get false and index 2 gets true.
                    itemVo.isLastOne = i == (detailVo.consumptionItems.size() - 1);

                    vo = new AdapterVo();
                    vo.isParent = false;
                    vo.childVo = itemVo;

                    rows.add(vo);
                }
            }
            // The clear, the refill and the notification run together on the UI thread, so the
            // adapter never sees a half-built list.
            runOnUiThread(() -> {
                adapterItems.clear();
                adapterItems.addAll(rows);
                adapter.notifyDataSetChanged();
                mLoadViewHelper.showContent();
            });
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the account request that this screen created once it is destroyed.
        RequestCanceller.cancel(accountRequest);
    }
}

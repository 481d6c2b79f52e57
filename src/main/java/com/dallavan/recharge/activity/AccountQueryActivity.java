/*
 * Shows the chosen patient's account balance and consumption history. The screen also lets the
 * user switch patient or open the recharge screen. onCreate builds the views, wires the listeners
 * and then calls loadFamilyInfo. Once a patient is set, through onFamilyChosen or a
 * ChangeFamilyEvent, the name labels are filled and queryAccount runs. Its success handler stores
 * accountVo, fills both balance labels and passes consumptionDetail to fillConsumptionList, which
 * flattens it on a worker thread into the items list that AccountAdapter renders. An AppBarLayout
 * offset listener switches between the large header and a compact bar, recording appBarState so
 * repeated callbacks in the same state do not redraw.
 */
package com.dallavan.recharge.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseMultiTypeAdapter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.StatusBarUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.BaseChangeFamilyActivity;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.AccountVo;
import com.dallavan.common.model.ConsumptionDetailVo;
import com.dallavan.common.model.ConsumptionItemVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.recharge.R;
import com.dallavan.recharge.adapter.AccountAdapter;
import com.dallavan.recharge.model.AdapterVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户查询
 */
@Route(path = "/recharge/AccountQueryActivity")
public class AccountQueryActivity extends BaseChangeFamilyActivity {

    /**
     * Assigned in initListeners and used by both toolbar switches, which only run from the offset
     * listener registered after this is set.
     */
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;
    private TextView titleView;
    private TextView nameView;
    private TextView balanceView;
    private RoundTextView rechargeButton;
    /**
     * Last parsed account response, or null before any success and after a body that parses to
     * null; onRechargeClick refuses to navigate while it is null.
     */
    private AccountVo accountVo;
    /**
     * The same list instance is handed to the adapter, so it is only replaced on the UI thread,
     * and the click handler indexes it by adapter position.
     */
    private List<AdapterVo> items = new ArrayList<>();
    private AccountAdapter adapter;
    /**
     * One request object reused by every queryAccount call and the retry buttons, and cancelled in
     * onDestroy.
     */
    private ApiRequest request2;
    /**
     * The bar_ views form the compact copy of the header that is visible only while the app bar is
     * collapsed.
     */
    private LinearLayout toolbarLayout;
    private TextView barNameView;
    private TextView barBalanceView;
    private RoundTextView barRechargeButton;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity_account_query);
        // Views and listeners come first because onFamilyChosen and onEventBus write to nameView
        // and barNameView and start queryAccount.
        initViews();
        initListeners();
        loadFamilyInfo();
    }

    private void initViews() {
        initToolbar("账户查询");
        titleView = findViewById(R.id.title_tv);
        toolbarLayout = findViewById(R.id.bar_layout);
        backButton = findViewById(R.id.bar_back_iv);
        nameView = findViewById(R.id.name_tv);
        balanceView = findViewById(R.id.balance_tv);
        rechargeButton = findViewById(R.id.recharge_tv);
        barBalanceView = findViewById(R.id.bar_balance_tv);
        barRechargeButton = findViewById(R.id.bar_recharge_tv);
        barNameView = findViewById(R.id.bar_name_tv);
        appBarLayout = findViewById(R.id.appBar);
        // The adapter gets the items reference itself, so later clear/addAll plus
        // notifyDataSetChanged is enough to refresh it.
        adapter = new AccountAdapter(mContext, items);
        adapter.setOnItemClickListener(new BaseMultiTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Only rows whose consumption item has a non-empty tradeNo open the detail screen,
                // which receives both the patient and the item; this matches the arrow the adapter
                // shows.
                ConsumptionItemVo vo = items.get(position).childVo;
                if (!TextUtils.isEmpty(vo.tradeNo)) {
                    ARouter.getInstance()
                            .build("/recharge/RecordDetailActivity")
                            .withParcelable("familyVo", family)
                            .withParcelable("consumptionItemVo", vo)
                            .navigation();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // Turned off so the list does not dispatch its own nested scroll events to the parent
        // layout.
        recyclerView.setNestedScrollingEnabled(false);
        // Wraps the list so queryAccount can swap it for loading, empty or error views.
        mLoadViewHelper = new LoadViewHelper(recyclerView);
    }

    private void initListeners() {
        backButton.setOnClickListener(v -> finish());
        actionBar = getSupportActionBar();
        assert actionBar != null;
        // Registered only after actionBar is read, since the offset callbacks call
        // actionBar.setDisplayHomeAsUpEnabled.
        setupAppBarListener();
        // The header and bar recharge buttons share one throttled handler, as do the two
        // patient-switch targets below.
        RxViewUtils.throttledClicks(rechargeButton, v -> onRechargeClick());
        RxViewUtils.throttledClicks(barRechargeButton, v -> onRechargeClick());
        RxViewUtils.throttledClicks(findViewById(R.id.change_family_layout), v -> startChangeFamilyActivity());
        RxViewUtils.throttledClicks(barNameView, v -> startChangeFamilyActivity());
    }

    private void onRechargeClick() {
        // The patient is checked before the account, so with neither present the user sees the
        // missing-patient message.
        if (family != null) {
            if (accountVo != null) {
                ARouter.getInstance()
                        .build("/recharge/RechargeHomeActivity")
                        .withParcelable("familyVo", family)
                        .navigation();
            } else {
                ToastUtils.showLongToast("未获取到账户信息，无法充值");
            }
        } else {
            ToastUtils.showLongToast("就诊人为空，无法充值");
        }
    }

    @Override
    protected void onFamilyChosen() {
        // The large header shows name plus card number, the compact bar the name alone.
        nameView.setText(family.getNameAndCardNumber());
        barNameView.setText(family.getName());
        queryAccount();
    }

    private void queryAccount() {
        // The loading view replaces the list before the request goes out; each branch below
        // replaces it again with content, empty or error.
        mLoadViewHelper.showLoading("账户查询中...");
        if (request2 == null) {
            request2 = new ApiRequest();
        }
        // Hospital code comes from the login user's orgid and uid is sent as a string; with no
        // patient, patientCode is an empty string.
        request2.setUrl("auth/hisaccount/queryAccount")
                .addParam("hospitalCode", UserSession.getLoginUser().orgid)
                .addIntParam("source", 1)
                .addParam("uid", "" + UserSession.getLoginUser().id)
                .addParam("patientCode", family != null ? family.patientBusCardId : "")
                .setSuccessListener((code, body, msg) -> {
                    // A body that parses to null is handled like a failure: buttons hidden, toast
                    // shown, retry offered.
                    accountVo = JSON.parseObject(body, AccountVo.class);
                    if (accountVo != null) {
                        // The large label falls back to "0.00" for a missing balance; the bar
                        // label uses the model's getter.
                        balanceView.setText(accountVo.accountBalance == null ? "0.00" : accountVo.accountBalance);
                        barBalanceView.setText(accountVo.getAccountBalance());
                        rechargeButton.setVisibility(View.VISIBLE);
                        barRechargeButton.setVisibility(View.VISIBLE);
                        List<ConsumptionDetailVo> list = accountVo.consumptionDetail;
                        // A non-empty detail list goes to fillConsumptionList, which shows the
                        // content view itself once the rows are built; a null or empty list shows
                        // the empty state.
                        if (list != null && list.size() > 0) {
                            fillConsumptionList(list);
                        } else {
                            mLoadViewHelper.showEmpty();
                        }
                    } else {
                        rechargeButton.setVisibility(View.GONE);
                        barRechargeButton.setVisibility(View.GONE);
                        ToastUtils.showLongToast(getString(R.string.common_account_query_failed));
                        // The retry action in the error view simply repeats the whole query with
                        // the current patient.
                        mLoadViewHelper.showError(v -> queryAccount());
                    }
                }).setFailListener((code, message) -> {
            // On a request failure the recharge buttons are hidden and the server message is shown
            // as a short toast.
            rechargeButton.setVisibility(View.GONE);
            barRechargeButton.setVisibility(View.GONE);
            ToastUtils.showShortToast(message);
            mLoadViewHelper.showError(v -> queryAccount());
        }).get();
    }

    private void fillConsumptionList(List<ConsumptionDetailVo> list) {
        // Rows are built on a new thread and handed to the UI thread in one step, so the adapter
        // never sees a half-built list.
        new Thread(() -> {
            List<AdapterVo> rows = new ArrayList<>();
            for (ConsumptionDetailVo vo : list) {
                // Each detail becomes one parent row followed by one child row per item; two
                // details with 2 and 1 items give five rows: parent, child, child, parent, child.
                AdapterVo g = new AdapterVo();
                g.isParent = true;
                g.parentVo = vo;
                rows.add(g);
                for (int i = 0; i < vo.consumptionItems.size(); i++) {
                    ConsumptionItemVo v = vo.consumptionItems.get(i);
                    // Marks the final item of each group so the adapter hides the divider beneath
                    // it; in the example, the second and fifth rows are marked.
                    v.isLastOne = i == vo.consumptionItems.size() - 1;
                    AdapterVo child = new AdapterVo();
                    child.isParent = false;
                    child.childVo = v;
                    rows.add(child);
                }
            }
            runOnUiThread(() -> {
                // Cleared and refilled here rather than on the worker thread, because the adapter
                // reads items during layout.
                items.clear();
                items.addAll(rows);
                adapter.notifyDataSetChanged();
                mLoadViewHelper.showContent();
            });
        }).start();
    }

    /**
     * EXPANDED when the offset is zero, COLLAPSED when the full scroll range is used up, MIDDLE
     * for anything between.
     */
    public enum AppBarState {
        EXPANDED, COLLAPSED, MIDDLE
    }

    /**
     * Null until the first offset callback, so the first collapsed or middle callback always
     * counts as a change.
     */
    private AppBarState appBarState;

    private void setupAppBarListener() {
        //添加AppBarLayout 折叠状态的监听器
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            LogUtils.debug("TAG", "verticalOffset=========" + verticalOffset);
            LogUtils.error("TAG", "appBarLayout的可滑动范围:" + appBarLayout.getTotalScrollRange());
            appBarLayout.getTotalScrollRange();
            // At offset 0 the expanded toolbar is applied on every callback, not only when the
            // state changes.
            if (verticalOffset == 0) {
                //完全展开
                showExpandedToolbar();
                appBarState = AppBarState.EXPANDED;
            } else {
                // Offsets are zero or negative; with a total range of 300, an offset of -300
                // counts as collapsed and -150 as middle.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    //折叠
                    if (appBarState != AppBarState.COLLAPSED) {
                        // 更改状态栏图标
                        showCollapsedToolbar();
                        appBarState = AppBarState.COLLAPSED;
                    }
                } else {
                    //中间状态
                    if (appBarState != AppBarState.MIDDLE) {
                        //更改状态栏图标
                        if (appBarState == AppBarState.COLLAPSED) {
                            showExpandedToolbar();
                        }
                        appBarState = AppBarState.MIDDLE;
                    }
                }
            }
        });
    }

    private void showExpandedToolbar() {
        titleView.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Only on API levels above 21 does the status bar turn white with dark icons to match the
        // expanded header.
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));
            StatusBarUtils.enableStatusBarDarkMode(getWindow());
        }
    }

    private void showCollapsedToolbar() {
        titleView.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.VISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        if (Build.VERSION.SDK_INT > 21) {
            // Collapsed mode colours the status bar with R.color.main and switches its icons back
            // from dark mode.
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.main));
            StatusBarUtils.disableStatusBarDarkMode(getWindow());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the one reused account request when the screen is destroyed.
        RequestCanceller.cancel(request2);
    }

    @Override
    public void onEventBus(Event event) {
        // ChangeFamilyEvent carries a FamilyVo and re-queries, CertificateSuccessEvent carries a
        // boolean and reloads the patient only when true, and RechargeSuccessEvent, posted by
        // RechargeActivity after payment, refreshes the balance.
        switch (event.name) {
            case "ChangeFamilyEvent":
                family = (FamilyVo) event.data;
                nameView.setText(family.getNameAndCardNumber());
                barNameView.setText(family.getName());
                queryAccount();
                break;
            case "CertificateSuccessEvent":
                if ((boolean) event.data) {
                    loadFamilyInfo();
                }
                break;
            case "RechargeSuccessEvent":
                queryAccount();
                break;
        }
    }
}

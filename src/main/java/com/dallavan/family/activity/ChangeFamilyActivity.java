/*
 * Lists the signed-in account's family members as expandable items, each holding that member's
 * card list, and opens the add-member screen from a throttled button. onCreate reads two Intent
 * flags, builds the list and loading views, then loads. The swipe-refresh listener, the empty
 * view, the error retry and several EventBus events all reuse one request on
 * "auth/ainfo/contact/list". A "ChangeFamilyEvent" closes the screen.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.adapter.ExpandableItem;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.family.R;
import com.dallavan.family.adapter.FamilyAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 切换家庭成员
 */
@Route(path = "/family/ChangeFamilyActivity")
public class ChangeFamilyActivity extends BaseActivity {
    private FamilyAdapter adapter;
    /**
     * Passed to the adapter in initViews; each successful refresh clears and refills this same
     * list and then calls adapter.notifyDataChanged.
     */
    private List<ExpandableItem<FamilyVo, HisCardVo>> familyItems = new ArrayList<>();
    private ApiRequest requestClient;
    private boolean isAppoint;//是否为预约
    private boolean isNeedToSelectCard;//是否需要选择就诊人的卡

    @Autowired(name = "title")
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_change_family);
        // Defaults to false; it is only used to call adapter.setAllowUnbound.
        isAppoint = getIntent().getBooleanExtra("isAppoint", false);
        // Defaults to true when the extra is absent. The adapter and every ExpandableItem receive the
        // same value.
        isNeedToSelectCard = getIntent().getBooleanExtra("isNeedToSelectCard", true);
        // The order matters: initViews creates mLoadViewHelper, and loadData uses it and creates
        // requestClient before the first onRefresh needs it.
        initViews();
        setupAddButton();
        loadData();
    }

    // 添加 - 绑定家庭成员按钮
    private void setupAddButton() {
        RxViewUtils.throttledClicks(findViewById(R.id.add_family_layout), view -> {
            ARouter.getInstance().build("/family/AddFamilyActivity").withBoolean("isAddFamily", true).navigation();
        });
    }

    private void initViews() {
        // Falls back to R.string.family_change_family when title is null or empty; title is read
        // only here, so a later change does not update the toolbar.
        initToolbar(TextUtils.isEmpty(title) ? getString(R.string.family_change_family) : title);
        adapter = new FamilyAdapter(mContext, familyItems);
        adapter.setAllowUnbound(isAppoint);
        adapter.setSelectMode(isNeedToSelectCard);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(refreshLayout, refreshListener);

        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
        mLoadViewHelper.setRefreshLayout(refreshLayout);
    }

    private void loadData() {
        // The full-screen loading view is shown only on first load and on error retry; a
        // pull-to-refresh and the EventBus reloads call onRefresh directly.
        mLoadViewHelper.showLoading();
        if (requestClient == null)
            requestClient = new ApiRequest();
        refreshListener.onRefresh();
    }

    /**
     * Kept in a field so the empty view, the swipe layout and onEventBus can rerun it; it uses
     * requestClient, which exists only after loadData has run.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onRefresh() {
            requestClient
                    .setUrl("auth/ainfo/contact/list")
                    .setSuccessListener((code, body, extra) -> {
                        // A null or empty result takes the else branch, which shows the empty view
                        // and leaves familyItems and the adapter as they were.
                        List<FamilyVo> list = JSON.parseArray(body, FamilyVo.class);
                        if (list != null && list.size() > 0) {
                            familyItems.clear();
                            for (FamilyVo vo : list) {
                                // Each member becomes one item built from the member, its
                                // listHisBusCard and the isNeedToSelectCard flag.
                                familyItems.add(new ExpandableItem<>(vo, vo.listHisBusCard, isNeedToSelectCard));
                            }
                            adapter.notifyDataChanged();
                            mLoadViewHelper.showContent();
                        } else {
                            mLoadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .setFailListener((code, message) -> {
                        // The server message is toasted, and the error view's retry goes through
                        // loadData so the loading view shows again.
                        ToastUtils.showShortToast(message);
                        mLoadViewHelper.showError(v -> loadData());
                    })
                    .setFinishListener(() -> mLoadViewHelper.hideLoading())
                    .get();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestClient is handed to RequestCanceller when the screen is destroyed.
        RequestCanceller.cancel(requestClient);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        // Four success events from other screens reload the list without the loading view;
        // "ChangeFamilyEvent" closes this screen; any other name is ignored.
        // "ModifyFamilySuccessEvent", which FamilyInfoActivity posts, is not among the reload
        // cases.
        switch (event.name) {
            case "CertificateSuccessEvent":
            case "RemoveBindSuccessEvent":
            case "AddFamilySuccessEvent":
            case "DeleteFamilySuccessEvent":
                refreshListener.onRefresh();
                break;

            case "ChangeFamilyEvent":
                finish();
                break;
        }
    }
}

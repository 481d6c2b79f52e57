/*
 * Shows the signed-in account's family members, up to six, with their certification status and
 * card info, and routes each row to editing or certification screens. The list comes from
 * "auth/ainfo/contact/list" on first load, on pull-to-refresh, on error retry and on six EventBus
 * events. Each non-empty result refills familyList, updates the capacity tip and the bottom bar,
 * and then checks the signed-in user's own entry against the cached session.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.util.ToolbarUtils;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.family.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的家庭成员列表
 */
@Route(path = "/family/MyFamilyListActivity")
public class MyFamilyListActivity extends BaseActivity {
    /**
     * These three views are looked up in initViews and stay null until it runs.
     */
    TextView tipsTv;
    LinearLayout addFamilyLayout;
    LinearLayout bottomLayout;
    private BaseRecyclerAdapter<FamilyVo> adapter;
    /**
     * The same list instance is handed to the adapter; refreshes clear and refill it in place
     * before calling notifyDataSetChanged.
     */
    private List<FamilyVo> familyList = new ArrayList<>();
    private ApiRequest requestClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_my_family_list);
        initViews();
        bindAddButton();
        loadData();
    }

    // 添加 - 绑定家庭成员按钮
    private void bindAddButton() {
        RxViewUtils.throttledClicks(addFamilyLayout, v -> ARouter.getInstance().build("/family/AddFamilyActivity")
                .withBoolean("isAddFamily", true).navigation());
    }

    private void initViews() {
        // The status bar is made translucent, so status-bar padding is added to the toolbar, which
        // also gets a white back icon.
        ToolbarUtils.translucentStatusBar(this);
        initToolbar(getString(R.string.family_my_family));
        ToolbarUtils.setNavigationIcon(mToolbar, R.drawable.base_back_white);
        ToolbarUtils.addStatusBarPadding(this, mToolbar);

        tipsTv = findViewById(R.id.tips_tv);
        addFamilyLayout = findViewById(R.id.add_family_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        initAdapter();
    }

    private void initAdapter() {
        // Each row binds one FamilyVo: name, certificate badge, relation, a tag for the signed-in
        // user, card info, and two click targets.
        adapter = new BaseRecyclerAdapter<FamilyVo>(mContext, R.layout.family_item_family, familyList) {
            @Override
            protected void convert(ViewHolder holder, FamilyVo vo, int position) {
                holder.setText(R.id.name_tv, vo.getName());
                holder.setText(R.id.certificate_tv, vo.getCertificateStr());
                holder.setText(R.id.relation_tv, vo.getRelation());
                // Only the signed-in user's own row gets the deep orange relation colour and the
                // visible tag_iv.
                holder.setTextColor(R.id.relation_tv, ContextCompat.getColor(context, vo.isLoginUser() ? R.color.deep_orange
                        : R.color.main));

                ((RoundTextView) holder.getView(R.id.certificate_tv)).getDelegate().setBackgroundColor(vo.getCertificateColor(context));

                holder.setVisible(R.id.tag_iv, vo.isLoginUser());

                List<HisCardVo> listHisBusCard = vo.listHisBusCard;
                // With two or more cards, each card gets its own line in the flow layout. With one
                // card or none, common_tv is used instead.
                if (listHisBusCard != null && listHisBusCard.size() > 1) {
                    holder.setVisible(R.id.flow_layout, true);
                    holder.setVisible(R.id.common_tv, false);

                    FlowLayout flowLayout = holder.getView(R.id.flow_layout);
                    // Holders are recycled, so the old card lines are removed first; without this,
                    // a reused row would keep the previous member's cards.
                    flowLayout.removeAllViews();
                    for (HisCardVo busCard : listHisBusCard) {
                        TextView tv = new TextView(context);
                        tv.setTextSize(14);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                        tv.setText(busCard.getCardInfo());
                        tv.setSingleLine(true);
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        // Each card line fills the row width, with a 1dp top and bottom margin.
                        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams
                                (ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, ResourceUtils.getDimensionPixels(R.dimen.dp_1), 0, ResourceUtils
                                .getDimensionPixels(R.dimen.dp_1));
                        tv.setLayoutParams(layoutParams);
                        flowLayout.addView(tv);
                    }
                } else {
                    holder.setVisible(R.id.flow_layout, false);
                    holder.setVisible(R.id.common_tv, true);
                    // With exactly one card, common_tv shows vo.getCardInfo for it; with a null or
                    // empty list it shows the no-certificate text. The colour is set in both
                    // branches because the view may be reused.
                    if (listHisBusCard != null && listHisBusCard.size() == 1) {
                        holder.setText(R.id.common_tv, vo.getCardInfo(listHisBusCard.get(0)));
                        holder.setTextColor(R.id.common_tv, ContextCompat.getColor(context, R.color.text_secondary));
                    } else {
                        holder.setText(R.id.common_tv, getString(R.string.family_no_certificate_info));
                        holder.setTextColor(R.id.common_tv, ContextCompat.getColor(context, R.color.text_tips));
                    }
                }

                // Listeners are set on every bind and capture this row's vo.
                RxViewUtils.throttledClicks(holder.getView(R.id.modify_info_tv), v -> {
                    // The own row opens CompleteInfoActivity and other rows open
                    // FamilyInfoActivity with isModifyFamily set; in both, isCanModify is true
                    // only for members who are not yet certified.
                    if (vo.isLoginUser()) {
                        // 完善用户信息
                        ARouter.getInstance().build("/family/CompleteInfoActivity").withParcelable("familyVo", vo)
                                .withBoolean("isCanModify", !vo.hasCertificated()).navigation();
                    } else {
                        // 修改家庭成员信息
                        ARouter.getInstance().build("/family/FamilyInfoActivity").withParcelable("familyVo", vo)
                                .withBoolean("isModifyFamily", true)
                                .withBoolean("isCanModify", !vo.hasCertificated()).navigation();
                    }
                });
                RxViewUtils.throttledClicks(holder.getView(R.id.certificate_tv), v -> {
                    // An uncertified member starts certification; a certified one opens
                    // certificate management.
                    if (!vo.hasCertificated()) {
                        // 发起实名认证
                        ARouter.getInstance().build("/family/CertificateActivity").withParcelable("familyVo", vo).navigation();
                    } else {
                        // 实名认证管理
                        ARouter.getInstance().build("/family/CertificateManageActivity").withParcelable("familyVo", vo)
                                .navigation();
                    }
                });
            }
        };

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(refreshLayout, refreshListener);

        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
        mLoadViewHelper.setRefreshLayout(refreshLayout);
    }

    /**
     * The same request object is reused for every refresh; it is created once here before the
     * first onRefresh.
     */
    private void loadData() {
        mLoadViewHelper.showLoading();
        if (requestClient == null)
            requestClient = new ApiRequest();
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestClient
                    .setUrl("auth/ainfo/contact/list")
                    .setSuccessListener((code, body, extra) -> {
                        List<FamilyVo> list = JSON.parseArray(body, FamilyVo.class);
                        // A null or empty result only shows the empty view; familyList, the tip
                        // and the bottom bar keep their previous state.
                        if (list != null && list.size() > 0) {
                            familyList.clear();
                            familyList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // The tip is updated after familyList is refilled, because it reads
                            // the list's size.
                            updateTipsText();
                            syncCertificateState();
                            mLoadViewHelper.showContent();
                        } else {
                            mLoadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .setFailListener((code, message) -> {
                        ToastUtils.showShortToast(message);
                        mLoadViewHelper.showError(v -> loadData());
                    })
                    .setFinishListener(() -> mLoadViewHelper.hideLoading())
                    .get();
        }
    };

    @SuppressLint("SetTextI18n")
    private void updateTipsText() {
        // The cap is six. With 4 members the tip reads "已经添加4人，还能添加2人" and the bar stays visible;
        // at 6 the bar is hidden.
        tipsTv.setText("已经添加" + familyList.size() + "人，还能添加" + (6 - familyList.size()) + "人");
        bottomLayout.setVisibility(familyList.size() < 6 ? View.VISIBLE : View.GONE);
    }

    /**
     * 同步家庭成员实名认证状态,更新登录用户实名认证状态为 未实名制
     */
    private void syncCertificateState() {
        // Only the first entry whose uid equals the login user's id is checked, and the return
        // stops the loop there; with no match nothing changes.
        LoginUserVo userVo = UserSession.getLoginUser();
        for (FamilyVo familyVo : familyList) {
            if (familyVo.uid == userVo.id) {
                // This change goes one way only. A cached user who is certified, whose server
                // entry has a null or "2" certificationValidityPeriod, gets "2" saved and an
                // "UpdateToUnCertificateEvent" posted; this code never marks the cached user
                // certified.
                if (userVo.isCertificated() && (familyVo.certificationValidityPeriod == null
                        || "2".equals(familyVo.certificationValidityPeriod))) {
                    userVo.certificationValidityPeriod = "2";
                    UserSession.saveLoginUser(userVo);
                    EventBus.getDefault().post(new Event("UpdateToUnCertificateEvent"));
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestClient is handed to RequestCanceller when the screen is destroyed.
        RequestCanceller.cancel(requestClient);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        // Six success events from the profile, certification and member screens reload the list
        // without the loading view; any other name is ignored.
        switch (event.name) {
            case "CompleteInfoSuccessEvent":
            case "CertificateSuccessEvent":
            case "RemoveBindSuccessEvent":
            case "AddFamilySuccessEvent":
            case "ModifyFamilySuccessEvent":
            case "DeleteFamilySuccessEvent":
                refreshListener.onRefresh();
                break;
        }
    }
}

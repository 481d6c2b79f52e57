/*
 * Lists a family member's bound cards, grouped by a shared patientBusCardId, and lets the user
 * unbind a group or add another card. groupCards builds cardGroups from family.listHisBusCard. The
 * adapter shows a one-card group as a single line and a multi-card group as stacked TextViews in a
 * FlowLayout. Unbinding calls the delete endpoint with the group's shared id, then removes the row
 * or finishes if it was the last group. The add button opens CertificateActivity, and its
 * CertificateSuccessEvent makes loadCards fetch the contact list and rebuild the groups for this
 * member.
 */
package com.dallavan.family.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.family.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 认证管理
 */
@Route(path = "/family/CertificateManageActivity")
public class CertificateManageActivity extends BaseActivity {
    /**
     * Injected from the "familyVo" extra; its listHisBusCard seeds the groups and is overwritten
     * by loadCards.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    private BaseRecyclerAdapter<List<HisCardVo>> cardAdapter;
    /**
     * Each inner list holds cards that share one patientBusCardId, in first-seen order. The
     * adapter renders this same list, so any change to it needs notifyDataSetChanged.
     */
    private List<List<HisCardVo>> cardGroups = new ArrayList<>();

    private ApiRequest contactRequest;
    private ApiRequest removeRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity_certificate_manage);

        initViews();
        initAddButton();
    }

    private void initViews() {
        initToolbar(getString(R.string.family_certificate_manage));
        TextView nameText = findViewById(R.id.name_tv);
        TextView idcardText = findViewById(R.id.idcard_tv);
        nameText.setText(family.realname);
        idcardText.setText(family.idcard);

        // Groups must exist before the adapter is built, because the adapter wraps this same list.
        groupCards();

        cardAdapter = new BaseRecyclerAdapter<List<HisCardVo>>(mContext, R.layout.family_item_certificate_manage, cardGroups) {
            @Override
            protected void convert(ViewHolder holder, List<HisCardVo> item, int position) {
                // A one-card group uses the plain text view, and a group of more than one card
                // fills the FlowLayout instead. An empty group changes neither view.
                if (item.size() == 1) {
                    holder.setVisible(R.id.flow_layout, false);
                    holder.setVisible(R.id.common_tv, true);
                    holder.setText(R.id.common_tv, item.get(0).getCardInfo());
                } else if (item.size() > 1) {
                    holder.setVisible(R.id.flow_layout, true);
                    holder.setVisible(R.id.common_tv, false);
                    FlowLayout layout = (FlowLayout) holder.getView(R.id.flow_layout);
                    //复用的条目需先清除上次添加的卡信息
                    layout.removeAllViews();
                    for (HisCardVo vo : item) {
                        TextView textView = new TextView(context);
                        textView.setTextSize(14);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                        textView.setText(vo.getCardInfo());
                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, ResourceUtils.getDimensionPixels(R.dimen.dp_1), 0, ResourceUtils.getDimensionPixels(R.dimen.dp_1));
                        textView.setLayoutParams(params);
                        layout.addView(textView);
                    }
                }
                // The divider is hidden only under the last row.
                holder.setVisible(R.id.divider_view, position != cardGroups.size() - 1);
                // The confirm dialog captures this row's group, so unbinding removes exactly the
                // group shown in this row.
                RxViewUtils.throttledClicks(holder.getView(R.id.remove_bind_tv), v -> {
                    new MessageDialog.AlertDialogBuilder(context)
                            .setMessage(getString(R.string.family_certificate_manage_dialog_tips))
                            .setNegativeButton(getString(R.string.common_cancel), (dialog, which) -> dialog.dismiss())
                            .setPositiveButton(getString(R.string.common_confirm), (dialog, which) -> {
                                dialog.dismiss();
                                unbindCards(item);
                            })
                            .create().show();
                });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(cardAdapter);

        // mLoadViewHelper switches between the loading, content, empty and error states used by
        // loadCards.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
    }

    private void initAddButton() {
        // Passes the same member on, so the certification done there applies to this member.
        RxViewUtils.throttledClicks(findViewById(R.id.add_other_account_tv), v -> {
            ARouter.getInstance().build("/family/CertificateActivity")
                    .withParcelable("familyVo", family)
                    .navigation();
        });
    }

    /**
     * The first card starts a group, and each later card joins a matching group or starts a new
     * one. For example, ids A, B, A give [A, A] and [B]. It appends to cardGroups without
     * clearing, so a rebuild must clear the list first, as loadCards does.
     */
    private void groupCards() {
        if (family.listHisBusCard != null) {
            for (int i = 0; i < family.listHisBusCard.size(); i++) {
                HisCardVo vo = family.listHisBusCard.get(i);
                if (i == 0) {
                    addGroup(vo);
                } else if (!tryAddToGroup(vo)) {
                    addGroup(vo);
                }
            }
        }
    }

    private void addGroup(HisCardVo vo) {
        List<HisCardVo> list = new ArrayList<>();
        list.add(vo);
        cardGroups.add(list);
    }

    /**
     * Scans the groups in order and adds vo to the first group holding a card with an equal
     * patientBusCardId, returning false when none matches. vo.patientBusCardId must not be null
     * because equals is called on it.
     */
    private boolean tryAddToGroup(HisCardVo vo) {
        for (List<HisCardVo> list : cardGroups) {
            for (HisCardVo existVo : list) {
                if (vo.patientBusCardId.equals(existVo.patientBusCardId)) {
                    list.add(vo);
                    return true;
                }
            }
        }
        return false;
    }

    private void unbindCards(final List<HisCardVo> item) {
        showLoadingDialog("\u89e3\u7ed1\u4e2d...", () -> RequestCanceller.cancel(removeRequest));
        if (removeRequest == null) {
            removeRequest = new ApiRequest();
        }
        // patientCode is the first card's id, which every card in the group shares because of how
        // groupCards builds groups.
        removeRequest.setUrl("auth/ainfo/card/del")
                .addParam("fid", family.isLoginUser() ? "" : family.id + "")
                .addParam("patientCode", item.get(0).patientBusCardId)
                .setSuccessListener((flag, jo, body) -> {
                    ToastUtils.showLongToast(getString(R.string.family_remove_bind_success));
                    EventBus.getDefault().post(new Event("RemoveBindSuccessEvent"));
                    // Unbinding the last group finishes the screen instead of leaving an empty
                    // list; otherwise the group is removed by identity and the list is redrawn.
                    if (cardGroups.size() == 1) {
                        finish();
                    } else {
                        cardGroups.remove(item);
                        cardAdapter.notifyDataSetChanged();
                    }
                })
                .setFailListener((error, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    private void loadCards() {
        mLoadViewHelper.showLoading();
        if (contactRequest == null) {
            contactRequest = new ApiRequest();
        }
        contactRequest.setUrl("auth/ainfo/contact/list")
                .setSuccessListener((flag, jo, body) -> {
                    // Only the entry whose id matches family is used: its cards replace
                    // family.listHisBusCard and the groups are rebuilt. If no entry matches, the
                    // old groups stay and the content view is still shown. A null or empty result
                    // shows the empty state.
                    List<FamilyVo> familyVos = JSON.parseArray(jo, FamilyVo.class);
                    if (familyVos != null && familyVos.size() > 0) {
                        for (FamilyVo vo : familyVos) {
                            if (vo.id != family.id)
                                continue;

                            if (family.listHisBusCard == null) {
                                family.listHisBusCard = new ArrayList<>();
                            }
                            family.listHisBusCard.clear();
                            if (vo.listHisBusCard != null) {
                                family.listHisBusCard.addAll(vo.listHisBusCard);
                            }
                            cardGroups.clear();
                            groupCards();
                            break;
                        }
                        cardAdapter.notifyDataSetChanged();
                        mLoadViewHelper.showContent();
                    } else {
                        mLoadViewHelper.showEmpty();
                    }
                })
                .setFailListener((error, msg) -> {
                    ToastUtils.showShortToast(msg);
                    // The error view retries by calling loadCards again.
                    mLoadViewHelper.showError(v -> loadCards());
                }).get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(removeRequest);
        RequestCanceller.cancel(contactRequest);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
        if ("CertificateSuccessEvent".equals(event.name)) {
            loadCards();
        }
    }
}

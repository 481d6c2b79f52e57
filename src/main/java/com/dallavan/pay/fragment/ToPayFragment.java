/*
 * Shows the patient's unpaid charges grouped by medical card and passes the ones the user picks to
 * a payment screen. The fragment lazy-loads auth/listPayment for the current family member. It
 * fills parentList with one entry per card and payItemList with the charges of the selected card,
 * and both RecyclerView adapters render from those shared lists. Tapping a card swaps payItemList,
 * and tapping a charge's icon toggles its selection. Every change recomputes the total in the
 * bottom bar, and the confirm button collects the selected charges and routes to one of two
 * activities depending on isCloud. Loading, empty and error states go through loadViewHelper, and
 * isPrepared records that a fetch has finished so lazy loading does not repeat it.
 */
package com.dallavan.pay.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.common.UserSession;
import com.dallavan.common.adapter.ExpandableItem;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.pay.R;
import com.dallavan.pay.adapter.ToPayAdapter;
import com.dallavan.pay.model.ToPayItemDetailVo;
import com.dallavan.pay.model.ToPayItemVo;
import com.dallavan.pay.model.ToPayParentVo;
import com.dallavan.pay.model.ToPayVo;

import java.util.ArrayList;
import java.util.List;

/**
 * description：待缴费
 */

public class ToPayFragment extends BaseLazyLoadFragment {
    private BottomPayLayout bottomPayLayout;
    /**
     * Sets the outpatientType request value (2 when true, 1 when false). It also picks the confirm
     * route and decides whether the original-prescription button can appear.
     */
    private boolean isCloud;
    private FamilyVo familyVo;
    private RecyclerView cardRecyclerView;
    private RecyclerView itemRecyclerView;
    private BaseRecyclerAdapter<ToPayParentVo> cardAdapter;
    private BaseRecyclerAdapter<ToPayVo> payAdapter;
    /**
     * Both lists are passed to the adapters at construction. They are cleared and refilled in
     * place before each notifyDataSetChanged, never replaced.
     */
    private List<ToPayParentVo> parentList = new ArrayList<>();
    /**
     * Holds the same ToPayVo objects as the selected card's medicalInformation, so selection flags
     * set on them stay there when the user switches cards and back.
     */
    private List<ToPayVo> payItemList = new ArrayList<>();
    private ApiRequest payRequest;
    /**
     * Index into parentList of the card whose charges are listed. It is reset to 0 on every
     * successful fetch.
     */
    private int selectedCardIndex;
    /**
     * Lets buildItemList auto-expand a single group. It is set true before each successful refill
     * and cleared the first time the first charge's first group is bound.
     */
    private boolean firstExpandPending = true;
    /**
     * Performs the whole fetch and is used by pull-to-refresh, the empty-state retry and
     * requestPayList. It reuses payRequest, which requestPayList creates on first use.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The card type and number are sent blank, so the patient is identified by familyVo's
            // patient code and identity card fields.
            payRequest
                    .setUrl("auth/listPayment")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("patientMedicalCardType", "")
                    .addParam("patientMedicalCardNumber", "")
                    .addParam("patientCode", familyVo.patientcode)
                    .addParam("patientIdentityCardType", familyVo.cardtype)
                    .addParam("patientIdentityCardNumber", familyVo.idcard)
                    .addIntParam("outpatientType", isCloud ? 2 : 1)
                    .setSuccessListener((status, result, describe) -> {
                        // A null result and an empty array both fall through to the empty branch.
                        List<ToPayParentVo> data = JSON.parseArray(result, ToPayParentVo.class);
                        if (data != null && data.size() > 0) {
                            firstExpandPending = true;
                            parentList.clear();
                            parentList.addAll(data);
                            selectedCardIndex = 0;
                            parentList.get(selectedCardIndex).isSelected = true;
                            cardAdapter.notifyDataSetChanged();
                            // With one card there is nothing to switch between, so the card strip
                            // is hidden; with two or more it is shown.
                            cardRecyclerView.setVisibility(parentList.size() == 1 ? View.GONE : View.VISIBLE);

                            payItemList.clear();
                            // After a fetch only the first card's charges are listed; other cards'
                            // charges appear when their card is tapped.
                            payItemList.addAll(parentList.get(selectedCardIndex).medicalInformation);
                            payAdapter.notifyDataSetChanged();

                            loadViewHelper.showContent();
                        } else {
                            // Clearing both lists stops the adapters from showing charges from an
                            // earlier fetch. The empty view retries through refreshListener
                            // directly, without calling showLoading first.
                            parentList.clear();
                            cardAdapter.notifyDataSetChanged();
                            cardRecyclerView.setVisibility(View.GONE);
                            payItemList.clear();
                            payAdapter.notifyDataSetChanged();
                            loadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .setFailListener((code, describe) -> {
                        ToastUtils.showShortToast(describe);
                        // The error retry goes through requestPayList, so the loading view is
                        // shown again before refetching.
                        loadViewHelper.showError(v -> requestPayList());
                    })
                    .setFinishListener(() -> {
                        loadViewHelper.hideLoading();
                        // Marks that a fetch has completed, so loadData and onActivityCreated skip
                        // further fetches. The total is then recomputed from whatever payItemList
                        // holds at that point, which is 0 after an empty result.
                        isPrepared = true;
                        bottomPayLayout.setAmount(getTotalCost());
                    })
                    .get();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, familyVo stays null until setFamilyVo supplies one, and isCloud
            // stays false.
            familyVo = getArguments().getParcelable("familyVo");
            isCloud = getArguments().getBoolean("isCloud", false);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pay_fragment_topay, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initConfirmClick();
        // isLoaded is set only after views and listeners exist, because requestPayList and
        // setFamilyVo use loadViewHelper and the adapters.
        isLoaded = true;
        // Fetches now only if the page is already visible and no fetch has completed; otherwise
        // the fetch is left to loadData.
        if (userVisible && !isPrepared) requestPayList();
    }

    private void initViews() {
        bottomPayLayout = rootView.findViewById(R.id.bottom_pay_layout);
        initCardList();
        initItemList();

        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(refreshLayout, refreshListener);
        // loadViewHelper must exist before any request, since requestPayList calls showLoading on
        // it first.
        loadViewHelper = new LoadViewHelper(refreshLayout);
        loadViewHelper.setRefreshLayout(refreshLayout);
        itemRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView == null) {
                    refreshLayout.setEnabled(true);
                }

                if (recyclerView != null) {
                    // Pull-to-refresh is enabled only while the list has no children or its first
                    // attached child's top is at or below the top edge. For example, a top of -40
                    // after scrolling down disables it, and a top of 0 enables it again.
                    refreshLayout.setEnabled(recyclerView.getChildCount() == 0 || recyclerView.getChildAt(0).getTop() >= 0);
                    if (recyclerView.getChildCount() != 0) {
                        LogUtils.debug("TAG", "top = " + recyclerView.getChildAt(0).getTop());
                    }
                }
            }
        });
    }

    private void initCardList() {
        cardAdapter = new BaseRecyclerAdapter<ToPayParentVo>(context, R.layout.pay_item_change_card, parentList) {
            @Override
            protected void convert(ViewHolder holder, ToPayParentVo data, int position) {
                TextView textView = holder.getView(R.id.title_tv);
                textView.setText(data.patientMedicalCardNumber);
                textView.setTextColor(ContextCompat.getColor(context, data.isSelected ? R.color.main : R.color.text_primary));
                textView.setTypeface(Typeface.defaultFromStyle(data.isSelected ? Typeface.BOLD : Typeface.NORMAL));
                textView.setOnClickListener(v -> {
                    // The index is captured when the row is bound, so it comes from this row's
                    // latest bind.
                    selectedCardIndex = position;
                    // Every card's flag is cleared before this one is marked, which leaves exactly
                    // one card highlighted.
                    for (ToPayParentVo elem : parentList) {
                        elem.isSelected = false;
                    }
                    data.isSelected = true;
                    notifyDataSetChanged();

                    payItemList.clear();
                    payItemList.addAll(data.medicalInformation);
                    // Scrolls to the top so the new card's charges do not open at the previous
                    // card's scroll offset.
                    itemRecyclerView.scrollToPosition(0);
                    payAdapter.notifyDataSetChanged();
                    // The total reflects whatever selections are already stored on the new card's
                    // charges.
                    bottomPayLayout.setAmount(getTotalCost());
                });
            }
        };
        cardRecyclerView = rootView.findViewById(R.id.card_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardRecyclerView.setLayoutManager(linearLayoutManager);
        cardRecyclerView.setAdapter(cardAdapter);
    }

    /**
     * Sums totalCost over the selected charges of the current card only. Blank values are skipped,
     * and unparsable ones are logged and skipped. For example, selected "12.5" and "3" with an
     * unselected "10" give 15.5.
     */
    private double getTotalCost() {
        double totalCost = 0;
        for (ToPayVo toPayVo : payItemList) {
            if (toPayVo.isSelected && !TextUtils.isEmpty(toPayVo.totalCost)) {
                try {
                    totalCost += Double.parseDouble(toPayVo.totalCost);
                } catch (Exception e) {
                    LogUtils.error("TAG", e.getMessage());
                }
            }
        }
        return totalCost;
    }

    private void initItemList() {
        payAdapter = new BaseRecyclerAdapter<ToPayVo>(context, R.layout.pay_item_topay, payItemList) {
            @Override
            protected void convert(ViewHolder holder, ToPayVo data, int position) {
                holder.setText(R.id.dept_tv, data.departmentName);

                // A missing or non-numeric total is logged and the price text is cleared.
                try {
                    double price = Double.parseDouble(data.totalCost);
                    TextView textView = holder.getView(R.id.total_cost_tv);
                    CharSequence formatPrice = PriceFormatter.formatPrice(price, 12, 14);
                    textView.setText(formatPrice);
                } catch (Exception e) {
                    holder.setText(R.id.total_cost_tv, "");
                    LogUtils.error("TAG", e.getMessage());
                }

                holder.setImageResource(R.id.select_iv, data.isSelected ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected);
                holder.setOnClickListener(R.id.select_iv, v -> {
                    // Toggles the model flag and redraws only this icon instead of rebinding the
                    // row, then refreshes the total.
                    data.isSelected = !data.isSelected;
                    holder.setImageResource(R.id.select_iv, data.isSelected ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected);
                    bottomPayLayout.setAmount(getTotalCost());
                });

                // The button shows only for cloud charges where containsDrug is true. It opens the
                // prescription for this charge's emergencyNumber.
                holder.setVisible(R.id.original_prescription_rtv, isCloud && data.containsDrug());
                holder.setOnClickListener(R.id.original_prescription_rtv, v -> ARouter.getInstance().build("/archives/PrescriptionActivity")
                        .withString("emergencyNumber", data.emergencyNumber)
                        .withBoolean("isFromPay", true)
                        .withParcelable("familyVo", familyVo)
                        .navigation());

                // A new ToPayAdapter is built on every bind from this charge's mergingItems. Each
                // rebind therefore starts the nested list from the isExpanded flags stored on the
                // models.
                List<ExpandableItem<ToPayItemVo, ToPayItemDetailVo>> group = buildItemList(position, data.mergingItems);
                ToPayAdapter adapter = new ToPayAdapter(context, group);
                RecyclerView recyclerView = holder.getView(R.id.recyclerview);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
            }
        };
        itemRecyclerView = rootView.findViewById(R.id.recyclerview);
        itemRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        itemRecyclerView.setAdapter(payAdapter);
    }

    // Only the very first group of the first item is expanded, once per refresh
    private List<ExpandableItem<ToPayItemVo, ToPayItemDetailVo>> buildItemList(int index, List<ToPayItemVo> data) {
        List<ExpandableItem<ToPayItemVo, ToPayItemDetailVo>> group = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ToPayItemVo itemVo = data.get(i);
            // The expansion is written onto itemVo, so later rebinds keep it after the flag is
            // cleared. Switching cards does not reset the flag, so a newly shown card's first
            // group stays collapsed unless it was already expanded.
            if (firstExpandPending && index == 0 && i == 0) {
                itemVo.isExpanded = true;
                firstExpandPending = false;
            }
            ExpandableItem<ToPayItemVo, ToPayItemDetailVo> elem =
                    new ExpandableItem<>(itemVo, itemVo.detailsItems, itemVo.isExpanded);
            group.add(elem);
        }
        return group;
    }

    private void initConfirmClick() {
        // Nothing is sent when no charge is selected; a toast asks the user to pick one instead.
        bottomPayLayout.setOnConfirmClickListener(() -> {
            ArrayList<ToPayVo> selectedList = getSelectedItems();
            if (selectedList.size() == 0) {
                ToastUtils.showLongToast("请选择支付项目");
                return;
            }
            // Cloud visits go to ConfirmPayActivity and others to PayOnLineActivity. Both receive
            // the selected charges and their comma-joined identification numbers.
            ARouter.getInstance().build(isCloud ? "/pay/ConfirmPayActivity" : "/pay/PayOnLineActivity")
                    .withBoolean("isCloud", isCloud)
                    .withParcelable("familyVo", familyVo)
                    .withParcelableArrayList("selectedToPayList", selectedList)
                    .withString("identificationNumber", joinIdentificationNumbers(selectedList))
                    .navigation();
        });
    }

    /**
     * Joins the numbers with commas, e.g. ["A1","B2"] gives "A1,B2", and a null number prints as
     * "null". The only caller passes a non-empty list, so dropping the last character always
     * removes a trailing comma.
     */
    private String joinIdentificationNumbers(ArrayList<ToPayVo> selectedList) {
        StringBuilder builder = new StringBuilder();
        for (ToPayVo toPayVo : selectedList) {
            builder.append(toPayVo.identificationNumber);
            builder.append(",");
        }
        return builder.toString().substring(0, builder.toString().length() - 1);
    }

    /**
     * Keeps payItemList order and looks only at the selected card's charges, so selections left on
     * other cards are not included.
     */
    private ArrayList<ToPayVo> getSelectedItems() {
        ArrayList<ToPayVo> selectedList = new ArrayList<>();
        for (ToPayVo vo : payItemList) {
            if (vo.isSelected) {
                selectedList.add(vo);
            }
        }
        return selectedList;
    }

    @Override
    protected void loadData() {
        if (isLoaded && !isPrepared) {
            requestPayList();
        }
    }

    private void requestPayList() {
        // The loading view is shown first, and payRequest is created on first use because
        // onRefresh calls methods on it.
        loadViewHelper.showLoading();
        if (payRequest == null) payRequest = new ApiRequest();
        refreshListener.onRefresh();
    }

    public void setFamilyVo(FamilyVo familyVo) {
        this.familyVo = familyVo;
        // Refetches right away if the page is visible with views built, or if it is hidden but has
        // already fetched once, so old charges are replaced. Otherwise the new familyVo is picked
        // up by the first lazy fetch.
        if ((userVisible && isLoaded) || (!userVisible && isPrepared)) {
            requestPayList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(payRequest);
    }
}

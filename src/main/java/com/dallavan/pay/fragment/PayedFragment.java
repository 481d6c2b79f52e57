/*
 * Shows the paid invoices for a family member, grouped by medical card, with All, Today and
 * Unexecuted filters. A request to auth/listPaid returns a list of cards; the first card is
 * selected and its invoices are split into the three filter lists by splitInvoices. Whichever list
 * is shown is flattened on a background thread into parent and child rows for PayedAdapter, then
 * swapped into adapterItems on the UI thread. Loading is lazy: the inherited flags isLoaded,
 * isPrepared and userVisible decide when loadPayedList runs, and updateFamily reloads the list for
 * another family member.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.pay.R;
import com.dallavan.pay.adapter.PayedAdapter;
import com.dallavan.pay.dialog.QrCodeDialog;
import com.dallavan.pay.model.PayedAdapterVo;
import com.dallavan.pay.model.PayedItemVo;
import com.dallavan.pay.model.PayedParentVo;
import com.dallavan.pay.model.PayedVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PayedFragment extends BaseLazyLoadFragment {
    private RecyclerView cardRecyclerView, invoiceRecyclerView;
    private BaseRecyclerAdapter<PayedParentVo> cardAdapter;
    /**
     * Cards from the last successful response. The card strip's adapter reads this list directly,
     * so it is cleared and refilled rather than replaced.
     */
    private List<PayedParentVo> parentCards = new ArrayList<>();
    private PayedAdapter invoiceAdapter;
    /**
     * Flattened rows backing invoiceAdapter: one parent row per invoice, followed by one child row
     * per cost item. This list is only changed on the UI thread.
     */
    private List<PayedAdapterVo> adapterItems = new ArrayList<>();
    /**
     * Invoices of the selected card. todayInvoices and unExecutedInvoices are subsets rebuilt from
     * it by splitInvoices.
     */
    private List<PayedVo> allInvoices = new ArrayList<>();
    private List<PayedVo> todayInvoices = new ArrayList<>();
    private List<PayedVo> unExecutedInvoices = new ArrayList<>();
    /**
     * Loading and empty state over the invoice list only, separate from loadViewHelper, which
     * covers the whole refresh layout.
     */
    private LoadViewHelper stateView;
    private LinearLayout filterLayout;
    private TextView allTv, todayTv, unExecutedTv;
    private int filterType = 0;
    private FamilyVo family;
    private ApiRequest requester;
    private boolean isCloud;
    private int selectedCardIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both arguments feed the list request: family identifies the patient, and isCloud
            // picks outpatientType.
            family = getArguments().getParcelable("familyVo");
            isCloud = getArguments().getBoolean("isCloud", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pay_fragment_payed, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindFilterClicks();
        // The views now exist, so load straight away only if the page is already visible and no
        // load has finished yet.
        isLoaded = true;
        if (userVisible && !isPrepared) {
            loadPayedList();
        }
    }

    private void initViews() {
        filterLayout = (LinearLayout) rootView.findViewById(R.id.filter_layout);
        allTv = (TextView) rootView.findViewById(R.id.all_tv);
        todayTv = (TextView) rootView.findViewById(R.id.today_tv);
        unExecutedTv = (TextView) rootView.findViewById(R.id.un_executed_tv);
        initCardList();
        initInvoiceList();
    }

    private void initCardList() {
        cardAdapter = new BaseRecyclerAdapter<PayedParentVo>(context, R.layout.pay_item_change_card, parentCards) {
            @Override
            protected void convert(ViewHolder holder, final PayedParentVo vo, final int position) {
                TextView title_tv = (TextView) holder.getView(R.id.title_tv);
                title_tv.setText(vo.patientMedicalCardNumber);
                title_tv.setTextColor(ContextCompat.getColor(context, vo.isSelected ? R.color.main : R.color.text_primary));
                title_tv.setTypeface(Typeface.defaultFromStyle(vo.isSelected ? Typeface.BOLD : Typeface.NORMAL));
                // position is captured when the row is bound. The click clears every card's flag,
                // marks this card and rebuilds the invoice list for it.
                title_tv.setOnClickListener(view1 -> {
                    selectedCardIndex = position;
                    for (PayedParentVo parentVo : parentCards) {
                        parentVo.isSelected = false;
                    }
                    vo.isSelected = true;
                    cardAdapter.notifyDataSetChanged();
                    stateView.showLoading();
                    selectParent(vo);
                });
            }
        };

        cardRecyclerView = (RecyclerView) rootView.findViewById(R.id.card_rv);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardRecyclerView.setLayoutManager(layoutManager1);
        cardRecyclerView.setAdapter(cardAdapter);
    }

    /**
     * Starts a card from scratch: the filter goes back to All, and the three lists are refilled
     * from the card's invoiceList. An empty or null invoiceList shows the empty state instead of
     * building rows.
     */
    private void selectParent(PayedParentVo vo) {
        allInvoices.clear();
        todayInvoices.clear();
        unExecutedInvoices.clear();
        filterType = 0;
        resetFilterStyles();
        highlightFilter(allTv);
        List<PayedVo> list = vo.invoiceList;
        if (list != null && list.size() > 0) {
            allInvoices.addAll(list);
            splitInvoices();
            buildAdapterItems(allInvoices);
        } else {
            stateView.showEmpty();
        }
    }

    private void initInvoiceList() {
        invoiceAdapter = new PayedAdapter(context, adapterItems);
        invoiceAdapter.setOnYSCFClickListener((holder, position) -> {
        });
        // position indexes the flattened adapterItems, and parentVo is set only on parent rows. An
        // invoice without a number gets a toast instead of the dialog.
        invoiceAdapter.setOnQrCodeClickListener((holder, position) -> {
            PayedVo vo = adapterItems.get(position).parentVo;
            if (TextUtils.isEmpty(vo.invoiceNumber)) {
                ToastUtils.showLongToast("发票号码为空");
                return;
            }
            new QrCodeDialog.Builder(context).setInvoiceNumber(vo.invoiceNumber).build().show();
        });

        invoiceRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        invoiceRecyclerView.setLayoutManager(layoutManager);
        invoiceRecyclerView.setAdapter(invoiceAdapter);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Pulling to refresh calls refreshListener directly, which relies on requester having been
        // created by loadPayedList.
        SwipeRefreshUtils.setupSwipeRefresh(refreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(refreshLayout);
        loadViewHelper.setRefreshLayout(refreshLayout);
        stateView = new LoadViewHelper(invoiceRecyclerView);
    }

    private void bindFilterClicks() {
        // Each filter re-renders one of the lists prepared by splitInvoices, without a new
        // request.
        RxViewUtils.throttledClicks(allTv, view -> {
            filterType = 0;
            applyFilter(allTv, allInvoices);
        });
        RxViewUtils.throttledClicks(todayTv, view -> {
            filterType = 1;
            applyFilter(todayTv, todayInvoices);
        });
        RxViewUtils.throttledClicks(unExecutedTv, view -> {
            filterType = 2;
            applyFilter(unExecutedTv, unExecutedInvoices);
        });
    }

    /**
     * Highlighting happens before the rows are rebuilt. buildAdapterItems later replaces the
     * loading state with content or the empty view.
     */
    private void applyFilter(TextView targetTv, List<PayedVo> source) {
        resetFilterStyles();
        highlightFilter(targetTv);
        stateView.showLoading();
        buildAdapterItems(source);
    }

    private void highlightFilter(TextView textView) {
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.main));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void resetFilterStyles() {
        allTv.setTextSize(12);
        todayTv.setTextSize(12);
        unExecutedTv.setTextSize(12);
        allTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        todayTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        unExecutedTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        allTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        todayTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        unExecutedTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    @Override
    protected void loadData() {
        // Lazy-load hook: loads only if the views exist and no load has completed.
        if (isLoaded && !isPrepared) {
            loadPayedList();
        }
    }

    /**
     * Shows whole-page loading, creates the reusable request object on first use, then runs the
     * same path as a pull-to-refresh.
     */
    private void loadPayedList() {
        loadViewHelper.showLoading();
        if (requester == null) {
            requester = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    /**
     * An invoice lands in unExecutedInvoices only if it has at least one cost item and
     * isUnExecuted() is true. It lands in todayInvoices if costDate parses to a date on the
     * current day, so it can be in both lists or neither.
     */
    private void splitInvoices() {
        todayInvoices.clear();
        unExecutedInvoices.clear();
        for (PayedVo vo : allInvoices) {
            boolean need;
            if (vo.costList == null || vo.costList.size() <= 0) {
                need = false;
            } else {
                need = vo.isUnExecuted();
            }
            if (need) {
                unExecutedInvoices.add(vo);
            }
            Date costDate = TextUtils.isEmpty(vo.costDate) ? null : DateUtils.parseDate(vo.costDate);
            if (costDate != null && DateUtils.isSameDay(costDate, new Date())) {
                todayInvoices.add(vo);
            }
        }
    }

    private void buildAdapterItems(List<PayedVo> invoices) {
        // Copies the list so the worker thread iterates a snapshot even if the source lists are
        // cleared in the meantime.
        List<PayedVo> source = new ArrayList<>(invoices);
        new Thread(() -> {
            List<PayedAdapterVo> built = new ArrayList<>();
            for (PayedVo vo : source) {
                PayedAdapterVo adapterVo = new PayedAdapterVo();
                adapterVo.isParent = true;
                adapterVo.parentVo = vo;
                built.add(adapterVo);

                // Example: an invoice with three cost items yields four rows, the parent and then
                // three children, and only the third child gets isLast = true. An invoice with no
                // costs yields just the parent row.
                if (vo.costList != null && vo.costList.size() > 0) {
                    for (int i = 0; i < vo.costList.size(); i++) {
                        PayedItemVo itemVo = vo.costList.get(i);
                        itemVo.isLast = i == vo.costList.size() - 1;
                        PayedAdapterVo child = new PayedAdapterVo();
                        child.isParent = false;
                        child.childVo = itemVo;
                        built.add(child);
                    }
                }
            }
            // adapterItems and the views are touched only here on the UI thread, after the whole
            // list is built.
            activity.runOnUiThread(() -> {
                adapterItems.clear();
                adapterItems.addAll(built);
                if (adapterItems.size() > 0) {
                    invoiceRecyclerView.scrollToPosition(0);
                    invoiceAdapter.notifyDataSetChanged();
                    stateView.showContent();
                } else {
                    stateView.showEmpty();
                }
            });
        }).start();
    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Medical card type and number are sent empty, and the patient is identified by the
            // family member's patient code and identity card. outpatientType is 2 for cloud visits
            // and 1 otherwise.
            requester.setUrl("auth/listPaid")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("patientMedicalCardType", "")
                    .addParam("patientMedicalCardNumber", "")
                    .addParam("patientCode", family.patientcode)
                    .addParam("patientIdentityCardType", family.cardtype)
                    .addParam("patientIdentityCardNumber", family.idcard)
                    .addIntParam("outpatientType", isCloud ? 2 : 1)
                    .setSuccessListener((url, result, resultType) -> {
                        // The result is a JSON array of cards, each carrying its own invoiceList.
                        List<PayedParentVo> cards = JSON.parseArray(result, PayedParentVo.class);
                        if (cards != null && cards.size() > 0) {
                            filterLayout.setVisibility(View.VISIBLE);
                            parentCards.clear();
                            parentCards.addAll(cards);
                            // A fresh response selects the first card. The card strip is hidden
                            // when there is only one card to choose from.
                            selectedCardIndex = 0;
                            PayedParentVo selectedParent = parentCards.get(selectedCardIndex);
                            selectedParent.isSelected = true;
                            cardAdapter.notifyDataSetChanged();
                            cardRecyclerView.setVisibility(parentCards.size() == 1 ? View.GONE : View.VISIBLE);
                            stateView.showLoading();
                            selectParent(selectedParent);
                            loadViewHelper.showContent();
                        } else {
                            // With no cards, the filters and the strip are hidden, and the empty
                            // view offers refreshListener as its retry action.
                            filterLayout.setVisibility(View.GONE);
                            parentCards.clear();
                            cardAdapter.notifyDataSetChanged();
                            cardRecyclerView.setVisibility(View.GONE);
                            loadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .setFailListener((code, errorMsg) -> {
                        filterLayout.setVisibility(View.GONE);
                        ToastUtils.showShortToast(errorMsg);
                        // Retry goes through loadPayedList so the loading state is shown again.
                        loadViewHelper.showError(v -> loadPayedList());
                    })
                    .setFinishListener(() -> {
                        loadViewHelper.hideLoading();
                        // Marks a load as done so the lazy-load guards don't repeat it.
                        isPrepared = true;
                    })
                    .get();
        }
    };

    public void updateFamily(FamilyVo family) {
        this.family = family;
        // && binds before ||, so this reloads if the page is visible with its views created, or
        // hidden but already loaded once. Either way, data for the previous family member is not
        // kept.
        if (userVisible && isLoaded || !userVisible && isPrepared) {
            loadPayedList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the list request together with the fragment.
        RequestCanceller.cancel(requester);
    }
}

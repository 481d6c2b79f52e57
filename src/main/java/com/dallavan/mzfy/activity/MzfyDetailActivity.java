/*
 * Shows the details of one outpatient expense record. onCreate builds the views, and loadDetail
 * then sends a GET request with the hospital code and with the invoice number and patient code
 * from the injected mzfyInfo. On success, showDetail parses the JSON into a MzfyDetailVo, fills
 * the header views, adds settlement rows to the flow layout and puts the item lines into the list.
 * On failure it shows a toast and an error view whose retry sends the request again.
 */
package com.dallavan.mzfy.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.mzfy.R;
import com.dallavan.mzfy.model.ItemDetailsVo;
import com.dallavan.mzfy.model.MzfyDetailVo;
import com.dallavan.mzfy.model.MzfyVo;
import com.dallavan.mzfy.model.SettlementVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/mzfy/MzfyDetailActivity")
public class MzfyDetailActivity extends BaseActivity {

    /**
     * Filled from the "familyVo" Intent extra by the generated injector. This class reads only its
     * realname, in fillViews.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    /**
     * Supplies invoiceNumber and patientCode for the detail request, so it must be set before
     * onCreate calls loadDetail.
     */
    @Autowired(name = "mzfyVo")
    MzfyVo mzfyInfo;

    private TextView nameView;
    private RoundTextView natureView;
    private TextView cardNumView;
    private TextView totalCostView;
    private TextView deptView;
    private TextView docView;
    private TextView invoiceNumView;
    private TextView invoiceStatusView;
    private TextView costDateView;
    private TextView amountView;
    private FlowLayout flowLayout;

    private MzfyDetailVo detailVo;

    private BaseRecyclerAdapter<ItemDetailsVo> itemAdapter;
    private ApiRequest httpRequest;
    /**
     * The adapter holds this same list object. showDetail therefore refreshes the list by clearing
     * and refilling it in place, never by assigning a new list.
     */
    private List<ItemDetailsVo> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzfy_activity_detail);

        // initViews must run first, because it creates mLoadViewHelper, which loadDetail uses at
        // once.
        initViews();
        loadDetail();
    }

    private void initViews() {
        initToolbar(getString(R.string.mzfy_detail));

        nameView = (TextView) findViewById(R.id.name_tv);
        natureView = (RoundTextView) findViewById(R.id.nature_rtv);
        cardNumView = (TextView) findViewById(R.id.card_num_tv);
        totalCostView = (TextView) findViewById(R.id.total_cost_tv);
        deptView = (TextView) findViewById(R.id.dept_tv);
        docView = (TextView) findViewById(R.id.doc_tv);
        invoiceNumView = (TextView) findViewById(R.id.invoice_num_tv);
        invoiceStatusView = (TextView) findViewById(R.id.invoice_status_tv);
        costDateView = (TextView) findViewById(R.id.cost_date_tv);
        amountView = (TextView) findViewById(R.id.amount_tv);
        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);

        // 列表
        itemAdapter = new BaseRecyclerAdapter<ItemDetailsVo>(mContext,
                R.layout.mzfy_item_detail_list, itemList) {
            @Override
            protected void convert(ViewHolder holder, ItemDetailsVo vo, int position) {
                holder.setText(R.id.name_tv, vo.itemName);
                holder.setText(R.id.count_tv, vo.itemQuantity);
                holder.setText(R.id.price_tv, vo.getItemAmount());
                // Hides the divider only on the last row. With 3 items, rows 0 and 1 show it and
                // row 2 does not.
                holder.setVisible(R.id.divider, position != itemList.size() - 1);
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(itemAdapter);
        // Nested scrolling is turned off, so the list does not scroll on its own and moves with
        // the surrounding scroll layout.
        recyclerView.setNestedScrollingEnabled(false);

        // The loading, empty, error and content states are swapped over the scroll_layout view.
        mLoadViewHelper = new LoadViewHelper(findViewById(R.id.scroll_layout));
    }

    private void loadDetail() {
        mLoadViewHelper.showLoading();
        // The request object is created once and reused on retry, so onDestroy has a single object
        // to cancel.
        if (httpRequest == null) {
            httpRequest = new ApiRequest();
        }
        httpRequest
                .setUrl("auth/outpatient/outpatientExpensesDetail")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("invoiceNumber", mzfyInfo.invoiceNumber)
                .addParam("patientCode", mzfyInfo.patientCode)
                .setSuccessListener((code, body, extra) -> showDetail(body))
                .setFailListener((code, msg) -> {
                    ToastUtils.showLongToast(msg);
                    // The error view's retry calls loadDetail again, which shows the loading state
                    // and sends the same parameters.
                    mLoadViewHelper.showError(view -> loadDetail());
                })
                .get();
    }

    private void showDetail(String json) {
        detailVo = JSON.parseObject(json, MzfyDetailVo.class);
        // A null parse result and a detail with no item lines both end in the empty state. The
        // header is filled only when at least one item line exists.
        if (detailVo == null) {
            mLoadViewHelper.showEmpty();
            return;
        }
        if (detailVo.itemDetails == null || detailVo.itemDetails.size() == 0) {
            mLoadViewHelper.showEmpty();
            return;
        }
        // The header and settlement rows are filled before the item list is replaced and the
        // content state is shown.
        fillViews();
        itemList.clear();
        itemList.addAll(detailVo.itemDetails);
        itemAdapter.notifyDataSetChanged();
        mLoadViewHelper.showContent();
    }

    private void fillViews() {
        nameView.setText(family.realname);
        natureView.setText(detailVo.patientNature);
        cardNumView.setText(detailVo.patientMedicalCardNumber);
        // 费用
        try {
            // costAmount is parsed so PriceFormatter can format it with sizes 14 and 16. If the
            // value is null or not a number, the exception is caught and the raw string is shown
            // instead.
            double cost = Double.parseDouble(detailVo.costAmount);
            totalCostView.setText(PriceFormatter.formatPrice(cost, 14, 16));
        } catch (Exception e) {
            totalCostView.setText(detailVo.costAmount);
        }

        deptView.setText(detailVo.departmentName);
        docView.setText(detailVo.doctorName);
        invoiceNumView.setText(detailVo.invoiceNumber);
        invoiceStatusView.setText(detailVo.invoiceStatus);
        costDateView.setText(detailVo.costDate);
        // amountView shows the raw costAmount string, while totalCostView shows the formatted
        // value of the same field.
        amountView.setText(detailVo.costAmount);

        // The response must include settlementDetails, even if the list is empty. An empty list
        // adds no rows to flowLayout.
        int size = detailVo.settlementDetails.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            SettlementVo vo = detailVo.settlementDetails.get(i);
            View item = LayoutInflater.from(mContext)
                    .inflate(R.layout.mzfy_item_settlement_detail, null);
            item.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView nameTv = (TextView) item.findViewById(R.id.name_tv);
            TextView valueTv = (TextView) item.findViewById(R.id.value_tv);

            nameTv.setText(vo.feeName);
            // Each settlement row shows the fee name and the text returned by
            // SettlementVo.getValueRemark.
            valueTv.setText(vo.getValueRemark());
            flowLayout.addView(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request through RequestCanceller once the screen is destroyed.
        RequestCanceller.cancel(httpRequest);
    }
}

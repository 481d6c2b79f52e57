/*
 * Vertical chooser of payment method: it inflates a layout holding a RecyclerView, fills it with
 * the entries from PayTypeVo.getPayTypeList, shows a selected or unselected check icon per entry,
 * and on a row tap marks only that entry selected, redraws, and sends its payType to the listener.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.basepay.R;
import com.dallavan.basepay.model.PayTypeVo;

import java.util.List;

/**
 * description: 支付方式选择
 */

public class SelectPayTypeLayout extends LinearLayout {
    private Context context;
    private OnPayTypeClickListener payTypeListener;
    private List<PayTypeVo> payTypes;

    public SelectPayTypeLayout(Context context) {
        this(context, null);
    }

    public SelectPayTypeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Loaded before init because the adapter and the click handler both use this list; no
        // entry starts selected, so nothing is checked until the user taps.
        payTypes = PayTypeVo.getPayTypeList(this.context);
        init();
    }

    private void init() {
        inflate(context, R.layout.basepay_layout_pay_type_select, this);
        BaseRecyclerAdapter<PayTypeVo> payTypeAdapter = new BaseRecyclerAdapter<PayTypeVo>(context, R.layout.basepay_item_select_pay_type, payTypes) {
            @Override
            protected void convert(ViewHolder holder, PayTypeVo item, int position) {
                holder.setImageResource(R.id.icon_iv, item.payIcon);
                holder.setText(R.id.pay_item_tv, item.payTypeItem);
                holder.setText(R.id.pay_tips_tv, item.payTypeTips);
                holder.setImageResource(R.id.select_iv, item.isSelected ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected);
                // The whole row is the click target; the listener is set again on each bind so it
                // refers to this row's item.
                holder.getConvertView().setOnClickListener(v -> {
                    // Resetting every flag keeps a single selection, and notifyDataSetChanged
                    // redraws all rows so the previous check icon switches back to unselected.
                    for (PayTypeVo vo : payTypes) {
                        vo.isSelected = false;
                    }
                    item.isSelected = true;
                    notifyDataSetChanged();
                    if (null != payTypeListener) {
                        // Reports 2 for Alipay or 3 for WeChat, the values set in
                        // PayTypeVo.getPayTypeList.
                        payTypeListener.onPayTypeSelected(item.payType);
                    }
                });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(payTypeAdapter);
        // Turns off nested scrolling so the list does not scroll on its own inside a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void setOnPayTypeClickListener(OnPayTypeClickListener payTypeListener) {
        this.payTypeListener = payTypeListener;
    }

    public interface OnPayTypeClickListener {
        void onPayTypeSelected(int payType);//返回支付类型
    }
}

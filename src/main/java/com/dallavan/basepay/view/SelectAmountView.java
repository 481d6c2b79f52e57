/*
 * Horizontal list of preset recharge amounts: the constructor loads the options from
 * RechargeAmountVo.getAmountList and attaches an adapter, each bind styles an entry by its
 * isSelected flag, and a tap makes that entry the only selected one, redraws the list and reports
 * its amount to the registered listener.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.baselib.view.round.RoundViewDelegate;
import com.dallavan.basepay.R;
import com.dallavan.basepay.model.RechargeAmountVo;

import java.util.List;

/**
 * description: 快捷 充值金额选择
 */

public class SelectAmountView extends RecyclerView {
    private Context context;
    private OnAmountClickListener amountListener;
    private List<RechargeAmountVo> amounts;

    public SelectAmountView(Context context) {
        this(context, null);
    }

    public SelectAmountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Must be assigned before init, because the adapter is built over this list and the click
        // handler clears selection across it.
        amounts = RechargeAmountVo.getAmountList();
        init();
    }

    private void init() {
        BaseRecyclerAdapter<RechargeAmountVo> adapter = new BaseRecyclerAdapter<RechargeAmountVo>(context, R.layout.basepay_item_select_amount, amounts) {
            @Override
            protected void convert(com.dallavan.baselib.adapter.ViewHolder holder, RechargeAmountVo item, int position) {
                RoundTextView amountText = (RoundTextView) holder.getView(R.id.amount_tv);
                amountText.setText(item.getAmount());
                RoundViewDelegate delegate = amountText.getDelegate();
                // Selected: main-color fill and stroke, stroke width 0, white text. Unselected:
                // white fill, stroke-color border of width 1, secondary text color.
                delegate.setBackgroundColor(ContextCompat.getColor(mContext, item.isSelected ? R.color.main : R.color.white));
                delegate.setStrokeColor(ContextCompat.getColor(mContext, item.isSelected ? R.color.main : R.color.stroke));
                delegate.setStrokeWidth(!item.isSelected ? 1 : 0);
                amountText.setTextColor(ContextCompat.getColor(mContext, item.isSelected ? R.color.white : R.color.text_secondary));
                // The handler is reattached on every bind, so it refers to the item bound at this
                // position.
                holder.setOnClickListener(R.id.amount_tv, v -> {
                    // Clearing every flag first keeps at most one amount selected;
                    // notifyDataSetChanged then rebinds all rows so the old choice loses its
                    // highlight.
                    for (RechargeAmountVo vo : amounts) {
                        vo.isSelected = false;
                    }
                    item.isSelected = true;
                    notifyDataSetChanged();
                    if (null != amountListener) {
                        // Passes the int field amount, not the getAmount text shown on the button.
                        amountListener.onAmountSelected(item.amount);
                    }
                });
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(manager);
        setAdapter(adapter);
    }

    public void setOnAmountClickListener(OnAmountClickListener listener) {
        this.amountListener = listener;
    }

    public interface OnAmountClickListener {
        void onAmountSelected(int amount);
    }

}

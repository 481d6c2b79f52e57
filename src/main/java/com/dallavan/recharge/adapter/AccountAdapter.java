/*
 * Renders AccountQueryActivity's flattened rows through two delegates chosen by
 * AdapterVo.isParent. Parent rows show the group date from parentVo; child rows show a consumption
 * item's name, shortened time and signed amount. The divider under the last child of a group is
 * hidden, and an arrow appears only for items with a tradeNo, matching the rows the activity makes
 * clickable.
 */
package com.dallavan.recharge.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.dallavan.baselib.adapter.BaseMultiTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.delegate.ItemTypeDelegate;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.common.model.ConsumptionItemVo;
import com.dallavan.recharge.R;
import com.dallavan.recharge.model.AdapterVo;

import java.util.List;

public class AccountAdapter extends BaseMultiTypeAdapter<AdapterVo> {

    private Context context;

    public AccountAdapter(Context context, List<AdapterVo> datas) {
        super(context, datas);
        this.context = context;
        addItemViewDelegate(new ChildItemDelegate());
        addItemViewDelegate(new GroupItemDelegate());
    }

    @Override
    protected boolean isParentViewType(int viewType) {
        // View type 0 is reported to the base adapter as a parent type.
        return viewType == 0;
    }

    private class ChildItemDelegate implements ItemTypeDelegate<AdapterVo> {

        @Override
        public int getLayoutId() {
            return R.layout.recharge_item_account_child;
        }

        @Override
        public boolean isForViewType(AdapterVo item, int position) {
            return !item.isParent;
        }

        @Override
        public void convert(ViewHolder holder, AdapterVo item, int position) {
            ConsumptionItemVo vo = item.childVo;
            holder.setText(R.id.item_name_tv, vo.itemName);
            // substring(5) drops the first five characters of itemTime, so the string must be at
            // least that long.
            holder.setText(R.id.time_tv, vo.itemTime.substring(5));
            TextView amountView = (TextView) holder.getView(R.id.account_tv);
            try {
                // Negative amounts are drawn in red, zero or positive ones in the primary text
                // colour; an unparsable amount is only logged, leaving the view's previous text
                // and colour.
                double amount = Double.parseDouble(vo.itemAmount);
                amountView.setText(PriceFormatter.formatChange(amount, 12, 16));
                amountView.setTextColor(ContextCompat.getColor(context, amount >= 0 ? R.color.text_primary : R.color.red));
            } catch (Exception e) {
                LogUtils.error("TAG", e.getMessage());
            }
            // isLastOne was set while the rows were built, so each group ends without a divider.
            holder.setVisible(R.id.divider_view, !vo.isLastOne);
            holder.setVisible(R.id.arrow_iv, !TextUtils.isEmpty(vo.tradeNo));
        }
    }

    private class GroupItemDelegate implements ItemTypeDelegate<AdapterVo> {

        @Override
        public int getLayoutId() {
            return R.layout.recharge_item_account_group;
        }

        @Override
        public boolean isForViewType(AdapterVo item, int position) {
            return item.isParent;
        }

        @Override
        public void convert(ViewHolder holder, AdapterVo item, int position) {
            holder.setText(R.id.month_tv, item.parentVo.getDate());
        }
    }
}

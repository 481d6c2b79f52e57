/*
 * Shows the to-pay list as expandable groups, each a merged charge with its detail rows, built on
 * ExpandableAdapter. The base class creates holders through createViewHolder and passes untyped
 * data to bindGroupItem and bindChildItem, which cast it to ToPayViewHolder and the two VO types.
 * The adapter keeps its own reference to the items list to read each group's expand state and the
 * group and child counts. Expand state is held both in the ExpandableGroup and in
 * ToPayItemVo.isExpanded, and the click handler flips both.
 */
package com.dallavan.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.common.adapter.ExpandableAdapter;
import com.dallavan.common.adapter.ExpandableItem;
import com.dallavan.common.adapter.ExpandableViewHolder;
import com.dallavan.common.adapter.ExpandableGroup;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.pay.R;
import com.dallavan.pay.model.ToPayItemDetailVo;
import com.dallavan.pay.model.ToPayItemVo;

import java.util.List;

/**
 * 待支付列表适配器
 */
public class ToPayAdapter extends ExpandableAdapter {

	private Context context;
	/**
	 * The constructor takes a raw List, so each element must really be an ExpandableItem whose
	 * group data is a ToPayItemVo, or the casts in the bind methods fail.
	 */
	private List<ExpandableItem<ToPayItemVo, ToPayItemDetailVo>> items;

	@Override
	public ExpandableViewHolder createViewHolder(Context context, View view, int position) {
		return newViewHolder(context, view, position);
	}

	@Override
	public void bindChildItem(ExpandableViewHolder holder, int groupPosition, int childPosition,
			int itemPosition, Object data) {
		// The casts depend on createViewHolder always returning a ToPayViewHolder.
		bindChildView((ToPayViewHolder) holder, groupPosition, childPosition, itemPosition, (ToPayItemDetailVo) data);
	}

	@Override
	public void bindGroupItem(ExpandableViewHolder holder, int groupPosition, int itemPosition,
			Object data) {
		bindGroupView((ToPayViewHolder) holder, groupPosition, itemPosition, (ToPayItemVo) data);
	}

	public ToPayAdapter(Context context, List items) {
		super(context, items);
		this.context = context;
		this.items = items;
	}

	@Override
	public View onCreateGroupView(ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.pay_item_topay_group, parent, false);
	}

	@Override
	public View onCreateChildView(ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.pay_item_topay_child, parent, false);
	}

	public ToPayViewHolder newViewHolder(Context context, View view, int position) {
		return new ToPayViewHolder(context, view, position);
	}

	/**
	 * 渲染父View
	 */
	public void bindGroupView(ToPayViewHolder holder, int groupPosition, final int itemPosition, final ToPayItemVo data) {
		holder.nameText.setText(data.mergingName);
		// A null or non-numeric subtotal is logged and the cost text is cleared.
		try {
			double cost = Double.parseDouble(data.mergingSubtotal);
			holder.costText.setText(
					PriceFormatter.formatPrice(cost, 12, 14));
		} catch (Exception e) {
			holder.costText.setText("");
			LogUtils.error("TAG", e.getMessage());
		}
		// The close icon means the group is currently expanded, and the open icon means it is
		// collapsed.
		final boolean isExpanded = data.isExpanded;

		holder.expandIcon.setImageResource(isExpanded ? R.drawable.pay_icon_close : R.drawable.pay_icon_open);


		// The icon is hidden when there are no details or the first detail has an empty name;
		// INVISIBLE keeps its space so the row layout does not shift.
		if(data.detailsItems == null || data.detailsItems.size() == 0 || TextUtils.isEmpty(data.detailsItems.get(0).itemName)){
			holder.expandIcon.setVisibility(View.INVISIBLE);
		} else{
			holder.expandIcon.setVisibility(View.VISIBLE);
		}
		// Captured at bind time and read in the click handler and in the divider check below.
		final ExpandableGroup itemState = items.get(groupPosition).getGroup();

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The action follows the group's own state, and the flag on the data is then
				// flipped so the icon matches on the next bind; notifyDataChanged triggers that
				// rebind.
				if (itemState.isExpanded()) {
					collapseGroup(itemPosition);
				} else {
					expandGroup(itemPosition);
				}
				data.isExpanded = !data.isExpanded;
				notifyDataChanged();
			}
		});

		// Example with 3 groups: groups 0 and 1 always show the divider, while group 2 shows it
		// only when expanded.
		if (groupPosition == items.size() - 1) {
			holder.groupDivider.setVisibility(View.GONE);
			if (itemState.isExpanded()) {
				holder.groupDivider.setVisibility(View.VISIBLE);
			}
		} else {
			holder.groupDivider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 渲染子View
	 */
	public void bindChildView(ToPayViewHolder holder, int groupPosition, int childPosition, int itemPosition,
			ToPayItemDetailVo data) {
		holder.itemText.setText(data.getItemName());
		// getNumPrice may return null, and that case shows an empty text.
		String numPrice = data.getNumPrice(context);
		if (numPrice != null)
			holder.numPriceText.setText(numPrice);
		else
			holder.numPriceText.setText("");
		// Example: a group with 3 details shows the divider only under child 2, and not even there
		// when it is the last group.
		if (childPosition == ((ToPayItemVo) items.get(groupPosition).getGroup().getData()).detailsItems.size() - 1) {
			holder.childDivider.setVisibility(View.VISIBLE);
			if (groupPosition == items.size() - 1) {
				holder.childDivider.setVisibility(View.GONE);
			}
		} else {
			holder.childDivider.setVisibility(View.GONE);
		}
	}

}

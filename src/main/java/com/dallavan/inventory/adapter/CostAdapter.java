/*
 * Shows cost items as expandable groups. Each group row is a charge with its total and an arrow,
 * and its children are detail lines with a name, quantity and subtotal. The adapter keeps the same
 * list it hands to ExpandableAdapter, typed as CostVo and CostDetailVo pairs, to find group and
 * child counts for the divider rules. Tapping a group toggles both the base adapter's expansion
 * and the CostVo isExpanded flag, then refreshes, so the arrow and dividers follow that flag.
 */
package com.dallavan.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.common.adapter.ExpandableAdapter;
import com.dallavan.common.adapter.ExpandableGroup;
import com.dallavan.common.adapter.ExpandableViewHolder;
import com.dallavan.common.adapter.ExpandableItem;
import com.dallavan.common.log.PriceFormatter;
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.CostDetailVo;
import com.dallavan.inventory.model.CostVo;

import java.util.List;

public class CostAdapter extends ExpandableAdapter {
    /**
     * Same list given to the base class; bind methods cast items to CostVo and CostDetailVo, so
     * entries must hold those types.
     */
    private List<ExpandableItem<CostVo, CostDetailVo>> costList;
    private Context context;

    public CostAdapter(Context context, List years) {
        super(context, years);
        this.context = context;
        costList = years;
    }

    @Override
    public View onCreateGroupView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.inventory_item_group, parent, false);
    }

    @Override
    public View onCreateChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.inventory_item_child, parent, false);
    }

    @Override
    public ExpandableViewHolder createViewHolder(Context context, View groupView, int groupPosition) {
        // Group and child rows both get a CostViewHolder; groupPosition is passed as the holder's
        // view type.
        return newViewHolder(context, groupView, groupPosition);
    }

    public CostViewHolder newViewHolder(Context context, View groupView, int groupPosition) {
        return new CostViewHolder(context, groupView, groupPosition);
    }

    @Override
    public void bindGroupItem(ExpandableViewHolder viewHolder, int groupPosition, int itemPosition, Object item) {
        onBindGroup((CostViewHolder) viewHolder, groupPosition, itemPosition, (CostVo) item);
    }

    public void onBindGroup(CostViewHolder viewHolder, int groupPosition, int itemPosition, CostVo expandableBean) {
        viewHolder.itemNameText.setText(expandableBean.chargeName);
        viewHolder.itemAmountText.setText(PriceFormatter.formatPrice(expandableBean.amount, 12, 16));
        // The "close" arrow shows while the group is expanded, and the "open" arrow while it is
        // collapsed.
        viewHolder.arrowIcon.setImageResource(expandableBean.isExpanded ? R.drawable.inventory_arrow_close : R.drawable.inventory_arrow_open);
        //最后一组闭合时分割线隐藏
        viewHolder.groupDivider.setVisibility(groupPosition == costList.size()-1 && !expandableBean.isExpanded ? View.GONE : View.VISIBLE);
        ExpandableGroup expandableGroup = costList.get(groupPosition).getGroup();
        viewHolder.groupLayout.setOnClickListener(v -> {
            // Expansion is checked on the base group's state and changed by flat itemPosition,
            // while the arrow reads CostVo.isExpanded; both flip on each tap, so they stay in step
            // only if they start equal.
            if (expandableGroup.isExpanded()) {
                collapseGroup(itemPosition);
            } else {
                expandGroup(itemPosition);
            }
            expandableBean.isExpanded = !expandableBean.isExpanded;
            // Refreshes so the arrow and divider are redrawn from the new flag.
            notifyDataChanged();
        });

    }

    @Override
    public void bindChildItem(ExpandableViewHolder viewHolder, int groupPosition, int childPosition, int itemPosition, Object item) {
        onBindChild((CostViewHolder) viewHolder, groupPosition, childPosition, itemPosition, (CostDetailVo) item);
    }

    public void onBindChild(CostViewHolder viewHolder, int groupPosition, int childPosition, int itemPosition, CostDetailVo costDetailVo) {
        viewHolder.detailNameText.setText(costDetailVo.costName);
        viewHolder.numberText.setText(costDetailVo.getNumber());
        viewHolder.detailAmountText.setText(PriceFormatter.formatPrice(costDetailVo.costSubtotal, 12, 16));
        ExpandableGroup<CostVo, CostDetailVo> expandableGroup = costList.get(groupPosition).getGroup();
        //最后一组最后一个条目分割线隐藏
        viewHolder.childDivider.setVisibility(groupPosition == costList.size()-1 && childPosition == expandableGroup.getChildren().size()-1 ? View.GONE : View.VISIBLE);
    }

}

/*
 * Holds views for both group rows and child rows of the cost list in one class. CostAdapter fills
 * the group fields or the child fields depending on which row it binds. Any field whose id is not
 * in the inflated row stays null, because findViewById returns null for missing ids.
 */
package com.dallavan.inventory.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.common.adapter.ExpandableViewHolder;
import com.dallavan.inventory.R;

public class CostViewHolder extends ExpandableViewHolder {
    public LinearLayout groupLayout;
    public TextView itemNameText;
    public TextView itemAmountText;
    public ImageView arrowIcon;
    public View groupDivider;
    public TextView detailNameText;
    public TextView numberText;
    public TextView detailAmountText;
    public View childDivider;

    /**
     * viewType receives the group position from CostAdapter.createViewHolder.
     */
    public CostViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);

        groupLayout = itemView.findViewById(R.id.group_layout);
        itemNameText = itemView.findViewById(R.id.item_name_tv);
        itemAmountText = itemView.findViewById(R.id.item_amount_tv);
        arrowIcon = itemView.findViewById(R.id.arrow_iv);
        groupDivider = itemView.findViewById(R.id.group_divider);
        detailNameText = itemView.findViewById(R.id.detail_name_tv);
        numberText = itemView.findViewById(R.id.number_tv);
        detailAmountText = itemView.findViewById(R.id.detail_amount_tv);
        childDivider = itemView.findViewById(R.id.child_divider);
    }

    @Override
    public int getGroupLayoutId() {
        // Returns a view id, not a layout resource, marking the container that the base holder
        // treats as the group part.
        return R.id.group_layout;
    }

    @Override
    public int getChildLayoutId() {
        // View id of the container that the base holder treats as the child part.
        return R.id.child_layout;
    }
}

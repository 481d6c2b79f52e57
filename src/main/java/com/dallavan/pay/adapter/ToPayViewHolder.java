/*
 * Holds the views of both the group row and the child row in one holder type, filled by looking up
 * every id in whichever layout was inflated. Ids missing from that layout leave their fields null,
 * so group binding must use only the group fields and child binding only the child fields.
 */
package com.dallavan.pay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.common.adapter.ExpandableViewHolder;
import com.dallavan.pay.R;

public class ToPayViewHolder extends ExpandableViewHolder {

    public ImageView expandIcon;
    public View groupDivider;
    public LinearLayout itemLayout;
    public TextView nameText, costText;
    public TextView itemText;
    public TextView numPriceText;
    public View childDivider;

    public ToPayViewHolder(Context context, View view,
            int position) {
        super(context, view, position);
        expandIcon=view.findViewById(R.id.open_iv);
        groupDivider=view.findViewById(R.id.group_divider);
        itemLayout=view.findViewById(R.id.item_layout);
        nameText= (TextView) view.findViewById(R.id.item_name_tv);
        costText= (TextView) view.findViewById(R.id.item_cost_tv);
        itemText=view.findViewById(R.id.item_tv);
        numPriceText=view.findViewById(R.id.num_price_tv);
        childDivider=view.findViewById(R.id.child_divider);
    }

    /**
     * Both methods return view ids of the root layouts, not layout resources.
     */
    @Override
    public int getGroupLayoutId() {
        return R.id.topay_group_layout;
    }

    @Override
    public int getChildLayoutId() {
        return R.id.topay_child_layout;
    }

}

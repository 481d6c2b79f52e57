/*
 * Looks up and keeps the views of both the group and child row layouts, so one holder class serves
 * both row types. An id missing from the inflated layout leaves its field null, and that field
 * must not be used for that row type. FamilyAdapter reads these public fields in its bind methods.
 * The two id getters tell the base class which container view belongs to each type.
 */
package com.dallavan.family.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.adapter.ExpandableViewHolder;
import com.dallavan.family.R;

public class FamilyViewHolder extends ExpandableViewHolder {
    public FamilyViewHolder(Context context, View itemView, int viewType) {
        // super runs first; then each lookup searches the given itemView, whether it is a group
        // row or a child row.
        super(context, itemView, viewType);
        groupLayout = (LinearLayout) itemView.findViewById(R.id.family_group_layout);
        childLayout = (LinearLayout) itemView.findViewById(R.id.family_child_layout);
        bottomLayout = (LinearLayout) itemView.findViewById(R.id.bottom_layout);
        headerImage = (ImageView) itemView.findViewById(R.id.header_iv);
        nameText = (TextView) itemView.findViewById(R.id.name_tv);
        statusText = (RoundTextView) itemView.findViewById(R.id.status_tv);
        cardNumText = (TextView) itemView.findViewById(R.id.card_num_tv);
        tagImage = (ImageView) itemView.findViewById(R.id.tag_iv);
        groupDivider = itemView.findViewById(R.id.group_divider_view);
        cardInfoText = (TextView) itemView.findViewById(R.id.card_info_tv);
        cardInfoText = (TextView) itemView.findViewById(R.id.card_info_tv);
        lastDivider = itemView.findViewById(R.id.last_divider);
        divider = itemView.findViewById(R.id.divider_view);
        selectText = (RoundTextView) itemView.findViewById(R.id.select_tv);
    }

    @Override
    public int getChildLayoutId() {
        // Returns a view id rather than a layout resource; it is the same container that the
        // constructor stores in childLayout.
        return R.id.family_child_layout;
    }

    @Override
    public int getGroupLayoutId() {
        // This is the view id of the container that the constructor stores in groupLayout, which
        // FamilyAdapter uses for the patient click.
        return R.id.family_group_layout;
    }

    //family group layout
    public LinearLayout groupLayout;
    public LinearLayout bottomLayout;
    public ImageView headerImage;
    public TextView nameText;
    public RoundTextView statusText;
    public TextView cardNumText;
    public ImageView tagImage;
    public View groupDivider;
    //就诊卡相关信息
    public TextView cardInfoText;

    //family child layout
    public LinearLayout childLayout;
    //分组最后一项的分割线
    public View lastDivider;
    public View divider;
    public RoundTextView selectText;
}

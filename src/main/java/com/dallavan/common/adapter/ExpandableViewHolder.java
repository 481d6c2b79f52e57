/*
 * Base holder that picks the group or child container by viewType and finds it by the id a
 * subclass returns.
 */
package com.dallavan.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分组行与子项行共用的ViewHolder; groupView / childView 为按 id 找到的容器, 另一种行为null
 */
public abstract class ExpandableViewHolder extends RecyclerView.ViewHolder {
    public View groupView;
    public View childView;

    public ExpandableViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        // The id getters run inside this constructor, before any subclass field is set, so they
        // should return constants rather than read fields.
        if (viewType == ExpandableAdapter.TYPE_GROUP) {
            groupView = itemView.findViewById(getGroupLayoutId());
        } else {
            childView = itemView.findViewById(getChildLayoutId());
        }
    }

    /**
     * 分组容器的 view id
     */
    public abstract int getGroupLayoutId();

    /**
     * 子项容器的 view id
     */
    public abstract int getChildLayoutId();
}

/*
 * Keeps a rows list that mirrors what RecyclerView shows; each entry points at a group and, for
 * child rows, at a child index. getItemCount, getItemViewType and onBindViewHolder all read from
 * it. expandGroup and collapseGroup edit rows in place and report only the range that changed,
 * while notifyDataChanged rebuilds it from items. The expanded flag lives on each group, so rows
 * and those flags must stay in step.
 */
package com.dallavan.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的两级列表. 列表元素为 ExpandableItem; 分组行后面跟着已展开分组的子项行.
 * 行位置(itemPosition)是在这张平铺列表中的位置. 列表内容变化后调用 notifyDataChanged
 */
public abstract class ExpandableAdapter extends RecyclerView.Adapter<ExpandableViewHolder> {
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_CHILD = 2;

    private Context context;
    /**
     * Every element must be an ExpandableItem; anything else fails when group() reads it.
     */
    private List<ExpandableItem> items;
    /**
     * 每一行的 {分组下标, 子项下标}, 分组行的子项下标为 -1
     */
    private List<int[]> rows = new ArrayList<>();

    public ExpandableAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        buildRows();
    }

    public abstract View onCreateGroupView(ViewGroup parent);

    public abstract View onCreateChildView(ViewGroup parent);

    public abstract ExpandableViewHolder createViewHolder(Context context, View view, int viewType);

    public abstract void bindGroupItem(ExpandableViewHolder holder, int groupPosition, int itemPosition, Object data);

    public abstract void bindChildItem(ExpandableViewHolder holder, int groupPosition, int childPosition, int itemPosition, Object data);

    private ExpandableGroup group(int groupPosition) {
        return items.get(groupPosition).getGroup();
    }

    /**
     * Example: group 0 expanded with 2 children and group 1 collapsed give rows {0,-1}, {0,0},
     * {0,1}, {1,-1}.
     */
    private void buildRows() {
        rows.clear();
        for (int i = 0; i < items.size(); i++) {
            rows.add(new int[]{i, -1});
            ExpandableGroup group = group(i);
            if (group.isExpanded()) {
                for (int j = 0; j < group.getChildCount(); j++) {
                    rows.add(new int[]{i, j});
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public ExpandableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_GROUP ? onCreateGroupView(parent) : onCreateChildView(parent);
        return createViewHolder(context, view, viewType);
    }

    @Override
    public void onBindViewHolder(ExpandableViewHolder holder, int position) {
        int[] row = rows.get(position);
        ExpandableGroup group = group(row[0]);
        if (row[1] < 0) {
            bindGroupItem(holder, row[0], position, group.getData());
        } else {
            // Child rows exist only for groups with at least one child, so getChildren() is not
            // null here.
            bindChildItem(holder, row[0], row[1], position, group.getChildren().get(row[1]));
        }
    }

    /**
     * 展开 itemPosition 处的分组
     */
    public void expandGroup(int itemPosition) {
        int[] row = rows.get(itemPosition);
        ExpandableGroup group = group(row[0]);
        // A child row or an already open group returns early, so a repeated tap cannot insert the
        // children twice.
        if (row[1] >= 0 || group.isExpanded()) {
            return;
        }
        group.setExpanded(true);
        int count = group.getChildCount();
        for (int j = 0; j < count; j++) {
            // Children go straight after the group row, in order. Example with the rows above:
            // expandGroup(3) on a group with 3 children inserts at 4, 5 and 6 and notifies the
            // range starting at 4 with count 3.
            rows.add(itemPosition + 1 + j, new int[]{row[0], j});
        }
        notifyItemRangeInserted(itemPosition + 1, count);
    }

    /**
     * 收起 itemPosition 处的分组
     */
    public void collapseGroup(int itemPosition) {
        int[] row = rows.get(itemPosition);
        ExpandableGroup group = group(row[0]);
        if (row[1] >= 0 || !group.isExpanded()) {
            return;
        }
        group.setExpanded(false);
        int count = group.getChildCount();
        // An open group's children are always the count rows right after it, so clearing that
        // sublist removes exactly them. Example: collapseGroup(0) above clears rows 1 and 2 and
        // notifies the range starting at 1 with count 2.
        rows.subList(itemPosition + 1, itemPosition + 1 + count).clear();
        notifyItemRangeRemoved(itemPosition + 1, count);
    }

    /**
     * 按当前列表重建各行并刷新
     */
    public void notifyDataChanged() {
        // Needed whenever items changes from outside, because expand and collapse only patch rows
        // and would otherwise point at the wrong groups.
        buildRows();
        notifyDataSetChanged();
    }
}

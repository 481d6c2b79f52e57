/*
 * Holds a group's data, its child list and an expanded flag that only classes in this package can
 * change.
 */
package com.dallavan.common.adapter;

import java.util.List;

/**
 * 一个分组: 组数据、子项列表及展开状态
 */
public class ExpandableGroup<G, C> {
    private G data;
    private List<C> children;
    private boolean expanded;

    public ExpandableGroup(G data, List<C> children, boolean expanded) {
        this.data = data;
        this.children = children;
        this.expanded = expanded;
    }

    public G getData() {
        return data;
    }

    /**
     * 可能为null, 按无子项处理
     */
    public List<C> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    int getChildCount() {
        // A null list counts as zero children, so such a group expands to no rows and its children
        // are never read.
        return children == null ? 0 : children.size();
    }
}

/*
 * Wraps one ExpandableGroup built from the constructor's arguments; the adapter reaches it through
 * getGroup.
 */
package com.dallavan.common.adapter;

import java.util.List;

/**
 * ExpandableAdapter 列表中的一项, 持有一个分组
 */
public class ExpandableItem<G, C> {
    private ExpandableGroup<G, C> group;

    public ExpandableItem(G data, List<C> children, boolean expanded) {
        group = new ExpandableGroup<>(data, children, expanded);
    }

    public ExpandableGroup<G, C> getGroup() {
        return group;
    }
}

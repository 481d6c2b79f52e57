/*
 * Describes one row type for BaseMultiTypeAdapter. The adapter asks each delegate isForViewType in
 * the order added, inflates getLayoutId for the first match, and later calls convert on the same
 * delegate to bind the row.
 */
package com.dallavan.baselib.adapter.delegate;

import com.dallavan.baselib.adapter.ViewHolder;

/**
 * 一种行类型: 布局, 适用的数据, 以及绑定方法.
 */
public interface ItemTypeDelegate<T> {

    /**
     * Layout resource inflated for every row of this type.
     */
    int getLayoutId();

    /**
     * Whether this row type shows the item at this position.
     */
    boolean isForViewType(T item, int position);

    /**
     * Called on every bind, including rebinds of reused holders, so it must set every view that
     * can differ between items.
     */
    void convert(ViewHolder holder, T item, int position);
}

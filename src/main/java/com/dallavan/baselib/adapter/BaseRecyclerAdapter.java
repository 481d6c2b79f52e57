/*
 * Builds a multi-type adapter with one delegate that accepts every item. Every row therefore has
 * view type 0 and the layoutId layout, and binding goes to the subclass's convert.
 */
package com.dallavan.baselib.adapter;

import android.content.Context;

import com.dallavan.baselib.adapter.delegate.ItemTypeDelegate;

import java.util.List;

/**
 * 单一布局的列表适配器: 每行用 layoutId 的布局, 由 convert 绑定数据.
 */
public abstract class BaseRecyclerAdapter<T> extends BaseMultiTypeAdapter<T> {

    public BaseRecyclerAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemTypeDelegate<T>() {
            @Override
            public int getLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Accepts every item. Because the first matching delegate wins, any delegate a
                // subclass adds later is never chosen.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                // The qualified call reaches the adapter's convert, not this delegate's method of
                // the same name.
                BaseRecyclerAdapter.this.convert(holder, item, position);
            }
        });
    }

    /**
     * Binds one row.
     */
    protected abstract void convert(ViewHolder holder, T item, int position);
}

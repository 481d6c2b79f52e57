/*
 * Fills in FooterAdapter's header hooks: header views sit before the wrapped rows, with view types
 * counting up from BASE_HEADER. findFixedView checks headers first and then footers.
 */
package com.dallavan.baselib.adapter.wrapper;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 包装一个适配器, 在它的行前面加上固定的头部 View, 后面加上底部 View.
 */
@SuppressWarnings("rawtypes")
public class HeaderFooterAdapter<T> extends FooterAdapter<T> {

    /**
     * Headers get 100000, 100001, and so on, which stays below the footer range as long as there
     * are fewer than 100000 headers.
     */
    private static final int BASE_HEADER = 100000;

    private final SparseArrayCompat<View> mHeaderViews = new SparseArrayCompat<>();

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    /**
     * Adds a view before the wrapped rows (and after the headers added before it).
     */
    public void addHeaderView(View view) {
        mHeaderViews.put(BASE_HEADER + mHeaderViews.size(), view);
        notifyDataSetChanged();
    }

    @Override
    protected int getHeadersCount() {
        return mHeaderViews.size();
    }

    @Override
    protected int getHeaderViewType(int position) {
        // FooterAdapter calls this only for positions below getHeadersCount, so keyAt stays in
        // range.
        return mHeaderViews.keyAt(position);
    }

    @Override
    protected View findFixedView(int viewType) {
        View header = mHeaderViews.get(viewType);
        return header != null ? header : super.findFixedView(viewType);
    }
}

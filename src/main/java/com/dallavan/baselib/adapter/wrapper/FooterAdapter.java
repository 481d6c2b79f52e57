/*
 * Wraps another adapter and lays out positions as headers, then the wrapped rows, then footers.
 * This class has no headers; HeaderFooterAdapter supplies them by overriding the header hooks.
 * Footer views are kept as given and shown through FixedViewHolder, with view type BASE_FOOTER
 * plus the footer's index, so the wrapped adapter must not use those numbers. Every change
 * announced on the wrapped adapter becomes a full refresh of this one.
 */
package com.dallavan.baselib.adapter.wrapper;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包装一个适配器, 在它的行后面加上固定的底部 View.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class FooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // The first footer has type 200000, the second 200001, and so on.
    private static final int BASE_FOOTER = 200000;

    protected final RecyclerView.Adapter mInnerAdapter;
    private final SparseArrayCompat<View> mFooterViews = new SparseArrayCompat<>();

    public FooterAdapter(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        // Changes announced on the wrapped adapter reach the RecyclerView through this one.
        mInnerAdapter.registerAdapterDataObserver(forwardingTo(this));
    }

    /**
     * Adds a view after the wrapped rows (and after the footers added before it).
     */
    public void addFooterView(View view) {
        // The key is the count before insertion, so keys rise in the order footers are added and
        // keyAt returns them in that order.
        mFooterViews.put(BASE_FOOTER + mFooterViews.size(), view);
        notifyDataSetChanged();
    }

    /**
     * Number of fixed rows before the wrapped rows; none here.
     */
    protected int getHeadersCount() {
        return 0;
    }

    /**
     * View type of the fixed row at a position below getHeadersCount().
     */
    protected int getHeaderViewType(int position) {
        throw new IndexOutOfBoundsException("No header at position " + position);
    }

    /**
     * The fixed view of a header or footer view type; null for a type of the wrapped adapter.
     */
    protected View findFixedView(int viewType) {
        return mFooterViews.get(viewType);
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeadersCount();
        if (position < headers) {
            return getHeaderViewType(position);
        }
        int inner = mInnerAdapter.getItemCount();
        if (position < headers + inner) {
            return mInnerAdapter.getItemViewType(position - headers);
        }
        // With 0 headers, 5 wrapped rows and 2 footers, position 6 gives keyAt(1), which is
        // 200001.
        return mFooterViews.keyAt(position - headers - inner);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View fixedView = findFixedView(viewType);
        // Fixed views are checked first, so a wrapped type equal to a header or footer key would
        // be shown as that fixed view.
        if (fixedView != null) {
            return new FixedViewHolder(fixedView);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int headers = getHeadersCount();
        // Header and footer rows need no binding, because their views are supplied whole.
        if (position >= headers && position < headers + mInnerAdapter.getItemCount()) {
            mInnerAdapter.onBindViewHolder(holder, position - headers);
        }
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + mInnerAdapter.getItemCount() + mFooterViews.size();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Fixed holders were never made by the wrapped adapter, so only its own holders are handed
        // back to it.
        if (!(holder instanceof FixedViewHolder)) {
            mInnerAdapter.onViewRecycled(holder);
        }
    }

    /**
     * Holder of a header or footer view.
     */
    protected static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Passes every change announced on a wrapped adapter on to its wrapper as a full change. */
    static RecyclerView.AdapterDataObserver forwardingTo(RecyclerView.Adapter wrapper) {
        // Changes are forwarded as full refreshes because the wrapper's positions are shifted by
        // the header count, so ranges cannot be passed on as they are.
        return new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                wrapper.notifyDataSetChanged();
            }
        };
    }
}

/*
 * Wraps another adapter and adds one footer row of type TYPE_LOAD_MORE after its rows whenever it
 * has any. Binding that footer posts one onLoadMore call. mLoading blocks further calls until the
 * list changes, and mEnd stops them for good. Every change on the wrapped adapter becomes
 * notifyDataSetChanged here, which this adapter's own observer sees and uses to clear mLoading.
 */
package com.dallavan.baselib.adapter.wrapper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * 包装一个适配器, 在列表末尾显示"加载更多"行: 该行被绑定(滑到底部)时请求下一页, 直到 loadMoreEnd.
 * 列表为空时不显示该行.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    // The wrapped adapter must not use this view type.
    private static final int TYPE_LOAD_MORE = Integer.MAX_VALUE - 1;

    private final RecyclerView.Adapter mInnerAdapter;
    private LoadMoreListener mLoadMoreListener;
    /**
     * Set by loadMoreEnd: the footer shows the end text and asks for nothing more.
     */
    private boolean mEnd;
    /**
     * Set when the listener was called; cleared when the list changes (the page arrived) or on
     * reset, so one page is asked for only once.
     */
    private boolean mLoading;

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        mInnerAdapter.registerAdapterDataObserver(FooterAdapter.forwardingTo(this));
        // This observer is registered on the wrapper itself, so it sees the full refreshes
        // forwarded from the wrapped adapter as well as this adapter's own notifications.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mLoading = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mLoading = false;
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * All pages are loaded: the footer says so and the listener is not called any more.
     */
    public void loadMoreEnd() {
        mEnd = true;
        mLoading = false;
        if (hasFooter()) {
            // The footer is the last row, so rebinding it switches it to the end text.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Loading more is possible again (e.g. before reloading from the first page). The footer
     * asks for the next page the next time it is bound.
     */
    public void resetLoadMore() {
        mEnd = false;
        // Sends no notification: a footer already showing the end text keeps it until it is
        // rebound, e.g. by the refresh that the reloaded list triggers.
        mLoading = false;
    }

    private boolean hasFooter() {
        // An empty list has no footer, so an empty first page never starts loading.
        return mInnerAdapter.getItemCount() > 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 wrapped rows, positions 0 to 9 belong to the wrapped adapter and position 10 is
        // the footer.
        if (position == mInnerAdapter.getItemCount()) {
            return TYPE_LOAD_MORE;
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_item_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof LoadMoreViewHolder)) {
            // The footer is last, so wrapped positions need no shift.
            mInnerAdapter.onBindViewHolder(holder, position);
            return;
        }
        LoadMoreViewHolder footer = (LoadMoreViewHolder) holder;
        footer.progressBar.setVisibility(mEnd ? View.GONE : View.VISIBLE);
        footer.textView.setText(mEnd ? R.string.base_load_more_end : R.string.base_load_more_loading);
        // Rebinding the footer while a page is loading, such as scrolling it away and back, asks
        // for nothing more.
        if (!mEnd && !mLoading && mLoadMoreListener != null) {
            mLoading = true;
            // Called after the layout pass, since the listener may change the list at once.
            holder.itemView.post(() -> {
                // mEnd is checked again because loadMoreEnd may run between posting and running.
                if (!mEnd && mLoadMoreListener != null) {
                    mLoadMoreListener.onLoadMore();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Footer holders are this adapter's own, so only the wrapped adapter's holders are passed
        // back to it.
        if (!(holder instanceof LoadMoreViewHolder)) {
            mInnerAdapter.onViewRecycled(holder);
        }
    }

    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        final View progressBar;
        final TextView textView;

        LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.base_load_more_pb);
            textView = itemView.findViewById(R.id.base_load_more_tv);
        }
    }
}

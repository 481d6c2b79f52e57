/*
 * Shows a list whose rows can differ in type, each type described by an ItemTypeDelegate.
 * getItemViewType asks the delegates in the order they were added and uses the index of the first
 * that accepts the item. onCreateViewHolder inflates that delegate's layout and wires clicks
 * through bindView. onBindViewHolder hands the row back to the same delegate to bind. Delegates
 * and the click listener must be set before the list first lays out.
 */
package com.dallavan.baselib.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.adapter.delegate.ItemTypeDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型列表适配器: 每种行由一个 ItemTypeDelegate 描述, view type 即 delegate 的添加顺序(从 0 起).
 */
public abstract class BaseMultiTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    protected Context context;
    /**
     * The list is read live by getItemCount, getItemViewType and onBindViewHolder; the caller must
     * notify after changing it.
     */
    protected List<T> mDatas;

    private final List<ItemTypeDelegate<T>> mDelegates = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public BaseMultiTypeAdapter(Context context, List<T> datas) {
        this.context = context;
        this.mDatas = datas;
    }

    /**
     * Adds a row type; its view type is the number of types added before it.
     */
    public BaseMultiTypeAdapter<T> addItemViewDelegate(ItemTypeDelegate<T> delegate) {
        // Order is priority. If delegates 0 and 1 both accept an item, it gets view type 0. Adding
        // a delegate after rows exist shifts nothing, because types are indices.
        mDelegates.add(delegate);
        return this;
    }

    /**
     * Set it before the list is shown: rows are wired when their holders are created.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // Every item must be accepted by some delegate, or layout fails with this exception.
        throw new IllegalArgumentException("No ItemTypeDelegate for the item at position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an index into mDelegates, as returned by getItemViewType.
        ViewHolder holder = ViewHolder.createViewHolder(context, parent, mDelegates.get(viewType).getLayoutId());
        bindView(parent, holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Uses the type stored on the holder instead of asking the delegates again, so binding
        // matches the layout that was inflated.
        mDelegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Whether rows of this view type report clicks to the OnItemClickListener; all do unless a
     * subclass says otherwise.
     */
    protected boolean isParentViewType(int viewType) {
        return true;
    }

    /**
     * Runs once for each created holder: when an OnItemClickListener is set, wires the row's
     * click and long click to it for the view types isParentViewType accepts. Rows of an adapter
     * without a listener stay unclickable, so taps reach the views around the list.
     */
    protected void bindView(ViewGroup parent, final ViewHolder holder, int viewType) {
        if (mOnItemClickListener == null || !isParentViewType(viewType)) {
            return;
        }
        holder.getConvertView().setOnClickListener(v -> {
            // Reads the position at click time because a holder is reused for other rows.
            // NO_POSITION while the row awaits layout drops the click.
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, holder, position);
            }
        });
        holder.getConvertView().setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            // The long click counts as handled only when the listener returns true; otherwise the
            // event goes on to other handlers.
            return mOnItemClickListener != null && position != RecyclerView.NO_POSITION
                    && mOnItemClickListener.onItemLongClick(v, holder, position);
        });
    }
}

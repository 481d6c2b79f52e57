/*
 * Swaps one target view for inflated state views in the target's parent. Each show method inflates
 * its state view on first use, fills it and hands it to showView, which replaces whatever is
 * showing at the same index. currentView records what is showing, so each swap removes the right
 * child and hideLoading can tell whether a result state replaced the loading view. State views are
 * reused for the helper's lifetime, so every show call resets each field it sets.
 */
package com.dallavan.baselib.view.loading;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * Shows the loading, empty and error states of a screen part in place of its target view: the
 * state view takes the target's place (same index and layout params) in the target's parent,
 * and {@link #showContent()} puts the target back. The target must sit in a parent view.
 * <p>
 * The empty view can be pulled to refresh when a listener is given. A bound
 * SwipeRefreshLayout ({@link #setRefreshLayout}) is stopped by {@link #hideLoading()}.
 */
public class LoadViewHelper {
    private final Context context;
    private final View contentView;
    /**
     * Starts as the target and is always whichever of the target and the state views sits in the
     * parent.
     */
    private View currentView;
    private SwipeRefreshLayout refreshLayout;

    private View loadingView;
    private TextView loadingMessageTv;
    private SwipeRefreshLayout emptyView;
    private ImageView emptyIv;
    private TextView emptyTitleTv;
    private TextView emptyTipTv;
    private View errorView;

    public LoadViewHelper(View target) {
        this.contentView = target;
        this.currentView = target;
        this.context = target.getContext();
    }

    /**
     * Binds the refresh layout whose spinner {@link #hideLoading()} stops.
     */
    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * Ends a load: stops the bound refresh layout and the empty view's pull spinner, and if the
     * loading view is still showing (no result state was shown), puts the content back.
     */
    public void hideLoading() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (emptyView != null) {
            emptyView.setRefreshing(false);
        }
        // A load that ended by showing the empty or error view leaves that view up; only a load
        // with no result state returns to the content.
        if (currentView == loadingView) {
            showContent();
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        if (loadingView == null) {
            loadingView = inflate(R.layout.base_load_view_loading);
            loadingMessageTv = loadingView.findViewById(R.id.base_load_message_tv);
        }
        // A null message shows the default text. The text is set on every call, so an earlier
        // message does not stick.
        loadingMessageTv.setText(message != null ? message : context.getString(R.string.base_loading));
        showView(loadingView);
    }

    public void showContent() {
        showView(contentView);
    }

    /**
     * Empty view with the default text and image, no pull to refresh.
     */
    public void showEmpty() {
        showEmpty(null, null, 0, null);
    }

    /**
     * Empty view with the default text and image; pulling it calls the listener.
     */
    public void showEmpty(SwipeRefreshLayout.OnRefreshListener listener) {
        showEmpty(null, null, 0, listener);
    }

    /**
     * Empty view saying title; pulling it calls the listener.
     */
    public void showEmpty(SwipeRefreshLayout.OnRefreshListener listener, String title) {
        showEmpty(title, null, 0, listener);
    }

    /**
     * Empty view with the given image; pulling it calls the listener.
     */
    public void showEmptyWithImage(int imageRes, SwipeRefreshLayout.OnRefreshListener listener) {
        showEmpty(null, null, imageRes, listener);
    }

    /**
     * Empty view saying title over the given image, no pull to refresh.
     */
    public void showEmptyWithTip(String title, int imageRes) {
        showEmpty(title, null, imageRes, null);
    }

    /**
     * Empty view: image (0 = default), title (null = default), tip below it (shown when not
     * empty); pulling it calls the listener, or nothing when the listener is null.
     */
    public void showEmpty(String title, String tip, int imageRes, SwipeRefreshLayout.OnRefreshListener listener) {
        if (emptyView == null) {
            // The empty layout's root is a SwipeRefreshLayout, which gives the empty view its pull
            // gesture.
            emptyView = (SwipeRefreshLayout) inflate(R.layout.base_load_view_empty);
            emptyView.setColorSchemeResources(R.color.main);
            emptyIv = emptyView.findViewById(R.id.base_empty_iv);
            emptyTitleTv = emptyView.findViewById(R.id.base_empty_title_tv);
            emptyTipTv = emptyView.findViewById(R.id.base_empty_tip_tv);
        }
        emptyIv.setImageResource(imageRes != 0 ? imageRes : R.drawable.base_bg_load_empty);
        emptyTitleTv.setText(title != null ? title : context.getString(R.string.base_state_empty));
        // The tip is set even when empty, so text from an earlier call is cleared as well as
        // hidden.
        emptyTipTv.setText(tip);
        emptyTipTv.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        // Stops a spinner left over from an earlier pull and disables the gesture when no listener
        // is given. This way a reused empty view does not keep the previous call's refresh state.
        emptyView.setRefreshing(false);
        emptyView.setOnRefreshListener(listener);
        emptyView.setEnabled(listener != null);
        showView(emptyView);
    }

    /**
     * Error view; a click on it calls the listener (retry).
     */
    public void showError(View.OnClickListener listener) {
        if (errorView == null) {
            errorView = inflate(R.layout.base_load_view_error);
        }
        // The given listener replaces the one from any earlier call.
        errorView.setOnClickListener(listener);
        showView(errorView);
    }

    private View inflate(int layoutRes) {
        // Inflated with no parent, so a layout root's own layout params are dropped; showView
        // gives each state view the target's params instead.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    /**
     * Puts view where the current one sits in the parent, with the target's layout params.
     */
    private void showView(View view) {
        // Showing the view already in place returns before touching the parent.
        if (view == currentView) {
            return;
        }
        ViewGroup parent = (ViewGroup) currentView.getParent();
        int index = parent.indexOfChild(currentView);
        // Every state view takes the target's params, so it fills the same slot the target was
        // sized to.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(view, index, params);
        currentView = view;
    }
}

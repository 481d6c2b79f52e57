/*
 * Gives activities one loading dialog, built on first use and reused by every showLoadingDialog
 * overload. The public overloads choose the message and whether the dialog can be cancelled. The
 * private overload then sets the text, the cancelability and the Cancel callback. The callback
 * lives in mCancel and is cleared before it runs, on dismissLoadingDialog and when the activity is
 * destroyed, so it fires at most once for each show.
 */
package com.dallavan.baselib.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 带加载对话框的 Activity 基类.
 */
public abstract class BaseLoadingActivity extends RxAppCompatActivity {

    /**
     * Runs when the user cancels the loading dialog (back key), e.g. to cancel the request it waits for.
     */
    public interface Cancel {
        void onCancel();
    }

    private Dialog mLoadingDialog;
    private TextView mLoadingTv;
    private Cancel mCancel;

    public void showLoadingDialog() {
        showLoadingDialog(getString(R.string.base_loading), false, null);
    }

    public void showLoadingDialog(String message) {
        showLoadingDialog(message, false, null);
    }

    /**
     * Passing a Cancel always makes the dialog cancelable.
     */
    public void showLoadingDialog(Cancel cancel) {
        showLoadingDialog(getString(R.string.base_loading), true, cancel);
    }

    public void showLoadingDialog(String message, Cancel cancel) {
        showLoadingDialog(message, true, cancel);
    }

    /**
     * With cancelable true but no callback, the back key closes the dialog and nothing else runs.
     */
    public void showLoadingDialog(String message, boolean cancelable) {
        showLoadingDialog(message, cancelable, null);
    }

    private void showLoadingDialog(String message, boolean cancelable, Cancel cancel) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this, R.style.CustomDialog);
            mLoadingDialog.setContentView(R.layout.base_dialog_loading);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingTv = mLoadingDialog.findViewById(R.id.base_loading_tv);
            mLoadingDialog.setOnCancelListener(dialog -> {
                // Reads and clears the callback before calling it, so a callback that calls
                // showLoadingDialog again keeps the new Cancel it sets.
                Cancel current = mCancel;
                mCancel = null;
                if (current != null) {
                    current.onCancel();
                }
            });
        }
        // A later call replaces a pending callback; null removes it.
        mCancel = cancel;
        mLoadingTv.setText(message);
        // A null or empty message hides the text line and shows only the dialog's other content.
        mLoadingTv.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        mLoadingDialog.setCancelable(cancelable);
        // Calling again while the dialog is showing only updates it in place.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        mCancel = null;
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses before super.onDestroy so the dialog does not outlive its activity.
        dismissLoadingDialog();
        super.onDestroy();
    }
}

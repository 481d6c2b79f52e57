/*
 * Fragment base that records its context and host activity on attach, registers with EventBus in
 * onCreate and unregisters in onDestroy, and passes loading dialog calls on to the host.
 */
package com.dallavan.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.loading.LoadViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment基类: 子类在onCreateView中设置rootView; 注册EventBus; 加载框由所在的BaseLoadingActivity显示
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Context context;
    protected BaseLoadingActivity activity;
    /**
     * Never assigned here, so subclasses must set it before use.
     */
    protected LoadViewHelper loadViewHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Every screen hosting these fragments is a BaseLoadingActivity.
        this.activity = (BaseLoadingActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onEventBus supplies the @Subscribe method that EventBus requires, so registration works
        // for subclasses that add no handlers.
        EventBus.getDefault().register(this);
    }

    /**
     * 子类重写以处理事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
    }

    public void showLoadingDialog(String message, BaseLoadingActivity.Cancel cancel) {
        // Works only after onAttach, since activity is null before then.
        activity.showLoadingDialog(message, cancel);
    }

    public void dismissLoadingDialog() {
        activity.dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

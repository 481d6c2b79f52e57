/*
 * Hosts the message screen as two tabs through BaseTwoTabFragment, with business messages on the
 * left and system messages on the right. The tabs are built in onActivityCreated, after
 * onCreateView has inflated the layout into rootView.
 */
package com.dallavan.msg.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.common.fragment.BaseTwoTabFragment;
import com.dallavan.msg.R;

@Route(path = "/msg/MsgFragment")
public class MsgFragment extends BaseTwoTabFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.msg_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        initTabs();
    }

    /**
     * The base view setup runs first, then the two child fragments are attached, then listeners
     * are set.
     */
    private void initTabs() {
        initViews();
        setFragments(getLeftFragment(), getRightFragment());
        setListeners();
    }

    /**
     * Each call creates a new fragment, so repeated calls do not share list state.
     */
    @Override
    protected Fragment getLeftFragment() {
        return new BusinessMsgFragment();
    }

    @Override
    protected Fragment getRightFragment() {
        return new SystemMsgFragment();
    }

    @Override
    protected String getLeftTitle() {
        return "业务消息";
    }

    @Override
    protected String getRightTitle() {
        return "系统消息";
    }

}

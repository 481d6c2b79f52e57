/*
 * Lists system message categories (msgType 1) inside a lazily loaded tab. onActivityCreated builds
 * the list and loads at once if the tab is already visible; otherwise loadData loads later. Both
 * paths stop once the finish callback has set isPrepared. Pull-to-refresh, login and appointment
 * events refetch and replace the whole list, and logout shows an empty tip. A read event posted by
 * the detail screen zeroes the count of the matching category. Tapping a row opens that screen
 * with source 1.
 */
package com.dallavan.msg.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.msg.R;
import com.dallavan.msg.model.MsgVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息
 */
public class SystemMsgFragment extends BaseLazyLoadFragment {
    /**
     * The adapter is built over msgs, so every refresh clears and refills msgs in place before
     * calling notifyDataSetChanged.
     */
    private BaseRecyclerAdapter<MsgVo> adapter;
    private List<MsgVo> msgs = new ArrayList<>();
    private ApiRequest request;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_fragment_swipe_refresh, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        initList();

        // isLoaded is set only after initList, so loadData cannot reach adapter or loadViewHelper
        // before they exist.
        isLoaded = true;
        // Loading starts here only when the tab is already visible. Otherwise the loadData
        // override starts it later, under the same isPrepared guard.
        if (userVisible && !isPrepared) {
            loadMsgList();
        }
    }

    private void initList() {
        adapter = new BaseRecyclerAdapter<MsgVo>(activity, R.layout.msg_item_list, msgs) {
            @Override
            protected void convert(ViewHolder holder, MsgVo msg, int i) {
                holder.setText(R.id.title_tv, msg.kindsText);
                holder.setText(R.id.time_tv, DateUtils.friendlyTime(msg.date));

                holder.setText(R.id.content_tv, msg.content);
                RoundTextView indicatorView = (RoundTextView) holder.getView(R.id.indicator_view);
                // A count above zero shows the red indicator and zero shows the hint colour. For
                // example, a count of 2 is red and a count of 0 is grey.
                indicatorView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, msg.count > 0 ? R.color.red : R.color.text_hint));
                // The divider is hidden only on the last row. With 3 messages, row i=2 has no
                // divider.
                holder.setVisible(R.id.divider_view, i != msgs.size() - 1);

                holder.getConvertView().setOnClickListener((View v) -> {
                    // source 1 makes the detail screen show the system title and send msgType 1.
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/msg/MsgDetailActivity")
                            .withParcelable("msgVo", msg)
                            .withInt("source", 1)
                            .navigation();
                });
            }
        };
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);

        loadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        loadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    @Override
    protected void loadData() {
        // The guard requires built views and no finished request yet, so repeated calls after the
        // first load do nothing.
        if (isLoaded && !isPrepared) {
            loadMsgList();
        }
    }

    private void loadMsgList() {
        // A logged-out user gets an empty tip and no network call.
        if (UserSession.isLoggedIn()) {
            loadViewHelper.showLoading();

            refreshListener.onRefresh();
        } else {
            loadViewHelper.showEmptyWithTip("暂无新消息", R.drawable.base_bg_empty_msg);
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The request is made lazily inside onRefresh because events can call this listener
            // directly, without going through loadMsgList.
            if (request == null) {
                request = new ApiRequest();
            }

            request.setUrl("auth/msg/list")
                    .addIntParam("msgType", 1)
                    .setSuccessListener((String flag, String body, String msg) -> {
                        List<MsgVo> msgs1 = JSON.parseArray(body, MsgVo.class);
                        // When the result is null or empty, an empty image is shown with refresh
                        // as its retry, and msgs is not cleared.
                        if (msgs1 != null && msgs1.size() > 0) {
                            loadViewHelper.showContent();

                            msgs.clear();
                            msgs.addAll(msgs1);
                            adapter.notifyDataSetChanged();
                        } else {
                            loadViewHelper.showEmptyWithImage(R.drawable.base_bg_empty_msg, refreshListener);
                        }
                    })
                    .setFailListener((int code, String msg) -> {
                        ToastUtils.showLongToast(msg);
                        // The retry reruns loadMsgList, so it checks login again and shows the
                        // loading view before refetching.
                        loadViewHelper.showError(view -> loadMsgList());
                    })
                    .setFinishListener(() -> {
                        loadViewHelper.hideLoading();

                        // Once this has run, onActivityCreated and loadData no longer start loads,
                        // and only a pull refresh or events refetch the list.
                        isPrepared = true;
                    }).get();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
    }

    @Override
    public void onEventBus(Event event) {
        switch (event.name) {
            case "LoginSuccessEvent":
                // This refetches directly, without the login check or loading view that
                // loadMsgList adds.
                refreshListener.onRefresh();
                break;
            case "LogoutEvent":
                loadViewHelper.showEmptyWithTip("暂无新消息", R.drawable.base_bg_empty_msg);
                break;
            case "AppointSuccessEvent"://预约成功
                refreshListener.onRefresh();
                break;
            case "CancelAppointSuccessEvent"://取消预约
                refreshListener.onRefresh();
                break;
            case "MsgHasReadEvent"://某类型消息已读
                // The data is cast to String, so the event must carry the category's kinds string,
                // as the detail screen posts it.
                String kinds = (String) event.data;

                for (MsgVo msg : msgs) {
                    // The loop stops at the first matching kinds. The whole list is then redrawn
                    // so that row's indicator turns to the hint colour.
                    if (msg.kinds.equals(kinds)) {
                        msg.count = 0;
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}

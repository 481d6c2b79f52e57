/*
 * Shows a searchable, paged list of hospital departments, each followed by its queues, with
 * swipe-to-refresh and load-more. onActivityCreated builds the views. After that, the lazy-load
 * hook or a visibility change starts loading through requestData, which goes back to page 1
 * through refreshListener. loadPage fetches one page for the current keyword and flattens each
 * department and its queues into queueList, the list the wrapped QueueHospAdapter shows. The
 * fields isLoaded, userVisible and isPrepared come from BaseLazyLoadFragment and gate loading:
 * views must exist first, and the lazy-load path starts the first load only once.
 */
package com.dallavan.queue.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.wrapper.LoadMoreAdapter;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.fragment.BaseLazyLoadFragment;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.queue.R;
import com.dallavan.queue.adapter.QueueHospAdapter;
import com.dallavan.queue.model.QueueHospAdapterVo;
import com.dallavan.queue.model.QueueHospGroupVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

import java.util.ArrayList;
import java.util.List;

public class HospQueueFragment extends BaseLazyLoadFragment {
    private EditText searchEdit;
    private ImageView clearIv;
    /**
     * Page number starting at 1 and sent as pageNo; refreshListener resets it to 1 and each
     * load-more raises it by one.
     */
    private int page = 1;
    private int pageSize = 10; // 设置加载的每页大小
    private LoadMoreAdapter<QueueHospAdapterVo> adapter;
    /**
     * Holds the search box text and is sent as the keyword parameter; typing alone sends nothing,
     * only the search key or a refresh does.
     */
    private String keyword;
    /**
     * One request object reused for every page; requestData creates it, and loadPage needs it to
     * be non-null.
     */
    private ApiRequest request;
    /**
     * Flat list of department and queue rows owned here and shown by the adapter; each change to
     * it is followed by notifyDataSetChanged.
     */
    private List<QueueHospAdapterVo> queueList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.queue_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListeners();
        // Marks the views as built, so loadData and the load-more listener may act; if the
        // fragment is already visible and nothing has been requested, the first load starts here.
        isLoaded = true;
        if (userVisible && !isPrepared) {
            requestData();
        }
    }

    @SuppressLint("CheckResult")
    private void initView() {
        TextView tipsTv = rootView.findViewById(R.id.tips_tv);
        tipsTv.setText(getString(R.string.queue_home_tips_hosp));
        tipsTv.setSelected(true);
        ((ViewStub) rootView.findViewById(R.id.view_stub)).inflate();
        searchEdit = rootView.findViewById(R.id.edt);
        clearIv = rootView.findViewById(R.id.clear_iv);
        // 输入框文字改变监听
        RxTextView.textChanges(searchEdit)
                .map(CharSequence::toString)
                .subscribe(s -> {
                    clearIv.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                    keyword = s;
                });

        QueueHospAdapter queueHospAdapter = new QueueHospAdapter(context, queueList);
        adapter = new LoadMoreAdapter<>(queueHospAdapter);

        adapter.setLoadMoreListener(loadMoreListener);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        loadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        loadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        ImageView closeView = rootView.findViewById(R.id.close_iv);
        LinearLayout tipsLayout = rootView.findViewById(R.id.tips_layout);
        closeView.setOnClickListener(v -> tipsLayout.setVisibility(View.GONE));
        // The search key hides the keyboard and cursor and reloads from page 1 with the current
        // keyword; other actions return false so the default handling goes on.
        searchEdit.setOnEditorActionListener((v, btn, event) -> {
            if (btn == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(activity);
                searchEdit.setCursorVisible(false);
                requestData();
                return true;
            }
            return false;
        });
        // Returning false lets the touch go on to the edit text, and the cursor hidden after a
        // search comes back on the first touch.
        searchEdit.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                searchEdit.setCursorVisible(true);
            }
            return false;
        });
        // Only empties the field and keyword; the list keeps its rows until the next search or
        // refresh.
        clearIv.setOnClickListener(v -> {
            searchEdit.setText("");
            keyword = "";
        });
    }

    private LoadMoreAdapter.LoadMoreListener loadMoreListener = new LoadMoreAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Ignored before the views exist or while the fragment is hidden; page is raised
            // before loadPage, so after page 1 a load-more asks for pageNo 2 and its rows are
            // appended.
            if (isLoaded && userVisible) {
                page++;
                loadPage();
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Going back to page 1 with a fresh load-more state makes the success callback clear
            // queueList before it adds rows.
            page = 1;
            adapter.resetLoadMore();
            loadPage();
        }
    };

    @Override
    protected void loadData() {
        // Lazy-load hook: starts the first load only once the views exist and no load has been
        // requested yet.
        if (isLoaded) {
            if (!isPrepared) {
                requestData();
            }
        }
    }

    private void requestData() {
        if (request == null) {
            request = new ApiRequest();
        }
        // Loaded once: later loadData() calls skip, and setUserVisible() refreshes.
        isPrepared = true;
        refreshListener.onRefresh();
    }

    /**
     * One page of departments with their queues, filtered by keyword. Page 1 replaces the list; a page shorter than
     * pageSize is the last.
     */
    private void loadPage() {
        request.setUrl("auth/queue/listHospQueue")
                .addParam("keyword", keyword)
                .addIntParam("pageNo", page)
                .addIntParam("pageSize", pageSize)
                .setSuccessListener((msg, data, properties) -> {
                    List<QueueHospGroupVo> groups = JSON.parseArray(data, QueueHospGroupVo.class);
                    // page is read when the reply arrives: page 1 replaces the rows and later
                    // pages append to them.
                    if (page == 1) queueList.clear();
                    // Flattening example: group A with queues q1 and q2, then group B with no
                    // queues, gives the rows A, q1, q2, B, where q2 has isLastOne true and q1
                    // false.
                    for (QueueHospGroupVo group : groups) {
                        QueueHospAdapterVo groupItem = new QueueHospAdapterVo();
                        groupItem.groupVo = group;
                        groupItem.isParent = true;
                        queueList.add(groupItem);
                        // A null listQueues adds only the department row.
                        for (int i = 0; group.listQueues != null && i < group.listQueues.size(); i++) {
                            QueueHospAdapterVo childItem = new QueueHospAdapterVo();
                            childItem.childVo = group.listQueues.get(i);
                            childItem.childVo.isLastOne = i == group.listQueues.size() - 1;
                            queueList.add(childItem);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    loadViewHelper.showContent();
                    // Counts departments, not rows: with pageSize 10, a reply of 3 departments
                    // holding 12 queues still ends paging.
                    if (groups.size() < pageSize) {
                        showLoadedAll();
                    }
                })
                .setFailListener((code, msg) -> {
                    ToastUtils.showShortToast(msg);
                    // The retry restarts from page 1 instead of repeating the failed page.
                    loadViewHelper.showError(v -> refreshListener.onRefresh());
                })
                .setFinishListener(() -> loadViewHelper.hideLoading())
                .get();
    }

    private void showLoadedAll() {
        if (request == null) {
            request = new ApiRequest();
        }
        // The empty view appears only when there are no rows at all, for example when page 1
        // returned no departments.
        if (queueList.isEmpty()) loadViewHelper.showEmpty(refreshListener);
        ToastUtils.showLongToast("已加载全部");
        adapter.loadMoreEnd(); // 加载完毕
    }

    public void setUserVisible(boolean isVisibleToUser) {
        // Does nothing until the first load has happened; after that, becoming visible reloads
        // page 1 through requestData, and becoming hidden also runs refreshListener.
        if (isPrepared) {
            if (isVisibleToUser) {
                requestData();
            } else {
                refreshListener.onRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the shared request when the fragment is destroyed.
        RequestCanceller.cancel(request);
    }
}

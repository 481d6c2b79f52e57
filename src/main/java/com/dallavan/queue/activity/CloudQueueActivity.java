/*
 * Shows the user's cloud waiting-queue entries in a pull-to-refresh list and re-requests them
 * every 30 seconds while the screen lives. loadData shows the loading view and hands off to
 * refreshListener, which requests type "1"; a non-empty reply replaces the list and hides any
 * bottom panel. An empty reply shows the empty state and sends a second request with type "2",
 * whose first entry fills a panel inflated lazily from a ViewStub and slid up from the screen's
 * bottom. bottomShown tracks that panel, and onDestroy stops the timer and cancels both requests.
 */
package com.dallavan.queue.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.BarUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.queue.R;
import com.dallavan.queue.model.CloudQueueVo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Route(path = "/queue/CloudQueueActivity")
public class CloudQueueActivity extends BaseActivity {
    /**
     * Built over the cloudQueues list itself, so refreshes clear and refill that same list in
     * place rather than assigning a new one.
     */
    private BaseRecyclerAdapter<CloudQueueVo> cloudAdapter;
    private List<CloudQueueVo> cloudQueues = new ArrayList<>();
    /**
     * True once the slide-in animation has been started. It is set inside the posted runnable, not
     * when the panel is made visible.
     */
    private boolean bottomShown;
    /**
     * Created once in loadData and reused by every refresh. refreshListener dereferences it, so
     * onRefresh must not run before loadData.
     */
    private ApiRequest queueRequest;
    /**
     * Created only when the first empty queue result arrives.
     */
    private ApiRequest recordRequest;
    private Disposable refreshDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue_activity_cloud);
        initViews();
        setupTipsClose();
        // loadData must come before startAutoRefresh because it creates queueRequest, which every
        // timer tick's onRefresh uses.
        loadData();
        startAutoRefresh();
    }

    private void initViews() {
        initToolbar("云候诊");
        tipsTv = findViewById(R.id.tips_tv);
        tipsTv.setText(getString(R.string.queue_cloud_tips));
        tipsTv.setSelected(true);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        cloudAdapter = new BaseRecyclerAdapter<CloudQueueVo>(mContext, R.layout.queue_item_cloud, cloudQueues) {
            @Override
            protected void convert(ViewHolder holder, CloudQueueVo item, int position) {
                holder.setText(R.id.dept_tv, item.registerDepartmentName);
                holder.setText(R.id.name_tv, item.getPatientName());
                holder.setText(R.id.my_num_tv, item.myNumber);
                holder.setText(R.id.current_num_tv, item.currentNumber);
                holder.setText(R.id.call_record_tv, item.getCallRecord());
                // This binding runs on every item bind, so each row's refresh button reloads the
                // whole list through loadData, including the loading view.
                RxViewUtils.throttledClicks(holder.getView(R.id.refresh_rtv), v -> CloudQueueActivity.this.loadData());
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(cloudAdapter);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        // mLoadViewHelper must exist before onCreate reaches loadData, which calls showLoading on
        // it straight away.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    private void setupTipsClose() {
        findViewById(R.id.close_iv).setOnClickListener(v -> findViewById(R.id.tips_layout).setVisibility(View.GONE));
    }

    private void loadData() {
        // Only explicit loads and retries show the loading view; timer ticks and swipes call
        // onRefresh directly, while the finish listener hides loading after every queue request.
        mLoadViewHelper.showLoading();
        if (queueRequest == null) {
            queueRequest = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            queueRequest.setUrl("auth/appointment/cloudWaiting")
                    .addParam("type", "1")
                    .setSuccessListener((msg, json, extra) -> {
                        // A null or empty parsed list is treated as having no queue entries, which
                        // switches to the empty state and the record lookup below.
                        List<CloudQueueVo> list = JSON.parseArray(json, CloudQueueVo.class);
                        if (list != null && list.size() > 0) {
                            cloudQueues.clear();
                            cloudQueues.addAll(list);
                            cloudAdapter.notifyDataSetChanged();
                            mLoadViewHelper.showContent();
                            // When entries come back, a panel left over from an earlier empty
                            // result is hidden and bottomShown is cleared, so a later empty result
                            // animates it in again.
                            if (bottomShown) {
                                bottomRecordLayout.setVisibility(View.GONE);
                                bottomShown = false;
                            }
                        } else {
                            mLoadViewHelper.showEmpty("您今天没有预约记录哦", getString(R.string.queue_cloud_no_data_tips),
                                    R.drawable.queue_icon_video, refreshListener);
                            // Runs on every empty result, including each 30-second tick, so the
                            // panel text is refreshed while the queue stays empty.
                            loadBottomRecord();
                        }
                    })
                    .setFailListener((code, msg) -> {
                        ToastUtils.showShortToast(msg);
                        // The error view's retry goes through loadData, so the loading view shows
                        // again before the request is reissued.
                        mLoadViewHelper.showError(v -> loadData());
                    })
                    .setFinishListener(() -> mLoadViewHelper.hideLoading())
                    .get();
        }
    };

    private void loadBottomRecord() {
        if (recordRequest == null) {
            recordRequest = new ApiRequest();
        }
        // Uses the same endpoint as the queue list with type "2". A failure only shows a toast and
        // leaves the empty state as it is.
        recordRequest.setUrl("auth/appointment/cloudWaiting")
                .addParam("type", "2")
                .setSuccessListener((msg, json, extra) -> {
                    List<CloudQueueVo> list = JSON.parseArray(json, CloudQueueVo.class);
                    if (list != null && list.size() > 0) {
                        showBottomRecord(list.get(0));
                    }
                })
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .get();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu_tv, menu);
        TextView miTv = (TextView) menu.findItem(R.id.item_common).getActionView();
        miTv.setText("如何视频");
        RxViewUtils.throttledClicks(miTv, v -> {
            // The help page address is built from the base URL supplied by the IAppService
            // implementation that ARouter resolves, then opened in the common web screen.
            IAppService service = ARouter.getInstance().navigation(IAppService.class);
            String url = service.getBaseUrl() + "/app/#/yhztip";
            ARouter.getInstance().build("/common/WebActivity")
                    .withString("title", "如何视频")
                    .withString("url", url)
                    .navigation();
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void startAutoRefresh() {
        // The first tick comes after 30 seconds and then every 30 seconds, delivered on the main
        // thread because onRefresh updates views. onError and onComplete do nothing.
        Observable.interval(30, 30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        refreshDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        refreshListener.onRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * These panel views stay null until the first showBottomRecord inflates the ViewStub.
     */
    private ViewStub bottomStub;
    private View bottomRecordLayout;
    private TextView timeTv;
    private TextView deptTv;
    private TextView doctorTv;
    private TextView jzrTv;
    private TextView tipsTv;

    private void showBottomRecord(CloudQueueVo vo) {
        // bottomStub also serves as the "already inflated" flag. A ViewStub can be inflated only
        // once, so the view lookups and the detail click binding happen on the first call only,
        // and later calls just rebind the text.
        if (bottomStub == null) {
            bottomStub = findViewById(R.id.view_stub);
            bottomStub.inflate();
            bottomRecordLayout = findViewById(R.id.bottom_record_layout);
            timeTv = findViewById(R.id.time_tv);
            deptTv = findViewById(R.id.dept_tv);
            doctorTv = findViewById(R.id.doc_tv);
            jzrTv = findViewById(R.id.jzr_tv);
            RxViewUtils.throttledClicks(findViewById(R.id.detail_tv), v ->
                    ARouter.getInstance().build("/appoint/AppointRecordActivity")
                            .withBoolean("isCloud", true)
                            .navigation()
            );
        }
        timeTv.setText(vo.getTimeStr());
        deptTv.setText(vo.registerDepartmentName);
        doctorTv.setText(vo.doctorName);
        jzrTv.setText(vo.patientName);
        // A panel that is already showing only gets new text. The slide-in runs only when
        // bottomShown is false.
        if (!bottomShown) {
            bottomRecordLayout.setVisibility(View.VISIBLE);
            animateBottomLayout();
        }
    }

    // Slides the bottom record layout up from the bottom edge of the screen.
    private void animateBottomLayout() {
        // Posting waits until the newly visible panel has been laid out, so getHeight returns its
        // measured height instead of 0.
        bottomRecordLayout.post(() -> {
            int screenHeight = ScreenUtils.getScreenHeight();
            int bottomlayoutHeight = bottomRecordLayout.getHeight();
            int statusBarHeight = BarUtils.getStatusBarHeight();
            // Animates the absolute Y from the screen height down by the panel and status bar
            // heights. For example, a 1920 screen, a 300 panel and a 60 status bar move Y from
            // 1920 to 1560 over 1000 ms.
            ObjectAnimator translateBottomAnimator = ObjectAnimator.ofFloat(bottomRecordLayout, "Y",
                    screenHeight, screenHeight - bottomlayoutHeight - statusBarHeight);
            translateBottomAnimator.setDuration(1000);
            translateBottomAnimator.start();
            // Set as soon as the animation starts, not when it finishes.
            bottomShown = true;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without the main tab alive, closing this screen opens MainTabActivity.
        if (!BaseApplication.getInstance().isMainTabAlive) {
            ARouter.getInstance().build("/app/MainTabActivity").navigation();
        }
        // Disposing stops ticks that would otherwise keep calling onRefresh on this destroyed
        // screen's views.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
        }
        // Cancels any queue or record request still in flight.
        RequestCanceller.cancel(queueRequest);
        RequestCanceller.cancel(recordRequest);
    }
}

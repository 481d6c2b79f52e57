/*
 * Lists registrations for the logged-in user's hospital in a pull-to-refresh RecyclerView, and
 * each row leads to the detail screen, the queue screen or the payment screen. One request object,
 * requestTask, is created in loadData and reused by refreshListener, so loadData must run before
 * any refresh; onCreate ensures this by calling it right after initViews. Bus events reload the
 * list through the same listener. A location helper is started in onStart and stopped in onStop.
 */
package com.dallavan.sign.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.DialogUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.map_baidu.LocationHelper;
import com.dallavan.sign.R;
import com.dallavan.sign.model.SignVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/sign/SignHomeActivity")
public class SignHomeActivity extends BaseActivity {

    private BaseRecyclerAdapter<SignVo> adapter;
    /**
     * The adapter holds this same list instance, so refreshes clear and refill it in place;
     * assigning a new list would leave the adapter showing stale data.
     */
    private List<SignVo> signList = new ArrayList<>();
    private LocationHelper locationHelper;
    /**
     * Null until loadData runs; refreshListener dereferences it directly.
     */
    private ApiRequest requestTask;
    private ApiRequest pendingRequest;

    /**
     * Pull-to-refresh, the empty view's retry, loadData and both bus events all route through this
     * listener. It loads today's registrations; with none it shows the empty state and passes
     * itself as the retry action.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestTask.setUrl("auth/takeNumber/getRegistrationList")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .setSuccessListener((code, data, msg) -> {
                        // A null parse result leaves the list empty, so the empty state is shown
                        // and retrying it runs this listener again.
                        List<SignVo> tempList = JSON.parseArray(data, SignVo.class);
                        signList.clear();
                        if (tempList != null) {
                            signList.addAll(tempList);
                        }
                        adapter.notifyDataSetChanged();
                        if (signList.size() > 0) {
                            mLoadViewHelper.showContent();
                        } else {
                            mLoadViewHelper.showEmpty(refreshListener);
                        }
                    }).setFailListener((code, msg) -> {
                ToastUtils.showLongToast(msg);
                // The error retry goes through loadData, so the loading view is shown again before
                // reloading.
                mLoadViewHelper.showError(v -> loadData());
            }).setFinishListener(() -> mLoadViewHelper.hideLoading()).get();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_activity_home);
        initViews();
        loadData();
    }

    private void initViews() {
        initToolbar(getString(R.string.sign_in_and_get_number));
        adapter = new BaseRecyclerAdapter<SignVo>(mContext, R.layout.sign_item_home, signList) {
            @Override
            protected void convert(ViewHolder holder, SignVo signVo, int position) {
                holder.setText(R.id.doc_tv, signVo.doctorName);
                holder.setText(R.id.dept_tv, signVo.departmentName);
                holder.setText(R.id.name_tv, signVo.getNameCardStr());
                holder.setText(R.id.time_tv, signVo.getDiagnoseTime());
                holder.setText(R.id.pay_status_tv, signVo.getPayStatusStr());

                // Payment status 2 or 3 shows the form button, status 1 shows the sign button, and
                // any other value, such as 0, shows neither.
                holder.setVisible(R.id.ghd_tv, signVo.payStatus == 2 || signVo.payStatus == 3);//已支付或已挂帐
                holder.setVisible(R.id.sign_tv, signVo.payStatus == 1);//未支付
                // The listeners are rebound on every bind and capture this row's signVo, so a
                // recycled holder acts on the item it currently shows.
                RxViewUtils.throttledClicks(holder.getView(R.id.ghd_tv), o -> {
                    ARouter.getInstance().build("/sign/GhdActivity")
                            .withParcelable("signVo", signVo)
                            .navigation();
                });
                RxViewUtils.throttledClicks(holder.getView(R.id.queue_tv), o -> {
                    ARouter.getInstance().build("/queue/QueueHomeActivity")
                            .navigation();
                });
                RxViewUtils.throttledClicks(holder.getView(R.id.sign_tv), o -> {
                    // A row with no card number gets a message dialog and does not reach payment.
                    if (TextUtils.isEmpty(signVo.patientMedicalCardNumber)) {
                        DialogUtils.showMessageDialog(context, "未办卡，无法签到取号");
                        return;
                    }
                    goToPay(signVo);
                });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    /**
     * Only the patient's name and mobile are copied into the FamilyVo; the payment screen gets the
     * HIS order number and isCloud set to false.
     */
    private void goToPay(SignVo signVo) {
        FamilyVo familyVo = new FamilyVo();
        familyVo.realname = signVo.patientName;
        familyVo.mobile = signVo.mobile;
        ARouter.getInstance().build("/appoint/AppointPayActivity")
                .withBoolean("isCloud", false)
                .withString("hisOrderNumber", signVo.hisOrderNumber)
                .withParcelable("familyVo", familyVo)
                .navigation();
    }

    private void loadData() {
        // The loading view is hidden by the request's finish listener, which runs after both
        // success and failure.
        mLoadViewHelper.showLoading();
        if (requestTask == null) {
            requestTask = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper is created once and restarted on each onStart; onStop assumes onStart has
        // already created it.
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
        }
        locationHelper.start(BaseApplication.getInstance());
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(requestTask);
        RequestCanceller.cancel(pendingRequest);
    }

    @Override
    public void onEventBus(Event event) {
        // Both named events reload the list without showing the loading view; any other event name
        // is ignored.
        switch (event.name) {
            case "RechargeSuccessEvent":
                refreshListener.onRefresh();
                break;
            case "SignSuccessEvent":
                refreshListener.onRefresh();
                break;
        }
    }
}

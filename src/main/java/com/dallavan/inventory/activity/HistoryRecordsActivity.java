/*
 * Lists a family member's past hospital stays and opens the fee screen for the stay that is
 * tapped. The member arrives as the "familyVo" extra. onCreate builds the list and
 * pull-to-refresh, then loadRecords shows the loading view and runs the shared refresh listener.
 * That listener queries the hospitalization-record endpoint with the logged-in user's hospital
 * code and the member's patient and ID-card fields. Results replace the contents of the records
 * list that the adapter reads. The single request object is created in loadRecords before the
 * listener first runs, reused by every refresh, and cancelled in onDestroy.
 */
package com.dallavan.inventory.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.HistoryRecordVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 住院记录（历史）
 */
@Route(path = "/inventory/HistoryRecordsActivity")
public class HistoryRecordsActivity extends BaseActivity {

    /**
     * Set by the matching injector from the "familyVo" extra; its realname labels every row and
     * its patient code and card fields are sent with each query.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    /**
     * Backing list handed to the adapter once; the success path clears and refills it in place so
     * the adapter keeps seeing the same list object.
     */
    private List<HistoryRecordVo> records = new ArrayList<>();
    private ApiRequest request;
    private BaseRecyclerAdapter<HistoryRecordVo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_history_record);
        initViews();
        // initViews must run first: loadRecords uses mLoadViewHelper, and the refresh listener
        // fills the adapter it builds.
        loadRecords();
    }

    private void initViews(){
        initToolbar(getString(R.string.inventory_zy_record));

        adapter = new BaseRecyclerAdapter<HistoryRecordVo>(mContext,R.layout.inventory_item_history_record,records){
            @Override
            protected void convert(ViewHolder holder, HistoryRecordVo vo, int position) {
                // The name comes from the injected member, not the record, so every row shows the
                // same name.
                holder.setText(R.id.name_tv,family.realname);
                holder.setText(R.id.zyh_tv,vo.inHospitalRecordCode);
                holder.setText(R.id.dept_tv,vo.departmentName);
                holder.setText(R.id.in_hos_date_tv,vo.inDate);
                holder.setText(R.id.out_hos_date_tv,vo.outDate);
                // The row shows inHospitalRecordCode, but the fee screen is sent
                // inHospitalRecordNumber, which HistoryZyfyActivity reads into its recordNumber
                // field.
                RxViewUtils.throttledClicks(holder.getConvertView(), view -> {
                    ARouter.getInstance()
                            .build("/inventory/HistoryZyfyActivity")
                            .withParcelable("familyVo",family)
                            .withString("inHospitalRecordNumber",vo.inHospitalRecordNumber)
                            .navigation();
                });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout,refreshListener);
        // The swipe layout also goes to the helper that switches between the loading, content,
        // empty and error states used below.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }


    private void loadRecords(){
        mLoadViewHelper.showLoading();
        // Only the first call creates the request; retries from the error view come back here and
        // reuse it.
        if (request == null) {
            request = new ApiRequest();
        }
        // The first load goes through the same listener that pull-to-refresh triggers, so both use
        // one query.
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            request.setUrl("auth/hospitalization/listHospitalizationRecord")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("patientCode",family.patientcode)
                    .addParam("patientIdentityCardType",family.cardtype)
                    .addParam("patientIdentityCardNumber",family.idcard)
                    .setSuccessListener((code, body, extra) -> {
                        List<HistoryRecordVo> recordVos = JSON.parseArray(body, HistoryRecordVo.class);
                        // A null or empty result leaves any earlier records in the list and shows
                        // the empty view, whose retry runs the listener directly without the
                        // loading view.
                        if (recordVos != null && recordVos.size() > 0){
                            records.clear();
                            records.addAll(recordVos);
                            adapter.notifyDataSetChanged();
                            mLoadViewHelper.showContent();
                        }else {
                            mLoadViewHelper.showEmpty(refreshListener);
                        }
                    })
                    .setFailListener((code, msg) -> {
                        ToastUtils.showShortToast(msg);
                        // The error retry goes back through loadRecords, so the loading view shows
                        // again before the query repeats.
                        mLoadViewHelper.showError(view -> loadRecords());
                    })
                    .setFinishListener(() -> mLoadViewHelper.hideLoading())
                    .get();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
    }
}

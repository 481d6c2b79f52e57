/*
 * Cancels an appointment after the user picks one reason from the cancel_reason string array and
 * confirms in a dialog. The cancel request sends the hospital code, the record's HIS order number
 * and the reason. On success it posts CancelAppointSuccessEvent and closes; the records screen
 * refreshes and the detail screen closes on that event. In onCreate, initViews creates the adapter
 * before fillReasons fills and notifies it.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.appoint.model.CancelReasonVo;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/appoint/CancelAppointActivity")
public class CancelAppointActivity extends BaseActivity {

    /**
     * Injected from the "appointRecordVo" extra that the detail screen sends; showAppointInfo
     * dereferences it, so it must be non-null.
     */
    @Autowired(name = "appointRecordVo")
    AppointRecordVo appointRecordVo;

    private BaseRecyclerAdapter<CancelReasonVo> adapter;
    private List<CancelReasonVo> reasons = new ArrayList<>();

    /**
     * Stays null until a reason row is tapped; the submit handler refuses to continue while it is
     * null.
     */
    private String refundReason;

    private ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_cancel);
        initViews();
        setupSubmit();
        // Must follow initViews, because fillReasons calls adapter.notifyDataSetChanged and the
        // adapter is created there.
        fillReasons();
    }

    private void fillReasons() {
        for(String reason : getResources().getStringArray(R.array.cancel_reason)){
            CancelReasonVo vo = new CancelReasonVo();
            vo.reason = reason;
            reasons.add(vo);
        }
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        initToolbar("取消预约");
        showAppointInfo();
        initReasonList();
    }

    private void showAppointInfo() {
        ((TextView) findViewById(R.id.name_tv)).setText(appointRecordVo.getNameCardStr());
        ((TextView) findViewById(R.id.doc_tv)).setText(appointRecordVo.doctorName);
        ((TextView) findViewById(R.id.dept_tv)).setText(appointRecordVo.departmentName);
        ((TextView) findViewById(R.id.time_tv)).setText(appointRecordVo.getDiagnoseTime());
    }

    private void initReasonList() {
        adapter = new BaseRecyclerAdapter<CancelReasonVo>(mContext, R.layout.appoint_item_cancel_reason, reasons) {
            @Override
            protected void convert(ViewHolder holder, final CancelReasonVo cancelReasonVo, final int position) {
                holder.setText(R.id.reason_tv, cancelReasonVo.reason);
                holder.setImageResource(R.id.select_iv, cancelReasonVo.isSelect ? R.drawable.common_icon_selected : R.drawable.common_icon_unselected);
                // The divider is hidden only under the last row.
                holder.setVisible(R.id.divider_view, position != reasons.size() - 1);
                holder.getConvertView().setOnClickListener(v -> {
                    // Single choice: every reason is cleared, the tapped one is marked, and all
                    // rows are redrawn.
                    CancelAppointActivity.this.clearSelection();
                    cancelReasonVo.isSelect = true;
                    notifyDataSetChanged();
                    // The displayed reason text itself is what is sent as refundReason.
                    refundReason = cancelReasonVo.reason;
                });
            }
        };
        RecyclerView rcvList = findViewById(R.id.recyclerview);
        rcvList.setLayoutManager(new LinearLayoutManager(mContext));
        rcvList.setAdapter(adapter);
    }

    private void clearSelection() {
        for(CancelReasonVo vo : reasons) {
            vo.isSelect = false;
        }
    }

    private void setupSubmit() {
        RxViewUtils.throttledClicks(findViewById(R.id.submit_tv),
                v -> {
                    if (refundReason == null) {
                        ToastUtils.showLongToast("请选择取消原因");
                        return;
                    }
                    // The request is sent only after the positive button of the confirmation
                    // dialog; the negative button just dismisses it.
                    new MessageDialog.AlertDialogBuilder(mContext)
                            .setMessage("您确定取消预约吗？")
                            .setPositiveButton("确定", (dialog, which) -> {
                                dialog.dismiss();
                                cancelAppoint();
                            })
                            .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                            .create()
                            .show();
                });
    }

    private void cancelAppoint() {
        // Dismissing the "cancelling" dialog cancels the in-flight request.
        showLoadingDialog("取消中...", () -> RequestCanceller.cancel(request));
        if (request == null) request = new ApiRequest();
        request.setUrl("auth/appointment/appointmentPayCancel")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("hisOrderNumber", appointRecordVo.hisOrderNumber)
                .addParam("refundReason", refundReason)
                .setSuccessListener((flag, responseStr, msg) -> {
                    ToastUtils.showLongToast(getString(R.string.appoint_cancel_appoint_success));
                    // The event is posted before finish, so listening screens update while this
                    // one closes.
                    EventBus.getDefault().post(new Event("CancelAppointSuccessEvent"));
                    finish();
                })
                .setFailListener((errorNo, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
    }
}

/*
 * Base for screens that let the user pick a numbered slot from a doctor's whole day. loadNumbers
 * fetches timeFlag 1 slots and then chains to timeFlag 2, collecting them into numbersFirst and
 * numbersSecond, before opening an AllDayNumSelectDialog with both pages. Picking a slot routes to
 * the disease-description screen for cloud visits or the confirm screen otherwise. Subclasses
 * supply getSchedules and set schedulingDate; the code here only dismisses the loading dialog and
 * never shows it.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.appoint.model.SchedulesVo;
import com.dallavan.appoint.widget.AllDayNumSelectDialog;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.model.DocVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAllDayNumActivity extends BaseActivity {
    /**
     * Read directly from the Intent in onCreate, defaulting to false, together with the "deptVo"
     * extra.
     */
    protected boolean isCloud;

    protected DeptVo dept;
    protected String schedulingDate;

    protected List<NumberVo> numbersFirst = new ArrayList<>();
    protected List<NumberVo> numbersSecond = new ArrayList<>();

    protected ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCloud = getIntent().getBooleanExtra("isCloud", false);
        dept = getIntent().getParcelableExtra("deptVo");
    }

    /**
     * Must be started with timeFlag 1. A reply for 1 always chains to 2, whether empty or not. For
     * example, 1 returns slots and 2 returns none: the loading dialog is dismissed and the picker
     * opens with an empty second page. A failure at either step only toasts and stops the chain.
     */
    protected void loadNumbers(final DocVo docVo, final int timeFlag) {
        if (request == null) request = new ApiRequest();
        request.setUrl("auth/appointment/listNumber")
                .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                .addParam("departmentCode", docVo.departmentCode)
                .addParam("doctorCode", docVo.doctorCode)
                .addParam("schedulingDate", schedulingDate)
                .addIntParam("doctorType", docVo.doctorType)
                .addIntParam("timeFlag", timeFlag)
                .addIntParam("outpatientTpye", isCloud ? 2 : 1)
                .setSuccessListener((flag, responseStr, msg) -> {
                    List<NumberVo> list = JSON.parseArray(responseStr, NumberVo.class);
                    if (list != null && list.size() > 0) {
                        for (NumberVo vo : list) {
                            // Each slot is tagged with its half of the day so the picker callback
                            // can forward it and match a schedule's timeFlag.
                            vo.timeFlag = timeFlag;
                        }
                        if (timeFlag == 1) {
                            numbersFirst.addAll(list);
                            loadNumbers(docVo, timeFlag + 1);
                        } else {
                            numbersSecond.addAll(list);
                            showNumberPicker(docVo);
                            dismissLoadingDialog();
                        }
                    } else if (timeFlag == 1) {
                        loadNumbers(docVo, timeFlag + 1);
                    } else {
                        dismissLoadingDialog();
                        // Reaching here means the second half is empty, so an empty numbersFirst
                        // means no slots at all and only a toast is shown.
                        if (numbersFirst.size() == 0) {
                            ToastUtils.showLongToast("暂无号源");
                        } else {
                            showNumberPicker(docVo);
                        }
                    }
                })
                .setFailListener((errorNo, msg) -> {
                    dismissLoadingDialog();
                    ToastUtils.showShortToast(msg);
                })
                .get();
    }

    private void showNumberPicker(final DocVo docVo) {
        AllDayNumSelectDialog numSelectDialog = new AllDayNumSelectDialog(mContext);
        numSelectDialog.setDeptName(docVo.departmentName)
                .setPrice(docVo.regFee)
                .setFirstPageNumbers(numbersFirst)
                .setSecondPageNumbers(numbersSecond)
                .setNumberSelectListener((group, position) -> {
                    // Without its own address the doctor takes the one of the matching schedule
                    if (TextUtils.isEmpty(docVo.visitAddress) && getSchedules() != null) {
                        // The address comes from the first schedule whose date equals
                        // schedulingDate and whose timeFlag matches the chosen slot. If none
                        // matches it stays null. docVo is changed in place before being forwarded.
                        docVo.visitAddress = findVisitAddress(getSchedules(), ((NumberVo) group.get(position)).timeFlag);
                    }
                        
                    // Cloud visits go to DiseaseDescribeActivity and others to
                    // AppointConfirmActivity; both receive the same extras.
                    ARouter.getInstance().build(isCloud ? "/appoint/DiseaseDescribeActivity"
                        : "/appoint/AppointConfirmActivity")
                        .withBoolean("isCloud", isCloud)
                        .withParcelable("docVo", docVo)
                        .withString("selectDate", schedulingDate)
                        .withInt("timeFlag", ((NumberVo) group.get(position)).timeFlag)
                        .withParcelable("numberVo", (Parcelable) group.get(position))
                        .navigation();
                }).build()
                .show();
    }

    private String findVisitAddress(List<SchedulesVo> schedules, int timeFlag) {
        for (SchedulesVo schedulesVo : schedules) {
            // schedulingDate must be non-null, or this equals call throws.
            if (schedulingDate.equals(schedulesVo.scheduleDate)
                    && timeFlag == schedulesVo.timeFlag) {
                return schedulesVo.visitAddress;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
    }

    /**
     * A null return makes the picker skip the visit-address lookup.
     */
    public abstract List<SchedulesVo> getSchedules();
}

/*
 * Shows a web page and catches links with the "bgys" scheme, sends their department code to the
 * server and routes the user by how many hospital departments match. One match opens the doctor
 * list directly, several open the department picker, and none shows a toast. One request object is
 * shared by the loading dialog's cancel action and onDestroy, so either can cancel the lookup. The
 * screen closes itself when an "AppointSuccessEvent" arrives.
 */
package com.dallavan.intelligent.activity;

import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.intelligent.model.IntelligentDeptVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能导诊页面
 */
@Route(path = "/intelligent/IntelligentActivity")
public class IntelligentActivity extends WebActivity {
    /**
     * Created on first lookup and reused after that; it is cancelled when the loading dialog is
     * cancelled and when the screen is destroyed.
     */
    private ApiRequest client;

    @Override
    protected boolean shouldOverrideUrl(Uri uri) {
        // Returning true keeps the web view from loading the "bgys" link itself; any other scheme
        // goes to the parent's handling.
        if (uri.getScheme().equals("bgys")) {
            String ksName = uri.getQueryParameter("ksName");
            String ksCode = uri.getQueryParameter("ksCode");
            matchDepartment(ksCode);
            return true;
        }
        return super.shouldOverrideUrl(uri);
    }

    private void matchDepartment(String ksCode) {
        // Cancelling the loading dialog cancels the request that is in flight.
        showLoadingDialog(() -> {
            RequestCanceller.cancel(client);
        });
        if (client == null) {
            client = new ApiRequest();
        }
        client.setUrl("auth/appointment/matchedDepartment")
                .addParam("standardDepartmentCode", ksCode)
                .setSuccessListener((statusCode, body, response) -> {
                    // The body is parsed as a JSON array; a null result and an empty list both
                    // fall through to the "no department" toast.
                    List<IntelligentDeptVo> deptList = JSON.parseArray(body, IntelligentDeptVo.class);
                    if (deptList != null && deptList.size() > 0) {
                        //如果只有一个科室,直接跳到科室排班页面
                        if (deptList.size() == 1) {
                            DeptVo deptVo = new DeptVo();
                            deptVo.departmentCode = deptList.get(0).departmentCode;
                            deptVo.departmentName = deptList.get(0).departmentName;
                            // With exactly one match the picker step is skipped; its code and name
                            // are copied into a DeptVo for the doctor list screen.
                            ARouter.getInstance().build("/appoint/DocListActivity")
                                    .withParcelable("deptVo", deptVo)
                                    .navigation();
                            return;
                        }
                        ARouter.getInstance().build("/intelligent/IntelligentSelectDeptActivity")
                                .withParcelableArrayList("deptList", (ArrayList) deptList)
                                .navigation();
                    } else {
                        ToastUtils.showLongToast("未查询到科室信息");
                    }
                })
                .setFailListener((type, msg) -> {
                    ToastUtils.showShortToast(msg);
                })
                .setFinishListener(() -> {
                    // Closes the dialog opened at the start of matchDepartment.
                    dismissLoadingDialog();
                })
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(client);
    }

    @Override
    public void onEventBus(Event event) {
        // Once an appointment succeeds, this screen closes so it is not left in the back stack.
        if ("AppointSuccessEvent".equals(event.name)) {
            finish();
        }
    }
}

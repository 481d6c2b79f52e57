/*
 * Collects a new family member (patient) through the shared info form and registers it with the
 * backend. The form is made ready for new input: the relation row is shown and the mobile field is
 * editable. save() sends every form field to the add endpoint. On success a non-cancelable dialog
 * waits for confirmation, then broadcasts a refresh event and loads the contact list. From that
 * list it picks the new entry by ID number and opens the certificate screen with it. The screen
 * closes once that list request finishes, and onDestroy cancels whichever request is still
 * pending.
 */
package com.dallavan.family.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.family.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 添加就诊人
 */
@Route(path = "/family/AddFamilyActivity")
public class AddFamilyActivity extends BaseFamilyInfoActivity {
    /**
     * Created lazily on the first save and reused on every later save.
     */
    private ApiRequest saveRequest;
    /**
     * Created lazily on the first list fetch and reused afterwards.
     */
    private ApiRequest queryRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initToolbar(getString(R.string.family_add_family));

        // 添加就诊人时显示与户主关系，手机号码可输入
        relationLayout.setVisibility(View.VISIBLE);
        // The base layout may leave this field unfocusable, so both focus flags are set for typing
        // to work.
        mobileEdt.setFocusable(true);
        mobileEdt.setFocusableInTouchMode(true);
        mobileEdt.setHint(getString(R.string.common_input_mobile_number_please));
        mobileEdt.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
    }

    @Override
    protected void save() {
        // The cancel callback reads saveRequest only when the dialog is cancelled, so it sees the
        // request created just below.
        showLoadingDialog("保存中...", () -> RequestCanceller.cancel(saveRequest));
        if (saveRequest == null) {
            saveRequest = new ApiRequest();
        }
        // relationVo, sexVo and certificateTypeVo are read through .iid here, so each needs a
        // value from its picker or from the ID-card fill by the time validateAndSave reaches
        // save().
        saveRequest.setUrl("auth/ainfo/contact/add")
                .addParam("realname", nameEdt.getText().toString())
                .addParam("mobile", mobileEdt.getText().toString())
                .addIntParam("relation", relationVo.iid)
                .addIntParam("sexcode", sexVo.iid)
                .addParam("birthdate", birthdayTv.getText().toString())
                .addIntParam("cardtype", certificateTypeVo.iid)
                .addParam("idcard", certificateNumEdt.getText().toString())
                .setSuccessListener((code, msg, data) -> {
                    // Cancelable is false, so the positive button is the only way out, and it
                    // always starts the follow-up fetch.
                    new MessageDialog.AlertDialogBuilder(mContext)
                            .setMessage(getString(R.string.family_save_success))
                            .setCancelable(false)
                            .setPositiveButton("确定", (dialog, which) -> {
                                dialog.dismiss();
                                EventBus.getDefault().post(new Event("AddFamilySuccessEvent")); // 刷新就诊人
                                // The ID number is read from the field again when the button is
                                // pressed; it is the value that was sent as idcard.
                                fetchFamilyInfo(certificateNumEdt.getText().toString());
                            }).create()
                            .show();
                })
                .setFailListener((code, message) -> ToastUtils.showShortToast(message))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    /**
     * 请求就诊人列表
     * <p>
     * 添加家庭成员之后，需要获取家庭成员信息
     * 再根据身份证号判断跳进哪一个认证
     */
    private void fetchFamilyInfo(final String idcard) {
        showLoadingDialog("正在获取就诊人信息...");
        if (queryRequest == null) {
            queryRequest = new ApiRequest();
        }
        // No filter is sent; the whole list comes back and the new member is matched on the client
        // by ID number.
        queryRequest.setUrl("auth/ainfo/contact/list")
                .setSuccessListener((code, body, extra) -> {
                    List<FamilyVo> familyVoList = JSON.parseArray(body, FamilyVo.class);
                    // An empty or unparseable list only shows a toast, but the finish listener
                    // still closes the screen.
                    if (familyVoList == null || familyVoList.size() <= 0) {
                        ToastUtils.showLongToast("获取就诊人信息失败");
                        return;
                    }

                    // Only the matching entry is passed on, so the certificate screen gets the
                    // server's copy, with its server-side fields.
                    FamilyVo familyVo = findByIdcard(familyVoList, idcard); // 找出当前添加成员
                    if (familyVo != null) {
                        // 跳转至添加就诊人认证页面
                        ARouter.getInstance().build("/family/CertificateActivity")
                                .withParcelable("familyVo", familyVo)
                                .navigation();
                    } else {
                        ToastUtils.showLongToast("未获取到就诊人信息");
                    }
                })
                .setFailListener((code, message) -> ToastUtils.showShortToast(message))
                .setFinishListener(() -> {
                    // Runs after success and after failure alike, so the activity closes whether
                    // or not navigation happened.
                    dismissLoadingDialog();
                    finish();
                })
                .get();
    }

    /**
     * 找出添加就诊人
     */
    private FamilyVo findByIdcard(List<FamilyVo> familyVoList, String idcard) {
        // Comparison is an exact String.equals on idcard, and the first matching entry in list
        // order is returned.
        for (FamilyVo familyVo : familyVoList) {
            if (idcard.equals(familyVo.idcard)) {
                return familyVo;
            }
        }

        // No match returns null, which the caller reports with a toast.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any save or list request still in flight when the screen is destroyed.
        RequestCanceller.cancel(saveRequest);
        RequestCanceller.cancel(queryRequest);
    }
}

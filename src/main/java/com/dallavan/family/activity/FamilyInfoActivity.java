/*
 * Edits or deletes an existing family member using the form inherited from BaseFamilyInfoActivity,
 * prefilled by fillFields, with bottomLayout made visible. Delete asks for confirmation and then
 * posts "auth/ainfo/contact/del"; save posts "auth/ainfo/contact/update". Each success toasts,
 * posts "DeleteFamilySuccessEvent" or "ModifyFamilySuccessEvent" and finishes;
 * MyFamilyListActivity reloads on both events.
 */
package com.dallavan.family.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.family.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改家庭成员信息
 */
@Route(path = "/family/FamilyInfoActivity")
public class FamilyInfoActivity extends BaseFamilyInfoActivity {
    private ApiRequest deleteRequest, updateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initDeleteClick();
    }

    /**
     * 初始化标题及界面
     */
    private void initViews() {
        initToolbar(getString(R.string.family_personal_info));

        bottomLayout.setVisibility(View.VISIBLE);

        fillFields();
    }

    /**
     * 初始化删除点击事件
     */
    private void initDeleteClick() {
        // Nothing is sent until the dialog's confirm button is pressed; cancel only dismisses the
        // dialog.
        RxViewUtils.throttledClicks(deleteFamilyTv, v -> new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage(getString(R.string.family_are_you_sure_to_delete_family))
                .setNegativeButton(getString(R.string.common_cancel), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.common_confirm), (dialog, which) -> {
                    dialog.dismiss();
                    deleteFamily();
                })
                .create().show());
    }

    private void deleteFamily() {
        showLoadingDialog("删除中...", () -> RequestCanceller.cancel(deleteRequest));

        if (deleteRequest == null)
            deleteRequest = new ApiRequest();

        deleteRequest
                .setUrl("auth/ainfo/contact/del")
                .addIntParam("fid", familyVo.id)
                .setSuccessListener((code, body, extra) -> {
                    ToastUtils.showLongToast(getString(R.string.family_delete_success));
                    // ChangeFamilyActivity and MyFamilyListActivity both reload their lists on
                    // this event.
                    EventBus.getDefault().post(new Event("DeleteFamilySuccessEvent"));
                    finish();
                })
                .setFailListener((code, message) -> ToastUtils.showShortToast(message))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    @Override
    protected void save() {
        showLoadingDialog("保存中...", () -> RequestCanceller.cancel(updateRequest));

        if (updateRequest == null)
            updateRequest = new ApiRequest();

        // Unlike CompleteInfoActivity.save, idcard and birthdate are read from the visible widgets
        // here, and the dictionary ids are sent with addIntParam.
        updateRequest.setUrl("auth/ainfo/contact/update")
                .addIntParam("id", familyVo.id)
                .addParam("realname", nameEdt.getText().toString())
                .addIntParam("relation", relationVo.iid)
                .addIntParam("cardtype", certificateTypeVo.iid)
                .addParam("idcard", certificateNumEdt.getText().toString())
                .addIntParam("sexcode", sexVo.iid)
                .addParam("birthdate", birthdayTv.getText().toString())
                .addParam("mobile", mobileEdt.getText().toString())
                .setSuccessListener((code, body, extra) -> {
                    ToastUtils.showLongToast(getString(R.string.family_modify_success));
                    // Only MyFamilyListActivity reloads on this event.
                    EventBus.getDefault().post(new Event("ModifyFamilySuccessEvent"));
                    finish();
                })
                .setFailListener((code, message) -> ToastUtils.showShortToast(message))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either request is still null if its action never ran.
        RequestCanceller.cancel(deleteRequest);
        RequestCanceller.cancel(updateRequest);
    }
}

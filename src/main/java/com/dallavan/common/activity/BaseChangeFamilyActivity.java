/*
 * Loads the contact list from "auth/ainfo/contact/list", picks the entry flagged as the logged-in
 * user, and settles which card belongs to it before handing control to the subclass through
 * onFamilyChosen. A subclass calls loadFamilyInfo after onCreate has built the shared request. If
 * the user has more than one card and needToSelectCard is true, BindCardDialog asks for one, and
 * its callback writes the card into the same family field. The request is cancelled from the
 * loading dialog's cancel action and again in onDestroy.
 */
package com.dallavan.common.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.R;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.common.view.BindCardDialog;

import java.util.List;

/**
 * 获取当前登录用户，并选定就诊卡
 */
public abstract class BaseChangeFamilyActivity extends BaseActivity {
    protected ApiRequest request;
    protected FamilyVo family;
    /**
     * Read both when several cards exist and by startChangeFamilyActivity; when false and there
     * are several cards, onFamilyChosen runs with no card fields set by this class.
     */
    protected boolean needToSelectCard = true; //是否需要主动选就诊卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadFamilyInfo and onDestroy both use this object, so they rely on onCreate having run
        // first.
        request = new ApiRequest();
    }

    protected void loadFamilyInfo() {
        showLoadingDialog("正在获取就诊人信息...", () -> RequestCanceller.cancel(request));
        request.setUrl("auth/ainfo/contact/list").setSuccessListener((code, data, msg) -> {
            dismissLoadingDialog();
            List<FamilyVo> familyVoList = JSON.parseArray(data, FamilyVo.class);
            // A null or empty parse result falls through to the failure toast below.
            if (null != familyVoList && familyVoList.size() > 0) {
                family = findLoginFamily(familyVoList);
                if (family == null) {
                    ToastUtils.showLongToast("未查询到登录用户");
                    return;
                }
                // If the user is not certificated, or the card list is null or empty, the callback
                // ends here with no toast and no onFamilyChosen.
                if (family.hasCertificated()) {
                    List<HisCardVo> familyCards = family.listHisBusCard;
                    if (null != familyCards) {
                        // A single card is taken without asking the user.
                        if (familyCards.size() == 1) {
                            family.patientBusCardId = familyCards.get(0).patientBusCardId;
                            family.cardNumber = familyCards.get(0).patientBusCardNumber;
                            onFamilyChosen();
                        } else if (familyCards.size() > 1) { //多张卡时，弹框让用户选择一张
                            if(needToSelectCard){
                                showCardSelectDialog(familyCards);
                            }else {
                                onFamilyChosen();
                            }
                        }
                    }
                }
            } else {
                ToastUtils.showShortToast(getString(R.string.common_get_default_family_failed));
            }
        }).setFailListener((code, msg) -> {
            dismissLoadingDialog();
            ToastUtils.showShortToast(msg);
        }).get();
    }

    /**
     * Returns the first match in list order, or null when no entry is the login user, which
     * loadFamilyInfo reports with a toast.
     */
    protected FamilyVo findLoginFamily(List<FamilyVo> familyVoList){
        for (FamilyVo vo : familyVoList) {
            if (vo.isLoginUser()) {
                return vo;
            }
        }
        return null;
    }

    protected void showCardSelectDialog(List<HisCardVo> cards) {
        new BindCardDialog(mContext)
                .setCards(cards)
                .setOnCardSelectedListener(card -> {
                    family.patientBusCardId = card.patientBusCardId;
                    family.cardNumber = card.patientBusCardNumber;
                    onFamilyChosen();
                })
                .build()
                .show();
    }

    protected abstract void onFamilyChosen();

    protected void startChangeFamilyActivity(){
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withBoolean("isNeedToSelectCard", needToSelectCard)
                .navigation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending when the screen is torn down.
        RequestCanceller.cancel(request);
    }
}

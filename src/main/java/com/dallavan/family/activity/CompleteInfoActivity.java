/*
 * Lets the signed-in user complete their own profile and then sends them on to real-name
 * certification. The form is filled either by the inherited fillFields, when the cached user
 * already has an idcard, or from an "auth/ainfo/detail" request. save posts the form to
 * "auth/ainfo/modify". Confirming the success dialog copies the same values into the cached
 * LoginUserVo, posts "CompleteInfoSuccessEvent", opens CertificateActivity with the self FamilyVo,
 * forwards path and bundle, and finishes.
 */
package com.dallavan.family.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.DictionaryCache;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.DictionaryVo;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.family.R;
import com.dallavan.family.model.UserDetailVo;

import org.greenrobot.eventbus.EventBus;

/**
 * 完善用户信息
 */
@Route(path = "/family/CompleteInfoActivity")
public class CompleteInfoActivity extends BaseFamilyInfoActivity {
    private ApiRequest infoRequest;
    private ApiRequest saveRequest;
    /**
     * Forwarded to CertificateActivity as "AROUTER_PATH"; when it is null, neither it nor bundle
     * is forwarded.
     */
    @Autowired(name = "AROUTER_PATH")
    String path;
    @Autowired(name = "AROUTER_BUNDLE")
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // When an idcard is on record, the mobile field is made unfocusable and greyed. Otherwise
        // the server profile is fetched and the field stays editable.
        if (!TextUtils.isEmpty(UserSession.getLoginUser().idcard)) {
            fillFields();
            mobileEdt.setFocusable(false);
            mobileEdt.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
        } else {
            loadUserDetail();
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        initToolbar(getString(R.string.family_complete_info));
    }

    /**
     * 填充最新用户信息
     */
    private void loadUserDetail() {
        // The callback given to the loading dialog cancels infoRequest through RequestCanceller.
        showLoadingDialog(() -> RequestCanceller.cancel(infoRequest));
        if (infoRequest == null)
            infoRequest = new ApiRequest();
        infoRequest
                .setUrl("auth/ainfo/detail")
                .addParam("uid", "" + UserSession.getLoginUser().id)
                .setSuccessListener((code, body, extra) -> {
                    UserDetailVo userVo = JSON.parseObject(body, UserDetailVo.class);
                    // When the body parses to null, only a toast is shown and the form keeps its
                    // current contents.
                    if (userVo != null) {
                        fillUserInfo(userVo);
                    } else {
                        ToastUtils.showLongToast(getString(R.string.family_get_user_info_failed));
                    }
                })
                .setFailListener((code, message) -> ToastUtils.showLongToast(message))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    /**
     * 填充用户信息
     */
    private void fillUserInfo(UserDetailVo userVo) {
        //刷新性别信息
        sexVo = new DictionaryVo();
        // sexVo gets only an iid; the text shown in sexTv is looked up through
        // DictionaryCache.getSexName, and sexVo.title is never set here.
        sexVo.iid = userVo.sexcode;

        //刷新证件类型信息
        if (TextUtils.isEmpty(userVo.cardtype)) {
            // This needs at least one cached card type: an empty cardtype takes the first cached
            // entry as it is, title included.
            certificateTypeVo = DictionaryCache.getCardTypeList().get(0);
        } else {
            certificateTypeVo = new DictionaryVo();
            // Integer.parseInt throws NumberFormatException for text that is not a whole number;
            // for example, "01" gives iid 1.
            certificateTypeVo.iid = Integer.parseInt(userVo.cardtype);
            certificateTypeVo.title = DictionaryCache.getCardTypeName(certificateTypeVo.iid);
        }

        //刷新生日信息
        if (userVo.birthdate != 0) {
            // A birthdate of 0 leaves birthday at its earlier value, and birthdayTv below is still
            // set from it.
            birthday = DateUtils.formatTimestamp(DateUtils.dateFormat, userVo.birthdate);
        }

        //初始化控件
        nameEdt.setText(userVo.realname);
        sexTv.setText(DictionaryCache.getSexName(sexVo.iid));
        certificateTypeTv.setText(certificateTypeVo.title);
        certificateNumEdt.setText(userVo.idcard);
        birthdayTv.setText(birthday);
        mobileEdt.setText(userVo.mobile);
    }

    @Override
    protected void save() {
        // The loading dialog's callback cancels saveRequest.
        showLoadingDialog("保存中...", () -> RequestCanceller.cancel(saveRequest));

        if (saveRequest == null)
            saveRequest = new ApiRequest();

        // idcard is taken from the inherited idcardText field, not from certificateNumEdt. Name
        // and mobile are sent untrimmed, while the cached realname is trimmed later.
        saveRequest.setUrl("auth/ainfo/modify")
                .addParam("mobile", mobileEdt.getText().toString())
                .addParam("realname", nameEdt.getText().toString())
                .addParam("sexcode", "" + sexVo.iid)
                .addParam("birthdate", birthday)
                .addParam("cardtype", "" + certificateTypeVo.iid)
                .addParam("idcard", idcardText)
                .addParam("uid", "" + UserSession.getLoginUser().id)
                .setSuccessListener((code, body, extra) -> showSaveSuccessDialog())
                .setFailListener((code, message) -> ToastUtils.showLongToast(message))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    private void showSaveSuccessDialog() {
        // The dialog is not cancellable, so the session update, the event and the navigation run
        // only through its button.
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage(getString(R.string.family_save_success))
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    //更新登录用户数据
                    LoginUserVo loginUserVo = UserSession.getLoginUser();
                    // These lines mirror what was just saved. birthday is parsed back to millis,
                    // and cardtype is stored as a string, so iid 1 becomes "1".
                    loginUserVo.realname = nameEdt.getText().toString().trim();
                    loginUserVo.sexcode = sexVo.iid;
                    loginUserVo.birthdate = DateUtils.parseToMillis(birthday);
                    loginUserVo.cardtype = "" + certificateTypeVo.iid;
                    loginUserVo.idcard = idcardText;
                    UserSession.saveLoginUser(loginUserVo);

                    //完善信息成功发出成功事件
                    EventBus.getDefault().post(new Event("CompleteInfoSuccessEvent"));

                    //跳转认证界面
                    Postcard postcard = ARouter.getInstance().build("/family/CertificateActivity")
                            .withParcelable("familyVo", UserSession.getSelfFamilyVo());
                    // bundle is forwarded only when path is non-null and bundle holds at least one
                    // entry; an empty bundle is dropped.
                    if (path != null) {
                        postcard.withString("AROUTER_PATH", path);
                        if (bundle != null && bundle.size() > 0) {
                            postcard.withBundle("AROUTER_BUNDLE", bundle);
                        }
                    }
                    postcard.navigation();
                    // The activity finishes after starting navigation, so going back from
                    // CertificateActivity does not return to this form.
                    finish();
                })
                .create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either request can still be null here: infoRequest when fillFields was used, and
        // saveRequest when save never ran.
        RequestCanceller.cancel(infoRequest);
        RequestCanceller.cancel(saveRequest);
    }
}

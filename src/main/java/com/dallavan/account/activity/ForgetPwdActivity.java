/*
 * Runs the forgotten-password flow: the user enters a mobile number, requests an SMS code, then
 * submits the code with a new password entered twice. Each button click passes through a
 * one-second throttle and a validation step that returns an empty Observable on bad input, so the
 * request method runs only when validation emits true. Two ApiRequest objects are created lazily,
 * reused on later clicks and cancelled in onDestroy. The two password eye icons keep their shown
 * or hidden state as a Boolean view tag.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.account.R;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.RegexUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.CountDownButtonHelper;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

@Route(path = "/account/ForgetPwdActivity")
public class ForgetPwdActivity extends BaseActivity {
    private EditText mobileEdt;
    private ImageView clearIv;
    private EditText verifyCodeEdt;
    private RoundTextView getCodeTv;
    private EditText pwdEdt;
    private ImageView pwdShowIv;
    private EditText confirmPwdEdt;
    private ImageView confirmPwdShowIv;
    private ApiRequest findPwdRequest;
    private ApiRequest modifyPwdRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_forget_pwd);
        // initViews must run first because it stores the views and sets the Boolean tags that the
        // listeners read.
        initViews();
        bindListeners();
    }
    private void initViews() {  
        initToolbar(getString(R.string.account_forget_pwd));
        mobileEdt = (EditText) findViewById(R.id.mobile_edt);
        clearIv = (ImageView) findViewById(R.id.clear_iv);        
        verifyCodeEdt = (EditText) findViewById(R.id.verify_code_edt);
        getCodeTv = (RoundTextView) findViewById(R.id.get_code_tv);
        pwdEdt = (EditText) findViewById(R.id.pwd_edt);
        pwdShowIv = (ImageView) findViewById(R.id.pwd_show_iv);
        confirmPwdEdt = (EditText) findViewById(R.id.confirm_pwd_edt);
        confirmPwdShowIv = (ImageView) findViewById(R.id.confirm_pwd_show_iv);
        // Both eye icons start with the tag false (password hidden); the click listeners unbox
        // these tags, so the tag must never be left null.
        pwdShowIv.setTag(false);
        confirmPwdShowIv.setTag(false);
    }
    @SuppressLint("CheckResult")
    private void bindListeners() {
        // Hides the clear icon while the mobile field is empty and shows it once it has text,
        // updated on every text change.
        RxTextView.textChanges(mobileEdt)
                .map(CharSequence::toString)
                .subscribe(s -> clearIv.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE));        
        clearIv.setOnClickListener(view -> mobileEdt.setText(""));
        pwdShowIv.setOnClickListener(view -> {
            Boolean showPwd = (Boolean) pwdShowIv.getTag();
            if (showPwd) {
                pwdShowIv.setImageResource(R.drawable.account_pwd_hide);
                pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                pwdShowIv.setImageResource(R.drawable.account_pwd_show);
                pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // current text.
            Editable etable = pwdEdt.getText();
            Selection.setSelection(etable, etable.length());
            // Flips the stored state so the next tap takes the other branch, for example false,
            // then true, then false again.
            pwdShowIv.setTag(!showPwd);
        });
        confirmPwdShowIv.setOnClickListener(view -> {
            Boolean showPwd = (Boolean) confirmPwdShowIv.getTag();
            if (showPwd) {
                confirmPwdShowIv.setImageResource(R.drawable.account_pwd_hide);
                confirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                confirmPwdShowIv.setImageResource(R.drawable.account_pwd_show);
                confirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            Editable etable = confirmPwdEdt.getText();
            Selection.setSelection(etable, etable.length());
            confirmPwdShowIv.setTag(!showPwd);
        });
        //获取验证码
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> validateMobile())
                .compose(bindToLifecycle())
                .subscribe(aBoolean -> sendVerifyCode());
        //提交
        RxView.clicks(findViewById(R.id.submit_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> validateSubmit())
                .compose(bindToLifecycle())
                .subscribe(aBoolean -> submitNewPassword());
    }
    /**
     * Checks the fields in screen order and stops at the first problem: it shows a toast, opens
     * the keyboard on that field and returns empty. Example: a password of "abc12" fails the
     * length check (5 < 6); "abc12!" passes the length and match checks but fails the
     * letters-and-digits pattern. The mobile number is only checked for being non-empty here.
     */
    private ObservableSource<Boolean> validateSubmit() {
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.common_input_mobile_number_please));
            KeyboardUtils.showKeyboard(mContext, mobileEdt);
            return Observable.empty();
        } else if (TextUtils.isEmpty(verifyCodeEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.common_input_verify_code_please));
            KeyboardUtils.showKeyboard(mContext, verifyCodeEdt);
            return Observable.empty();
        } else if (TextUtils.isEmpty(pwdEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.account_input_new_pwd_please));
            KeyboardUtils.showKeyboard(mContext, pwdEdt);
            return Observable.empty();
        } else if (TextUtils.isEmpty(confirmPwdEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.account_input_confirm_pwd_please));
            KeyboardUtils.showKeyboard(mContext, confirmPwdEdt);
            return Observable.empty();
        } else {
            String pwd = pwdEdt.getText().toString();
            // Allowed length is 6 to 20 characters inclusive.
            if (pwd.length() < 6 || pwd.length() > 20) {
                ToastUtils.showShortToast(getString(R.string.account_new_pwd_is_not_legal));
                KeyboardUtils.showKeyboard(mContext, pwdEdt);
                return Observable.empty();
            } else if (!pwd.equals(confirmPwdEdt.getText().toString())) {
                ToastUtils.showShortToast(getString(R.string.account_two_pwd_is_not_same));
                KeyboardUtils.showKeyboard(mContext, confirmPwdEdt);
                return Observable.empty();
            } else if (!pwd.matches("[0-9A-Za-z]*")) {
                ToastUtils.showShortToast(getString(R.string.account_pwd_is_not_legal));
                KeyboardUtils.showKeyboard(mContext, pwdEdt);
                return Observable.empty();
            }
        }
        return Observable.just(true);
    }
    /**
     * Used before sending a code: the number must be non-empty and accepted by
     * RegexUtils.isPhoneNumber.
     */
    private ObservableSource<Boolean> validateMobile() {  
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.common_input_mobile_number_please));
            KeyboardUtils.showKeyboard(mContext, mobileEdt);
            return Observable.empty();
        } else if (!RegexUtils.isPhoneNumber(mobileEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.common_input_correct_mobile_number_please));
            KeyboardUtils.showKeyboard(mContext, mobileEdt);
            return Observable.empty();
        }
        return Observable.just(true);
    }
    private void sendVerifyCode() {
        // The button is disabled and relabelled before the request goes out, so a second tap
        // cannot start another request while this one is pending.
        getCodeTv.setClickable(false);
        getCodeTv.setText("获取中...");
        if (null == findPwdRequest) findPwdRequest = new ApiRequest();
        findPwdRequest.setUrl("findpsw/mobileisexists")
                .addParam("mobile", mobileEdt.getText().toString())
                .setSuccessListener((jsonObject, jsonArray, totalPages) -> {
                    // On success the countdown helper takes over getCodeTv; only the failure
                    // branch restores the clickable state and the original label.
                    new CountDownButtonHelper(ForgetPwdActivity.this, getCodeTv).start();
                    ToastUtils.showLongToast(getString(R.string.common_sms_is_send));
                }).setFailListener((errorCode, msg) -> {
            ToastUtils.showShortToast(msg);
            getCodeTv.setClickable(true);
            getCodeTv.setText(getString(R.string.common_get_verify_code));
        }).get();
    }
    private void submitNewPassword() {
        // The cancel lambda reads the modifyPwdRequest field when the dialog is cancelled, not
        // now, so on the first submit it sees the request created on the next line.
        showLoadingDialog("提交中...", () -> RequestCanceller.cancel(modifyPwdRequest));
        if (null == modifyPwdRequest) modifyPwdRequest = new ApiRequest();
        modifyPwdRequest.setUrl("findpsw/modifypwd")
                .addParam("mobile", mobileEdt.getText().toString())
                .addParam("password", EncryptUtil.encrypt(pwdEdt.getText().toString()))
                .addParam("code", verifyCodeEdt.getText().toString())
                .setSuccessListener((jsonObject, jsonArray, totalPages) -> {
                    ToastUtils.showLongToast(getString(R.string.account_new_pwd_set_success));
                    finish();
                }).setFailListener((errorCode, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog).get();
    }
    @Override     
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight so its listeners do not run after the screen is
        // gone; either field can still be null if its button was never used.
        RequestCanceller.cancel(findPwdRequest);
        RequestCanceller.cancel(modifyPwdRequest);
    }
}

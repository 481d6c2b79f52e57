/*
 * Registers a new account from a mobile number, an SMS verification code and a password typed
 * twice. onCreate inflates the layout, initViews looks up the views and bindListeners wires the
 * handlers. Taps on the code and register buttons are throttled and then passed through a
 * validator that either emits one value or completes empty, so sendVerifyCode and submitRegister
 * run only on valid input. Both network requests live in fields, are created on first use and
 * reused, and onDestroy cancels them. Each eye icon keeps its show/hide state in its view tag.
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
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.RegexUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.log.CountDownButtonHelper;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

@Route(path = "/account/RegisterActivity")
public class RegisterActivity extends BaseActivity {

    private EditText mobileEdt;
    private ImageView clearIv;
    private EditText verifyCodeEdt;
    private RoundTextView getCodeTv;
    private EditText pwdEdt;
    private ImageView pwdShowIv;
    private EditText confirmPwdEdt;
    private ImageView confirmPwdShowIv;

    private ApiRequest sendCodeRequest;
    private ApiRequest registerRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_register);
        initViews();
        bindListeners();
    }

    private void initViews() {
        initToolbar(getString(R.string.account_register));
        mobileEdt = findViewById(R.id.mobile_edt);
        clearIv = findViewById(R.id.clear_iv);
        verifyCodeEdt = findViewById(R.id.verify_code_edt);
        getCodeTv = findViewById(R.id.get_code_tv);
        pwdEdt = findViewById(R.id.pwd_edt);
        pwdShowIv = findViewById(R.id.pwd_show_iv);
        confirmPwdEdt = findViewById(R.id.confirm_pwd_edt);
        confirmPwdShowIv = findViewById(R.id.confirm_pwd_show_iv);

        // The tag records whether the password is currently shown as plain text. The click
        // listeners cast it straight to boolean, so it must be set before any click.
        pwdShowIv.setTag(false);
        confirmPwdShowIv.setTag(false);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // Shows the clear icon only while the mobile field has text: typing "1" makes it visible,
        // and clearing the field hides it again.
        RxTextView.textChanges(mobileEdt)
                .map(CharSequence::toString)
                .subscribe(s -> clearIv.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE));
        clearIv.setOnClickListener(v -> mobileEdt.setText(""));
        pwdShowIv.setOnClickListener(v -> {
            // If the tag is true the password is visible, so this click masks it and shows the
            // hide icon; if false it reveals it. The tag is flipped afterwards to match.
            boolean state = (boolean) pwdShowIv.getTag();
            if (state) {
                pwdShowIv.setImageResource(R.drawable.account_pwd_hide);
                pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                pwdShowIv.setImageResource(R.drawable.account_pwd_show);
                pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Puts the cursor back at the end of the text after the input type change, so further
            // typing appends.
            Editable editable = pwdEdt.getText();
            Selection.setSelection(editable, editable.length());
            pwdShowIv.setTag(!state);
        });
        // Same toggle as the password field, kept separate by its own tag.
        confirmPwdShowIv.setOnClickListener(v -> {
            boolean state = (boolean) confirmPwdShowIv.getTag();
            if (state) {
                confirmPwdShowIv.setImageResource(R.drawable.account_pwd_hide);
                confirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                confirmPwdShowIv.setImageResource(R.drawable.account_pwd_show);
                confirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            Editable editable = confirmPwdEdt.getText();
            Selection.setSelection(editable, editable.length());
            confirmPwdShowIv.setTag(!state);
        });

        // throttleFirst keeps the first tap and drops any further taps within one second of it.
        // validateMobile completes empty on bad input, so sendVerifyCode is reached only for a
        // non-empty, well-formed number.
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> validateMobile())
                .compose(bindToLifecycle())
                .subscribe(o -> sendVerifyCode());
        // Same pipeline for registering: a tap reaches submitRegister only if validateRegisterForm
        // emits.
        RxView.clicks(findViewById(R.id.register_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> validateRegisterForm())
                .compose(bindToLifecycle())
                .subscribe(o -> submitRegister());

        RxViewUtils.throttledClicks(findViewById(R.id.protocal_tv), v -> {
            // The agreement page address is the app service's base URL with
            // "/static/protocol.html" appended, opened in the shared web screen.
            String baseUrl = ARouter.getInstance().navigation(IAppService.class).getBaseUrl();
            ARouter.getInstance().build("/common/WebActivity")
                    .greenChannel()
                    .withString("title", "注册协议")
                    .withString("url", baseUrl + "/static/protocol.html")
                    .navigation();
        });
    }

    /**
     * Checks for an empty number first, then the format with RegexUtils. On failure it shows a
     * toast, raises the keyboard on the field and returns an empty source, so the click produces
     * nothing downstream.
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

    /**
     * Stops at the first failure, in this order: the four empty checks, password length, match
     * with the confirmation, then the character set. For example, "abc12" fails on length,
     * "abc123" against "abc124" fails on the match, and "abc12!" fails on characters.
     */
    private ObservableSource<Boolean> validateRegisterForm() {
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.common_input_mobile_number_please));
            KeyboardUtils.showKeyboard(mContext, mobileEdt);
            return Observable.empty();
        } else if (TextUtils.isEmpty(verifyCodeEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.common_input_verify_code_please));
            KeyboardUtils.showKeyboard(mContext, verifyCodeEdt);
            return Observable.empty();
        } else if (TextUtils.isEmpty(pwdEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.account_input_pwd_please));
            KeyboardUtils.showKeyboard(mContext, pwdEdt);
            return Observable.empty();
        } else if (TextUtils.isEmpty(confirmPwdEdt.getText().toString())) {
            ToastUtils.showLongToast(getString(R.string.account_input_confirm_pwd_please));
            KeyboardUtils.showKeyboard(mContext, confirmPwdEdt);
            return Observable.empty();
        }

        String pwd = pwdEdt.getText().toString();
        // Both bounds are inclusive: lengths 6 and 20 pass, while 5 and 21 are rejected.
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
        return Observable.just(true);
    }

    private void sendVerifyCode() {
        // The button is disabled and shows a pending label while the request runs. On failure it
        // is made clickable again and its label restored; on success it stays disabled here and is
        // handed to CountDownButtonHelper.
        getCodeTv.setClickable(false);
        getCodeTv.setText("获取中...");
        // A single request object is kept so that onDestroy can cancel it.
        if (sendCodeRequest == null) {
            sendCodeRequest = new ApiRequest();
        }
        sendCodeRequest.setUrl("util/sendsmscode4auth")
                .addParam("mobile", mobileEdt.getText().toString())
                .setSuccessListener((id, message, data) -> {
                    new CountDownButtonHelper(this, getCodeTv).start();
                    ToastUtils.showLongToast(getString(R.string.common_sms_is_send));
                })
                .setFailListener((status, message) -> {
                    ToastUtils.showShortToast(message);
                    getCodeTv.setClickable(true);
                    getCodeTv.setText(getString(R.string.common_get_verify_code));
                })
                .get();
    }

    private void submitRegister() {
        // The dialog's cancel action reads the registerRequest field when it runs, so it sees the
        // object created just below even on the first submit.
        showLoadingDialog("注册中...", () -> RequestCanceller.cancel(registerRequest));
        if (registerRequest == null) {
            registerRequest = new ApiRequest();
        }
        registerRequest.setUrl("register")
                .addParam("mobile", mobileEdt.getText().toString())
                .addParam("password", EncryptUtil.encrypt(pwdEdt.getText().toString()))
                .addParam("code", verifyCodeEdt.getText().toString())
                .setSuccessListener((id, message, data) -> {
                    // On success the user is told to log in and this screen finishes. On failure
                    // the server message is shown and the form stays filled in.
                    ToastUtils.showLongToast("注册成功，请登录");
                    dismissLoadingDialog();
                    finish();
                })
                .setFailListener((status, message) -> {
                    ToastUtils.showShortToast(message);
                    dismissLoadingDialog();
                })
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever requests are still in flight when the screen goes away.
        RequestCanceller.cancel(sendCodeRequest);
        RequestCanceller.cancel(registerRequest);
    }
}

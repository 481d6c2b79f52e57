/*
 * Login screen where a mobile number is entered together with either a password or an SMS
 * verification code, both typed into one shared input field. Text-change subscriptions copy the
 * inputs into mobile and passwordOrCode. The two tab clicks flip pwdLoginSelected and reconfigure
 * that field. Throttled clicks on the get-code and login buttons pass through validation
 * observables before ApiRequest calls are sent. A successful response is parsed into LoginUserVo,
 * stored in UserSession and SpHelper, announced on EventBus, and can forward to routePath.
 * securityCheckEnabled is reset in onResume and cleared by every deliberate exit, so onPause warns
 * only when something else covers the screen.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.account.R;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.HomeKeyWatcher;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.RegexUtils;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.log.CountDownButtonHelper;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.model.LoginUserVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

@Route(path = "/account/LoginActivity")
public class LoginActivity extends BaseActivity {

    /**
     * Destination path to open after a successful login; when null, handleLoginResult just
     * finishes.
     */
    @Autowired(name = "AROUTER_PATH")
    String routePath;
    /**
     * Extras copied onto the postcard for routePath; only some value types are forwarded.
     */
    @Autowired(name = "AROUTER_BUNDLE")
    Bundle routeBundle;

    private LinearLayout pwdIndicatorLayout;
    private LinearLayout codeIndicatorLayout;
    private TextView pwdLoginTv;
    private TextView codeLoginTv;
    private RoundTextView pwdLoginView;
    private RoundTextView codeLoginView;
    private EditText mobileEdt;
    private ImageView clearIv;
    private EditText pwdEdt;
    private ImageView pwdShowIv;
    private RoundTextView getCodeTv;
    private TextView loginTv;

    /**
     * Both fields are written only by the text-change subscribers. passwordOrCode means a password
     * or an SMS code depending on pwdLoginSelected, because both modes use pwdEdt.
     */
    private String mobile;
    private String passwordOrCode;

    private ApiRequest loginRequest;
    private ApiRequest phoneLoginRequest;
    private ApiRequest codeRequest;

    /**
     * Starts in password mode; validateLogin and the login click both branch on this flag.
     */
    private boolean pwdLoginSelected = true;
    //是否判断应用安全的标识(主要判断用户是否要退出应用到后台，而不是跳转即将跳转的页面)
    private boolean securityCheckEnabled = true;

    /**
     * Registered in onResume and unregistered in onPause, so it listens only while the screen is
     * in the foreground.
     */
    private HomeKeyWatcher homeKeyReceiver;  //Home键监听器
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_login);
        // bindListeners and the Rx subscriptions dereference the view fields, so initViews must
        // run first. initHomeListener must run before onResume calls register.
        initViews();
        bindListeners();
        initHomeListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows the keyboard on the mobile field 200 ms later, after onStart has returned. The
        // caret is moved to the end so typing appends to any prefilled number.
        new Handler().postDelayed(() -> KeyboardUtils.showKeyboard(mContext, mobileEdt), 200);
        Editable etext = mobileEdt.getText();
        Selection.setSelection(etext, etext.length());
    }

    private void initViews() {
        pwdIndicatorLayout = (LinearLayout) findViewById(R.id.pwd_indicator_layout);
        codeIndicatorLayout = (LinearLayout) findViewById(R.id.code_indicator_layout);
        pwdLoginTv = (TextView) findViewById(R.id.pwd_login_tv);
        codeLoginTv = (TextView) findViewById(R.id.code_login_tv);
        pwdLoginView = (RoundTextView) findViewById(R.id.pwd_login_view);
        codeLoginView = (RoundTextView) findViewById(R.id.code_login_view);
        mobileEdt = (EditText) findViewById(R.id.mobile_edt);
        clearIv = (ImageView) findViewById(R.id.clear_iv);
        pwdEdt = (EditText) findViewById(R.id.pwd_edt);
        pwdShowIv = (ImageView) findViewById(R.id.pwd_show_iv);
        getCodeTv = (RoundTextView) findViewById(R.id.get_code_tv);
        loginTv = (TextView) findViewById(R.id.login_tv);

        // The tag holds a Boolean, true when the password is visible. Both the show/hide toggle
        // and the password tab unbox it, so it must be set before either click can happen.
        pwdShowIv.setTag(false);

        // Prefills the last saved mobile number. The textChanges subscriber registered later still
        // picks it up, because RxBinding emits the current text on subscribe.
        if (!TextUtils.isEmpty(UserSession.getMobile())) {
            mobileEdt.setText(UserSession.getMobile());
            clearIv.setVisibility(View.VISIBLE);
            Editable etext = mobileEdt.getText();
            Selection.setSelection(etext, etext.length());
        }
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // Closing is a deliberate exit, so the flag is cleared first to stop onPause from showing
        // the overlay warning.
        findViewById(R.id.close_iv).setOnClickListener(v -> {
            securityCheckEnabled = false;
            finish();
        });

        RxTextView.textChanges(mobileEdt)
                .map(CharSequence::toString)
                .subscribe(s -> {
                    mobile = s;
                    // Keeps the clear icon in step with the text; clearing the field hides it
                    // again through this subscriber.
                    clearIv.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);

                });

        clearIv.setOnClickListener(v -> mobileEdt.setText(""));

        RxTextView.textChanges(pwdEdt)
                .map(CharSequence::toString)
                .subscribe(s -> passwordOrCode = s);

        // Switching to password mode empties the field, so a typed code is never sent as a
        // password. It then reapplies the input type from the visibility tag kept while in code
        // mode.
        pwdIndicatorLayout.setOnClickListener(v -> {
            pwdLoginSelected = true;
            pwdLoginView.setVisibility(View.VISIBLE);
            codeLoginView.setVisibility(View.GONE);
            pwdLoginTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
            codeLoginTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
            pwdLoginTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            codeLoginTv.setTypeface(Typeface.DEFAULT);
            pwdShowIv.setVisibility(View.VISIBLE);
            getCodeTv.setVisibility(View.GONE);
            pwdEdt.setText("");
            pwdEdt.setHint(getString(R.string.account_input_pwd_please));
            if ((boolean) pwdShowIv.getTag()) {
                //显示密码
                pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                //隐藏密码
                pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        // Code mode forces numeric input and hides the visibility toggle. The tag is left
        // unchanged, so returning to password mode restores the earlier show/hide choice.
        codeIndicatorLayout.setOnClickListener(v -> {
            pwdLoginSelected = false;
            pwdLoginView.setVisibility(View.GONE);
            codeLoginView.setVisibility(View.VISIBLE);
            pwdLoginTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_secondary));
            codeLoginTv.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
            pwdLoginTv.setTypeface(Typeface.DEFAULT);
            codeLoginTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            pwdShowIv.setVisibility(View.GONE);
            getCodeTv.setVisibility(View.VISIBLE);
            pwdEdt.setText("");
            pwdEdt.setHint(getString(R.string.common_input_verify_code_please));
            pwdEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
        });

        pwdShowIv.setOnClickListener(v -> {
            // Flips between hidden and visible. Changing the input type can move the caret, so it
            // is put back at the end before the new state is stored in the tag.
            Boolean isShow = (Boolean) pwdShowIv.getTag();
            if (isShow) {
                //隐藏密码
                pwdShowIv.setImageResource(R.drawable.account_pwd_hide);
                pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                //显示密码
                pwdShowIv.setImageResource(R.drawable.account_pwd_show);
                pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            Editable etext = pwdEdt.getText();
            Selection.setSelection(etext, etext.length());
            pwdShowIv.setTag(!isShow);
        });

        // throttleFirst drops extra taps within 1 second. validateMobile returns an empty source
        // on bad input, so nothing reaches sendVerifyCode and the click stream stays subscribed.
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> validateMobile())
                .subscribe(result -> sendVerifyCode());

        // Same pattern as the code button. Two taps 0.5 s apart produce one validation and at most
        // one request, and the branch picks the endpoint from the current mode.
        RxView.clicks(loginTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> validateLogin())
                .subscribe(result -> {
                    if (pwdLoginSelected) {
                        loginByPassword();
                    } else {
                        loginByPhoneCode();
                    }
                });

        // Both the register and forgot-password navigations clear the flag first, so leaving for
        // them does not trigger the warning.
        RxViewUtils.throttledClicks(findViewById(R.id.register_tv), v -> {
            securityCheckEnabled = false;
            ARouter.getInstance().build("/account/RegisterActivity").navigation();

        });

        RxViewUtils.throttledClicks(findViewById(R.id.forget_pwd_tv), v -> {
            securityCheckEnabled = false;
            ARouter.getInstance().build("/account/ForgetPwdActivity").navigation();
        });
    }

    /**
     * Rejects an empty number or one that fails RegexUtils.isPhoneNumber: it shows a toast,
     * reopens the keyboard and returns Observable.empty(). Completing empty, rather than
     * signalling an error, keeps the outer click subscription alive.
     */
    private ObservableSource<Boolean> validateMobile() {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showLongToast(getString(R.string.common_input_mobile_number_please));
            KeyboardUtils.showKeyboard(mContext, mobileEdt);
            return Observable.empty();
        } else if (!RegexUtils.isPhoneNumber(mobile)) {
            ToastUtils.showLongToast(getString(R.string.common_input_correct_mobile_number_please));
            KeyboardUtils.showKeyboard(mContext, mobileEdt);
            return Observable.empty();
        }
        return Observable.just(true);
    }

    /**
     * Checks only that each input is non-empty, not the phone format. The toast and the field that
     * gets focus depend on the mode. For example, code mode with an empty field shows the
     * verify-code hint message.
     */
    private ObservableSource<Boolean> validateLogin() {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showLongToast(getString(R.string.common_input_mobile_number_please));
            KeyboardUtils.showKeyboard(mContext, mobileEdt);
            return Observable.empty();
        }
        if (pwdLoginSelected) {
            if (TextUtils.isEmpty(passwordOrCode)) {
                ToastUtils.showLongToast(getString(R.string.account_input_pwd_please));
                KeyboardUtils.showKeyboard(mContext, pwdEdt);
                return Observable.empty();
            }
        } else {
            if (TextUtils.isEmpty(passwordOrCode)) {
                ToastUtils.showLongToast(getString(R.string.common_input_verify_code_please));
                KeyboardUtils.showKeyboard(mContext, pwdEdt);
                return Observable.empty();
            }
        }
        return Observable.just(true);
    }

    private void sendVerifyCode() {
        // The button is disabled and relabeled while the request runs. Success hands it to
        // CountDownButtonHelper, and failure restores its clickability and label.
        getCodeTv.setClickable(false);
        getCodeTv.setText("获取中...");
        // Created lazily and reused on later taps; onDestroy cancels whichever instance exists.
        if (null == codeRequest) {
            codeRequest = new ApiRequest();
        }
        codeRequest.setUrl("util/phonecode")
                .addParam("mobile", mobile)
                .setSuccessListener((code, msg, data) -> {
                    new CountDownButtonHelper(LoginActivity.this, getCodeTv).start();
                    ToastUtils.showLongToast(getString(R.string.common_sms_is_send));
                })
                .setFailListener((code, msg) -> {
                    ToastUtils.showShortToast(msg);
                    getCodeTv.setClickable(true);
                    getCodeTv.setText(getString(R.string.common_get_verify_code));
                })
                .get();
    }

    private void loginByPassword() {
        // The cancel lambda reads loginRequest when the dialog is cancelled, so it sees the
        // instance created just below even on the first call.
        showLoadingDialog("登录中...", () -> RequestCanceller.cancel(loginRequest));
        if (null == loginRequest) {
            loginRequest = new ApiRequest();
        }
        loginRequest.setUrl("login")
                .addParam("username", mobile)
                .addParam("password", EncryptUtil.encrypt(passwordOrCode))
                .addParam("orgid", "")
                .setSuccessListener((code, msg, data) -> {
                    // handleLoginResult parses the msg argument as the user JSON.
                    handleLoginResult(msg);
                })
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    private void loginByPhoneCode() {
        // Same flow as loginByPassword, but the code is sent unencrypted to the phonecodelogin
        // endpoint.
        showLoadingDialog("登录中...", () -> RequestCanceller.cancel(phoneLoginRequest));
        if (null == phoneLoginRequest) {
            phoneLoginRequest = new ApiRequest();
        }
        phoneLoginRequest.setUrl("phonecodelogin")
                .addParam("mobile", mobile)
                .addParam("code", passwordOrCode)
                .addParam("orgid", "")
                .setSuccessListener((code, msg, data) -> {
                    handleLoginResult(msg);
                })
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    private void handleLoginResult(String userStr) {
        // A null parse result shows the failure toast and keeps the screen open. A non-null user
        // is stored in UserSession, its token and sn go to SpHelper, and LoginSuccessEvent is
        // posted.
        LoginUserVo user = JSON.parseObject(userStr, LoginUserVo.class);
        if (null != user) {
            UserSession.saveLoginUser(user);
            //把token存入sp
            SpHelper.getInstance().putString("token", user.token);
            SpHelper.getInstance().putString("sn", user.sn);

            UserSession.setLoggedIn(true);
            UserSession.setMobile(user.mobile);
            ToastUtils.showLongToast(getString(R.string.account_login_success));
            EventBus.getDefault().post(new Event("LoginSuccessEvent"));

            // Cleared before navigating or finishing, so the pause this causes does not show the
            // warning.
            securityCheckEnabled = false;
            //判断是否需要登录后跳转
            if (null != routePath) {
                Postcard postcard = ARouter.getInstance().build(routePath);
                // Copies String, Integer, Boolean, Double, Bundle and Parcelable values; other
                // types, such as Long, are silently skipped. Bundle is tested before Parcelable
                // because Bundle is itself Parcelable. For example, {"id": 5, "from": "home"}
                // becomes withInt("id", 5) and withString("from", "home").
                if (null != routeBundle && routeBundle.size() > 0) {
                    for (String key : routeBundle.keySet()) {
                        Object obj = routeBundle.get(key);
                        if (obj instanceof String) {
                            postcard.withString(key, (String) obj);
                        } else if (obj instanceof Integer) {
                            postcard.withInt(key, (int) obj);
                        } else if (obj instanceof Boolean) {
                            postcard.withBoolean(key, (boolean) obj);
                        } else if (obj instanceof Double) {
                            postcard.withDouble(key, (double) obj);
                        } else if (obj instanceof Bundle) {
                            postcard.withBundle(key, (Bundle) obj);
                        } else if (obj instanceof Parcelable) {
                            postcard.withParcelable(key, (Parcelable) obj);
                        }
                    }
                }
                // The provider from IAppService is passed as ARouter's navigation callback for the
                // forwarded route.
                IAppService appService = ARouter.getInstance().navigation(IAppService.class);
                postcard.navigation(mContext, appService.getProvider());
            }
            // Finishes whether or not it forwarded, so the login screen leaves the back stack
            // after success.
            finish();
        } else {
            ToastUtils.showShortToast(getString(R.string.account_login_failed));
        }
    }

    /**
     * 初始化Home键监听事件
     */
    private void initHomeListener() {
        // Home and recents presses are treated as deliberate exits and clear the flag, so they do
        // not trigger the warning.
        homeKeyReceiver = new HomeKeyWatcher(mContext);
        homeKeyReceiver.setOnHomePressedListener(new HomeKeyWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                LogUtils.debug("TAG", "Home键短按");
                securityCheckEnabled = false;
            }

            @Override
            public void onRecentAppsPressed() {
                LogUtils.debug("TAG", "Home键长按");
                securityCheckEnabled = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-armed on every resume, so a flag cleared for an earlier navigation does not suppress
        // a later warning.
        securityCheckEnabled = true;
        homeKeyReceiver.register();
    }

    @Override
    protected void onPause() {
        // Reaching here with the flag still true means no close, navigation, key press or login
        // cleared it. The toast then warns that the login screen has been covered.
        if (securityCheckEnabled) {
            ToastUtils.showShortToast("您的登录界面被覆盖，请确认登录环境是否安全");
        }
        super.onPause();
        homeKeyReceiver.unregister();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key presses clear the flag, so leaving that way does not warn.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            securityCheckEnabled = false;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            securityCheckEnabled = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any of the three requests still pending. A field can still be null if that
        // request was never made in this instance.
        RequestCanceller.cancel(loginRequest);
        RequestCanceller.cancel(phoneLoginRequest);
        RequestCanceller.cancel(codeRequest);
    }
}

/*
 * Walks the signed-in user through a three-step mobile change: choose a verification method, prove
 * identity with an SMS code or an ID number, then enter a new number and confirm it with a fresh
 * SMS code. A step changes only when a progress-bar slide animation ends. The caller sets
 * direction, slideFrom and slideTo, and onAnimationEnd then changes currentStep and calls the
 * matching enter or reset method. Steps two and three share the same mobile field, code field and
 * get-code button, so each step change rewrites their text, hints, filters and focusability. A
 * successful change clears the session, posts a logout event and opens the login screen.
 */
package com.dallavan.account.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.RegexUtils;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.CountDownButtonHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改手机
 */
@Route(path = "/account/ModifyMobileActivity")
public class ModifyMobileActivity extends BaseActivity {
    /**
     * Made visible and slid right by slideDistance when leaving step one, then slid back to 0 when
     * returning to it; resetToStepOne hides it again.
     */
    private ImageView processImage;// 第一个步骤进度条
    private ImageView processImageTwo;// 第二个步骤进度条
    private RoundTextView stepOneView;// 第一步：选择验证方式
    private RoundTextView stepTwoView;// 第二步：验证身份
    private RoundTextView stepThreeView;// 第三步：输入新手机号
    private TextView stepOneLabel;// 第一步标签
    private TextView stepTwoLabel;// 第二步标签
    private TextView stepThreeLabel;// 第三步标签
    private RoundTextView stepOneRightView;// 第一步的 右边view
    private RoundTextView stepTwoLeftView;// 第二步的 左边view
    private RoundTextView stepTwoRightView;// 第二步的 右边view
    private RoundTextView stepThreeLeftView;// 第三步的 左边view
    private RoundTextView stepThreeRightView;// 第三步的 右边view
    private LinearLayout stepLayoutOne;// 第一步布局
    private RoundTextView verifyByCodeView;// 通过验证码方式
    private RoundTextView verifyByCertificationView;// 通过证件号码方式
    private LinearLayout stepLayoutTwo;// 第二步布局
    private TextView verifyNameView;// 验证码/证件号码
    private EditText mobileEdit;// 手机号
    private EditText verifyCodeEdit;// 验证码/证件号码
    private RoundTextView getCodeView;// 获取验证码
    private TextView nextView;// 下一步
    /**
     * Each request is created on first use and reused after that. All four are cancelled in
     * onDestroy, and the three that show a loading dialog are also cancelled when that dialog is
     * cancelled.
     */
    private ApiRequest phoneCodeRequest;
    private ApiRequest verifyMobileRequest;
    private ApiRequest checkCardRequest;
    private ApiRequest modifyMobileRequest;

    /**
     * Bound to getCodeView in initViews. It is started after an SMS is sent and cancelled on every
     * step change except entering step two.
     */
    private CountDownButtonHelper codeCountdown;

    /**
     * Start and end X offsets in pixels for the next slide: forward slides go 0 → slideDistance
     * and backward slides go slideDistance → 0.
     */
    private float slideFrom = 0f;// 步骤条开始位置
    private int slideTo = 0;// 步骤条结束位置
    /**
     * Pixel size of the dp_86 dimension, read once in onCreate before any slide can copy it into
     * slideFrom or slideTo.
     */
    private int slideDistance;// 步骤条每一步移动的距离
    /**
     * Set before each slide starts and read when it ends, to decide whether currentStep goes up or
     * down.
     */
    private StepDirection direction;// 步骤条移动的方向

    /**
     * Ranges from 1 to 3 and changes only in onAnimationEnd; click handlers never change it
     * directly.
     */
    private int currentStep = 1;// 当前的步骤
    /**
     * Chosen on step one and kept through steps two and three; goNext, validateInput and
     * updateVerifyUi all branch on it.
     */
    private int verifyType = 1;// 验证类型：1-验证码方式（默认），2-证件号码方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_modify_mobile);
        slideDistance = ResourceUtils.getDimensionPixels(R.dimen.dp_86);
        initViews();
        bindListeners();
    }

    private void initViews() {
        initToolbar("修改手机");
        processImage = findViewById(R.id.process_iv);
        processImageTwo = findViewById(R.id.process_iv_02);

        stepOneView = findViewById(R.id.tv_step_one);
        stepTwoView = findViewById(R.id.tv_step_two);
        stepThreeView = findViewById(R.id.tv_step_three);
        stepOneLabel = findViewById(R.id.tv_step_one_label);
        stepTwoLabel = findViewById(R.id.tv_step_two_label);
        stepThreeLabel = findViewById(R.id.tv_step_three_label);
        stepOneRightView = findViewById(R.id.step_one_right_view);
        stepTwoLeftView = findViewById(R.id.step_two_left_view);
        stepTwoRightView = findViewById(R.id.step_two_right_view);
        stepThreeLeftView = findViewById(R.id.step_three_left_view);
        stepThreeRightView = findViewById(R.id.step_three_right_view);

        stepLayoutOne = findViewById(R.id.step_layout_01);
        verifyByCodeView = findViewById(R.id.verify_by_code_rtv);
        verifyByCertificationView = findViewById(R.id.verify_by_certification_rtv);

        stepLayoutTwo = findViewById(R.id.step_layout_02);
        verifyNameView = findViewById(R.id.verify_name_tv);
        mobileEdit = findViewById(R.id.mobile_edt);
        verifyCodeEdit = findViewById(R.id.verify_code_edt);
        getCodeView = findViewById(R.id.get_code_tv);
        nextView = findViewById(R.id.next_tv);
        // Created only after getCodeView is found, because the helper is handed that view.
        codeCountdown = new CountDownButtonHelper(this, getCodeView);
    }

    /**
     * Forward slide of the first bar; when it ends, the screen moves to step two. The bar is made
     * visible first because resetToStepOne hides it.
     */
    private void showStepOne() {
        slideFrom = 0f;
        slideTo = slideDistance;
        processImage.setVisibility(View.VISIBLE);
        slideStep(processImage);
    }

    /**
     * Forward slide of the second bar, started only by a successful identity check; when it ends,
     * the screen moves to step three.
     */
    private void showStepTwo() {
        slideFrom = 0f;
        slideTo = slideDistance;
        processImageTwo.setVisibility(View.VISIBLE);
        slideStep(processImageTwo);
    }

    /**
     * Backward slide of the first bar from step two; when it ends, the screen resets to step one.
     */
    private void hideStepOne() {
        slideFrom = slideDistance;
        slideTo = 0;
        slideStep(processImage);
    }

    /**
     * Backward slide of the second bar from step three; when it ends, the screen resets to step
     * two.
     */
    private void hideStepTwo() {
        slideFrom = slideDistance;
        slideTo = 0;
        slideStep(processImageTwo);
    }

    private void bindListeners() {
        // On step one, choosing a method both records it and starts the forward slide;
        // resetToStepOne hides nextView on that step.
        verifyByCodeView.setOnClickListener(v -> {
            verifyType = 1;
            goNext();
        });

        verifyByCertificationView.setOnClickListener(v -> {
            verifyType = 2;
            goNext();
        });

        nextView.setOnClickListener(v -> goNext());

        getCodeView.setOnClickListener(v -> requestVerifyCode());

        // On step one the back arrow closes the screen. On later steps it slides the current bar
        // back and leaves onAnimationEnd to lower currentStep.
        mToolbar.setNavigationOnClickListener(v -> {
            direction = StepDirection.REDUCE_TO_HERE;
            switch (currentStep) {
                case 1:
                    finish();
                    break;
                case 2:
                    hideStepOne();
                    break;
                case 3:
                    hideStepTwo();
                    break;
            }
        });
    }

    /**
     * 进入下一步
     */
    private void goNext() {
        // Direction is stored before validation; if validation fails no slide starts, so the
        // stored value is never read.
        direction = StepDirection.ADD_TO_HERE;
        switch (currentStep) {
            case 1:
                showStepOne();
                break;
            // Step two slides forward only after the server accepts the code or ID number, through
            // the request's success listener calling showStepTwo.
            case 2:
                if (validateInput()) {
                    if (verifyType == 1) {
                        verifyMobileCode();
                    } else {
                        checkIdCard();
                    }
                }
                break;
            // Step three starts no slide; a successful submit ends in onModifySuccess.
            case 3:
                if (validateInput()) {
                    modifyMobile();
                }
                break;
        }
    }

    /**
     * 重置到步骤一
     */
    private void resetToStepOne() {
        // Undoes enterStepTwo: the step-one layout returns, the step-two marker and its connectors
        // turn grey, and the typed code is cleared.
        processImage.setVisibility(View.GONE);
        verifyCodeEdit.setText("");
        stepLayoutOne.setVisibility(View.VISIBLE);
        stepLayoutTwo.setVisibility(View.GONE);
        nextView.setVisibility(View.GONE);
        stepTwoView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        stepTwoLabel.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
        stepOneRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        stepTwoLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        codeCountdown.cancel();
    }

    /**
     * 重置到步骤二
     */
    private void resetToStepTwo() {
        processImageTwo.setVisibility(View.GONE);
        nextView.setText("下一步");
        // Puts back the logged-in user's number, which enterStepThree cleared, and makes the field
        // non-focusable again.
        mobileEdit.setText(UserSession.getLoginUser().mobile);
        mobileEdit.setFocusable(false);
        mobileEdit.setFocusableInTouchMode(false);
        mobileEdit.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
        verifyCodeEdit.setText("");
        stepThreeView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        stepThreeLabel.setTextColor(ContextCompat.getColor(mContext, R.color.text_tips));
        stepTwoRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        stepThreeLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.stroke));
        // currentStep is already 2 here, so this restores the step-two labels, filters and button
        // for the chosen verifyType.
        updateVerifyUi();
        codeCountdown.cancel();
    }

    /**
     * 进入步骤二
     */
    private void enterStepTwo() {
        // Step two verifies the current account, so the field is filled with the logged-in user's
        // mobile.
        mobileEdit.setText(UserSession.getLoginUser().mobile);
        stepLayoutOne.setVisibility(View.GONE);
        stepLayoutTwo.setVisibility(View.VISIBLE);
        nextView.setVisibility(View.VISIBLE);
        stepTwoView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepTwoLabel.setTextColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepOneRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepTwoLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        // Runs after currentStep has become 2, so the label, hint, length filter and get-code
        // button follow verifyType.
        updateVerifyUi();
    }

    /**
     * 进入步骤三
     */
    private void enterStepThree() {
        // The same fields now collect the new number and its SMS code: the mobile field is
        // cleared, made editable and focused, and the code field is cleared.
        nextView.setText("确定");
        mobileEdit.setText("");
        mobileEdit.setFocusable(true);
        mobileEdit.setFocusableInTouchMode(true);
        mobileEdit.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));
        mobileEdit.requestFocus();
        verifyCodeEdit.setText("");
        stepThreeView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepThreeLabel.setTextColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepTwoRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        stepThreeLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(mContext, R.color.deep_orange));
        // Because currentStep is 3, this switches back to code mode even if the ID-number method
        // was used on step two.
        updateVerifyUi();
        // Stops the countdown started by an SMS request on step two.
        codeCountdown.cancel();
    }

    /**
     * 执行步骤条移动动画
     *
     * @param view 步骤条视图
     */
    private void slideStep(ImageView view) {
        // Moves the bar horizontally from slideFrom to slideTo pixels over 600 ms; fillAfter keeps
        // it at the end position instead of returning it.
        TranslateAnimation animation = new TranslateAnimation(slideFrom, slideTo, 0, 0);
        animation.setDuration(600);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The step changes only here, after the bar has finished moving. For example, at
                // step 2 with ADD_TO_HERE, currentStep becomes 3 and enterStepThree runs.
                if (direction == StepDirection.ADD_TO_HERE) {// 步骤增加
                    currentStep += 1;
                    switch (currentStep) {
                        case 2:
                            enterStepTwo();
                            break;
                        case 3:
                            enterStepThree();
                            break;
                    }
                } else if (direction == StepDirection.REDUCE_TO_HERE) {// 步骤减少
                    // Going back from step 3 gives 2 and calls resetToStepTwo; going back from
                    // step 2 gives 1 and calls resetToStepOne.
                    currentStep -= 1;
                    switch (currentStep) {
                        case 1:
                            resetToStepOne();
                            break;
                        case 2:
                            resetToStepTwo();
                            break;
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 更新验证方式ui
     */
    private void updateVerifyUi() {
        if (currentStep == 2) {
            // Code mode allows up to 8 characters with a numeric keyboard and shows the get-code
            // button. ID mode allows up to 18 text characters and hides the button.
            if (verifyType == 1) {
                verifyNameView.setText("验证码");
                verifyCodeEdit.setHint("请输入验证码");
                verifyCodeEdit.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(8)
                });
                verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                getCodeView.setVisibility(View.VISIBLE);
            } else {
                verifyNameView.setText("证件号码");
                verifyCodeEdit.setHint("请输入证件号");
                verifyCodeEdit.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(18)
                });
                verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                getCodeView.setVisibility(View.GONE);
            }
        }

        if (currentStep == 3) {
            verifyNameView.setText("验证码");
            verifyCodeEdit.setHint("请输入验证码");
            verifyCodeEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(8)
            });
            getCodeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and focuses the field
     * with the keyboard. The mobile checks apply only on step three, since step two uses the
     * logged-in number.
     */
    private boolean validateInput() {
        if (currentStep == 3 && TextUtils.isEmpty(mobileEdit.getText().toString())) {
            ToastUtils.showLongToast("请输入手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showKeyboard(mContext, mobileEdit);
            return false;
        }

        if (currentStep == 3 && !RegexUtils.isPhoneNumber(mobileEdit.getText().toString().trim())) {
            ToastUtils.showLongToast("请输入正确的手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showKeyboard(mContext, mobileEdit);
            return false;
        }

        // The code/ID field is required in every case; only the message depends on verifyType.
        if (verifyType == 1 && TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
            ToastUtils.showLongToast("请输入验证码");
            verifyCodeEdit.requestFocus();
            KeyboardUtils.showKeyboard(mContext, verifyCodeEdit);
            return false;
        }

        if (verifyType == 2 && TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
            ToastUtils.showLongToast("请输入证件号码");
            verifyCodeEdit.requestFocus();
            KeyboardUtils.showKeyboard(mContext, verifyCodeEdit);
            return false;
        }

        return true;
    }

    /**
     * 请求获取验证码
     */
    private void requestVerifyCode() {
        // On step three the SMS goes to the new number, so that number must be present and pass
        // RegexUtils.isPhoneNumber first. On step two the field already holds the logged-in
        // number.
        if (currentStep == 3 && TextUtils.isEmpty(mobileEdit.getText().toString())) {
            ToastUtils.showLongToast("请输入手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showKeyboard(mContext, mobileEdit);
            return;
        }

        if (currentStep == 3 && !RegexUtils.isPhoneNumber(mobileEdit.getText().toString().trim())) {
            ToastUtils.showLongToast("请输入正确的手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showKeyboard(mContext, mobileEdit);
            return;
        }

        // The button is disabled while the request runs. A failure re-enables it with its original
        // text; a success starts the countdown instead.
        getCodeView.setClickable(false);
        getCodeView.setText("获取中...");

        if (phoneCodeRequest == null) {
            phoneCodeRequest = new ApiRequest();
        }
        phoneCodeRequest.setUrl("util/phonecode")
                .addParam("mobile", mobileEdit.getText().toString())
                .setSuccessListener((code, msg, data) -> {
                    codeCountdown.start();
                    ToastUtils.showLongToast(getString(R.string.common_sms_is_send));
                })
                .setFailListener((code, msg) -> {
                    ToastUtils.showShortToast(msg);
                    getCodeView.setClickable(true);
                    getCodeView.setText(getString(R.string.common_get_verify_code));
                })
                .get();
    }

    /**
     * 请求验证验证码
     */
    private void verifyMobileCode() {
        // Cancelling the loading dialog cancels this request, and the finish listener closes the
        // dialog.
        showLoadingDialog(() -> RequestCanceller.cancel(verifyMobileRequest));
        if (verifyMobileRequest == null) {
            verifyMobileRequest = new ApiRequest();
        }
        // Checks the SMS code for the current number; success slides the second bar, which leads
        // to step three.
        verifyMobileRequest.setUrl("auth/ainfo/verify/mobile")
                .addParam("mobile", mobileEdit.getText().toString())
                .addParam("code", verifyCodeEdit.getText().toString())
                .setSuccessListener((code, msg, data) -> showStepTwo())
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    /**
     * 请求验证身份证
     */
    private void checkIdCard() {
        showLoadingDialog(() -> RequestCanceller.cancel(checkCardRequest));
        if (checkCardRequest == null) {
            checkCardRequest = new ApiRequest();
        }
        // Same flow as verifyMobileCode, but it sends the ID number as idcard together with the
        // current mobile.
        checkCardRequest.setUrl("findpsw/checkcard")
                .addParam("mobile", mobileEdit.getText().toString())
                .addParam("idcard", verifyCodeEdit.getText().toString())
                .setSuccessListener((code, msg, data) -> showStepTwo())
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    /**
     * 请求修改手机号
     */
    private void modifyMobile() {
        showLoadingDialog(() -> RequestCanceller.cancel(modifyMobileRequest));
        if (modifyMobileRequest == null) {
            modifyMobileRequest = new ApiRequest();
        }
        // Sends the new number together with the SMS code sent to it.
        modifyMobileRequest.setUrl("auth/ainfo/modify/mobile")
                .addParam("mobile", mobileEdit.getText().toString())
                .addParam("code", verifyCodeEdit.getText().toString())
                .setSuccessListener((code, msg, data) -> onModifySuccess())
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    private void onModifySuccess() {
        // Asks other screens to close, clears the session and then posts the logout event, all
        // before opening the login screen and finishing this one.
        EventBus.getDefault().post(new Event("CloseAllActivityEvent", false));
        UserSession.clear();
        EventBus.getDefault().post(new Event("LogoutEvent"));

        ToastUtils.showLongToast("手机号更改成功，请重新登录");
        ARouter.getInstance()
                .build("/account/LoginActivity")
                .navigation();
        finish();
    }

    /**
     * 前进、后退
     */
    public enum StepDirection {
        /**
         * Set by goNext; when the slide ends, onAnimationEnd increments currentStep.
         */
        ADD_TO_HERE,// 前进至本页
        /**
         * Set by the toolbar back handler; when the slide ends, onAnimationEnd decrements
         * currentStep.
         */
        REDUCE_TO_HERE,// 后退至本页
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request this screen may have started.
        RequestCanceller.cancel(phoneCodeRequest);
        RequestCanceller.cancel(verifyMobileRequest);
        RequestCanceller.cancel(checkCardRequest);
        RequestCanceller.cancel(modifyMobileRequest);
    }
}

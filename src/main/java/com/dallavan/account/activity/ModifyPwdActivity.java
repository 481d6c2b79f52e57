/*
 * Lets the user change the account password by entering the old password, a new one and a
 * confirmation. RxBinding subscriptions copy each field's text into a String field. The submit
 * button is wired through RxViewUtils.throttledClicks and checks those strings, then sends both
 * passwords through EncryptUtil.encrypt to the server. Each eye icon keeps its show/hide state in
 * its view tag and switches the input type of the matching field. On success the screen closes;
 * the request is cancelled if the loading dialog is cancelled or the screen is destroyed.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.account.R;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.RxViewUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

/**
 * 修改密码
 */
@Route(path = "/account/ModifyPwdActivity")
public class ModifyPwdActivity extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private ImageView oldPwdShowIcon;
    private ImageView newPwdShowIcon;
    private ImageView confirmPwdShowIcon;
    private TextView submitView;

    /**
     * Latest text of each field, updated on every change by the subscriptions in bindListeners;
     * validateAndSubmit reads these strings, not the views.
     */
    private String oldPwd;
    private String newPwd;
    private String confirmPwd;

    /**
     * Created on the first submit and reused after that; cancelled from the loading dialog and in
     * onDestroy.
     */
    private ApiRequest changePwdRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_modify_pwd);
        initViews();
        bindListeners();
    }

    private void initViews() {
        initToolbar(getString(R.string.account_modify_pwd));
        oldPwdEdit = findViewById(R.id.old_pwd_edt);
        newPwdEdit = findViewById(R.id.new_pwd_edt);
        confirmPwdEdit = findViewById(R.id.confirm_pwd_edt);
        oldPwdShowIcon = findViewById(R.id.old_pwd_show_iv);
        newPwdShowIcon = findViewById(R.id.new_pwd_show_iv);
        confirmPwdShowIcon = findViewById(R.id.confirm_pwd_show_iv);
        submitView = findViewById(R.id.submit_tv);

        // 初始化，密码隐藏状态：false
        oldPwdShowIcon.setTag(false);
        newPwdShowIcon.setTag(false);
        confirmPwdShowIcon.setTag(false);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // textChanges also emits the current text when subscribed, so each String field holds a
        // value from the start.
        RxTextView.textChanges(oldPwdEdit)
                .map(CharSequence::toString)
                .subscribe(s -> {
                    oldPwd = s;
                });

        RxTextView.textChanges(newPwdEdit)
                .map(CharSequence::toString)
                .subscribe(s -> {
                    newPwd = s;
                });

        RxTextView.textChanges(confirmPwdEdit)
                .map(CharSequence::toString)
                .subscribe(s -> {
                    confirmPwd = s;
                });

        // A true tag means the password is visible: a click hides it if visible and shows it
        // otherwise, then flips the tag. Tags start as false in initViews, so the cast never sees
        // null.
        oldPwdShowIcon.setOnClickListener(v -> {
            Boolean tag = (Boolean) oldPwdShowIcon.getTag();
            if (tag) {
                oldPwdShowIcon.setImageResource(R.drawable.account_pwd_hide);
                oldPwdEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                oldPwdShowIcon.setImageResource(R.drawable.account_pwd_show);
                oldPwdEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            Editable etable = oldPwdEdit.getText();
            Selection.setSelection(etable, etable.length());
            oldPwdShowIcon.setTag(!tag);
        });

        newPwdShowIcon.setOnClickListener(v -> {
            Boolean tag = (Boolean) newPwdShowIcon.getTag();
            if (tag) {
                newPwdShowIcon.setImageResource(R.drawable.account_pwd_hide);
                newPwdEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                newPwdShowIcon.setImageResource(R.drawable.account_pwd_show);
                newPwdEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            Editable etable = newPwdEdit.getText();
            Selection.setSelection(etable, etable.length());
            newPwdShowIcon.setTag(!tag);
        });

        confirmPwdShowIcon.setOnClickListener(v -> {
            Boolean tag = (Boolean) confirmPwdShowIcon.getTag();
            if (tag) {
                confirmPwdShowIcon.setImageResource(R.drawable.account_pwd_hide);
                confirmPwdEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                confirmPwdShowIcon.setImageResource(R.drawable.account_pwd_show);
                confirmPwdEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            Editable etable = confirmPwdEdit.getText();
            Selection.setSelection(etable, etable.length());
            confirmPwdShowIcon.setTag(!tag);
        });

        RxViewUtils.throttledClicks(submitView, o -> validateAndSubmit());
    }

    private void validateAndSubmit() {
        // Checks stop at the first failure, which shows a toast and raises the keyboard on the
        // field to fix. Emptiness is checked first, so the later checks can call methods on the
        // strings.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showLongToast("请输入原密码");
            KeyboardUtils.showKeyboard(mContext, oldPwdEdit);
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showLongToast("请输入新密码");
            KeyboardUtils.showKeyboard(mContext, newPwdEdit);
            return;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showLongToast("请输入确认密码");
            KeyboardUtils.showKeyboard(mContext, confirmPwdEdit);
            return;
        }

        // The new password must be 6 to 20 characters long: 'abc12' (5 characters) and any
        // 21-character value are rejected.
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            ToastUtils.showLongToast("新密码不符合规则，请重新输入");
            KeyboardUtils.showKeyboard(mContext, newPwdEdit);
            return;
        }

        // The comparison is exact, so 'Abc123' and 'abc123' count as different passwords.
        if (oldPwd.equals(newPwd)) {
            ToastUtils.showLongToast("新密码不能与原密码相同，请重新输入");
            KeyboardUtils.showKeyboard(mContext, newPwdEdit);
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.showLongToast("确认密码和新密码不一致，请重新输入");
            KeyboardUtils.showKeyboard(mContext, confirmPwdEdit);
            return;
        }

      /*
        规则为6-20位 数字字母均可作为有效密码
         */
        String regex = "[0-9A-Za-z]*";
        // Only ASCII letters and digits are allowed, so 'abc_123' passes the length check but
        // fails here. The * would also match an empty string, but empty input was already rejected
        // above.
        if (!newPwd.matches(regex)) {
            ToastUtils.showShortToast(getString(R.string.account_pwd_is_not_legal));
            KeyboardUtils.showKeyboard(mContext, newPwdEdit);
            return;
        }

        requestChangePwd();
    }

    private void requestChangePwd() {
        showLoadingDialog(() -> RequestCanceller.cancel(changePwdRequest));
        if (changePwdRequest == null) {
            changePwdRequest = new ApiRequest();
        }
        // Both passwords are encrypted with EncryptUtil before being sent as oldpwd and newpwd; on
        // success the screen shows a toast and closes.
        changePwdRequest.setUrl("auth/ainfo/modifyPasswordByOldPasswordReq")
                .addParam("oldpwd", EncryptUtil.encrypt(oldPwd))
                .addParam("newpwd", EncryptUtil.encrypt(newPwd))
                .setSuccessListener((code, msg, data) -> {
                    ToastUtils.showLongToast("修改成功");
                    finish();
                })
                .setFailListener((code, msg) -> ToastUtils.showShortToast(msg))
                .setFinishListener(this::dismissLoadingDialog)
                .get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       // Cancels the password request if the screen is destroyed before it finishes.
       RequestCanceller.cancel(changePwdRequest);
    }
}

/*
 * Shows the account settings screen: it fills a text view with the logged-in user's mobile number
 * and registers three click handlers. Two handlers navigate by router path to the password and
 * mobile-number screens, and the third shows a toast.
 */
package com.dallavan.account.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.UserSession;
import com.dallavan.common.log.RxViewUtils;

/**
 * The route path registered here is the string other screens pass to ARouter to open this
 * activity.
 */
@Route(path = "/account/AccountSettingActivity")
public class AccountSettingActivity extends BaseActivity {
    private TextView mobileText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_setting);
        initViews();
        bindClicks();
    }
    private void initViews() {
        initToolbar("账号设置");
        mobileText = (TextView) findViewById(R.id.mobile_tv);
        // Reads the mobile field of whatever UserSession.getLoginUser() returns, so a user must
        // already be logged in when this screen is created.
        mobileText.setText(UserSession.getLoginUser().mobile);
    }
    private void bindClicks() {
        //修改密码
        RxViewUtils.throttledClicks(findViewById(R.id.modify_pwd_layout),
                view -> ARouter.getInstance().build("/account/ModifyPwdActivity").navigation());
        //更改手机号码
        RxViewUtils.throttledClicks(findViewById(R.id.modify_mobile_layout),
                view -> ARouter.getInstance().build("/account/ModifyMobileActivity").navigation());
        //账号申述
        RxViewUtils.throttledClicks(findViewById(R.id.account_apply_layout),
                view -> ToastUtils.showLongToast("正在开发中..."));
    }
}

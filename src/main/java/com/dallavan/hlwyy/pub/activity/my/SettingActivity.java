/*
 * Settings screen with entries for account settings, a reminder toggle, feedback and logout.
 * ButterKnife binds the four views in onCreate before initViews and setupListeners use them. The
 * reminder toggle flips a flag in UserSession and redraws the icon from that flag. Logout asks for
 * confirmation, then calls the logout endpoint; on success it clears the session, posts a
 * LogoutEvent, opens the login screen, and signs out of the Hyphenate IM client when it had a
 * session before. This activity finishes only after that IM step completes. onDestroy cancels the
 * logout request if it is still pending.
 */
package com.dallavan.hlwyy.pub.activity.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.arouter.interceptor.RouteAuthCallback;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.jakewharton.rxbinding2.view.RxView;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

@Route(path = "/app/SettingActivity")
public class SettingActivity extends BaseActivity {

    @BindView(R.id.account_setting_layout)
    LinearLayout mAccountSettingLayout;
    @BindView(R.id.suggest_layout)
    LinearLayout mSuggestLayout;
    @BindView(R.id.exit_tv)
    TextView mExitTv;
    @BindView(R.id.remind_iv)
    ImageView mRemindIv;
    /**
     * Created on first logout and reused after that; kept in a field so onDestroy can cancel it.
     * It stays null if no logout was started.
     */
    private ApiRequest logoutRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_setting);
        // Binding must come before initViews, because the annotated fields are null until
        // ButterKnife assigns them.
        ButterKnife.bind(this);
        initViews();
        setupListeners();
    }

    private void initViews() {
        initToolbar(getString(R.string.app_system_setting));
        // The exit entry appears only for a logged-in user, and logout success hides it again.
        mExitTv.setVisibility(UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);
        updateRemindIcon();
    }

    @SuppressLint("CheckResult")
    private void setupListeners() {
        // throttleFirst drops repeat taps within one second, so one navigation starts per burst.
        // RouteAuthCallback handles an interrupted route by sending the user to login or to info
        // completion.
        RxView.clicks(mAccountSettingLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> ARouter.getInstance()
                        .build("/account/AccountSettingActivity")
                        .navigation(mContext,new RouteAuthCallback()));
        mRemindIv.setOnClickListener(v -> {
            // Writes the negation of the stored value, and the icon is then redrawn from the
            // stored value, so the icon and the setting stay in step.
            UserSession.setRemindEnabled(!UserSession.isRemindEnabled());
            updateRemindIcon();
        });
        RxViewUtils.throttledClicks(mSuggestLayout, unused -> {
            ToastUtils.showLongToast("");
        });
        RxView.clicks(mExitTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> {
                    MessageDialog dialog = new MessageDialog.AlertDialogBuilder(mContext)
                            .setMessage(getString(R.string.app_log_out_confirm))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.common_confirm), (dialog1, which) -> {
                                dialog1.dismiss();
                                logout2();
                            })
                            .setNegativeButton(getString(R.string.common_cancel), (dialog12, which) -> dialog12.dismiss())
                            .create();
                    dialog.show();
                });

    }

    private void updateRemindIcon() {
        if (UserSession.isRemindEnabled()) {
            mRemindIv.setImageResource(R.drawable.app_btn_on);
        } else {
            mRemindIv.setImageResource(R.drawable.app_btn_off);
        }
    }

    private void logout2() {
        // The loading dialog is dismissed on every outcome: the fail listener, success without an
        // IM session, and both IM callbacks.
        showLoadingDialog("正在退出登录...");
        if (logoutRequest == null) {
            logoutRequest = new ApiRequest();
        }
        logoutRequest.setUrl("auth/ainfo/logout")
                .setSuccessListener((msg, data, properties) -> {
                    mExitTv.setVisibility(View.GONE);
                    // The session is cleared before the event is posted and login is opened, so a
                    // subscriber that reads UserSession on receiving LogoutEvent sees the
                    // logged-out state.
                    UserSession.clear();
                    EventBus.getDefault().post(new Event("LogoutEvent"));
                    ARouter.getInstance().build("/account/LoginActivity").navigation();
                    // With an IM session, finishing is deferred to the IM logout callbacks;
                    // without one, the screen closes at once.
                    if (EMClient.getInstance().isLoggedInBefore()) {
                        logoutIm();
                    } else {
                        dismissLoadingDialog();
                        finish();
                    }
                })
                .setFailListener((code, msg) -> {
                    dismissLoadingDialog();
                    ToastUtils.showShortToast(msg);
                })
                .get();
    }

    public void logoutIm() {
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The activity's dialog and finish calls are moved onto the UI thread from the IM
                // callback.
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    finish();
                    Log.d("TAG", "环信账号退出成功");
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // The error path closes the screen just as success does, because the server and
                // local sessions are already cleared by this point.
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    finish();
                    Log.e("TAG", "" + code + "" + message);
                });

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending logout from running its listeners against a destroyed
        // activity.
        RequestCanceller.cancel(logoutRequest);
    }
}

/*
 * Handles forced logout. logout shows a non-cancelable dialog whose single button runs
 * logoutAction, which clears UserSession, posts logout and close-all events on EventBus, then
 * opens the login screen. Subclass instances finish on CloseAllActivityEvent and show the dialog
 * with the event's message on SSOLoginEvent.
 */
package com.dallavan.common.activity.base;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.common.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 只处理login / logout 相关逻辑
 */
public abstract class BaseLogoutActivity extends BaseARouterActivity {

    protected MessageDialog mLogoutDialog;

    public void logout(String message) {
        // Prevents stacking a second dialog when several logout triggers arrive together.
        if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
            return;
        }
        MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("退出", (dialog, which) -> {
            dialog.dismiss();
            logoutAction();
        });
        mLogoutDialog = builder.create();
        mLogoutDialog.show();
    }

    public void logoutAction() {
        UserSession.clear();
        EventBus.getDefault().post(new Event("LogoutEvent"));
        EventBus.getDefault().post(new Event("CloseAllActivityEvent", false));//关闭所有Activity
        ARouter.getInstance().build("/account/LoginActivity").navigation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(Event event) {
        if ("CloseAllActivityEvent".equals(event.name)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSSOLoginEvent(Event event) {
        if ("SSOLoginEvent".equals(event.name)) {
            // Dismissing first makes the guard in logout pass, so the newest message replaces any
            // dialog already shown.
            if (mLogoutDialog != null) {
                mLogoutDialog.dismiss();
            }
            logout((String) event.data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the dialog with its activity so its window does not outlive it.
        if (mLogoutDialog != null) {
            mLogoutDialog.dismiss();
        }
    }
}

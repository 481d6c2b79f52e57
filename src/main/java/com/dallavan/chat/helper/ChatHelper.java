/*
 * Takes a consultation order to its IM chat screen through a chain of callbacks.
 * checkLocalIMUserInfo shows a cancellable loading dialog and uses the IM account cached in
 * UserSession; if there is none, it logs out any earlier IM session and fetches and caches an
 * account from the server. getIMGroupId then asks the server for the order's group and logs in to
 * EMClient when no session exists, and jumpToChat routes to one of two chat activities. Each
 * failure branch dismisses the dialog. setOrderInfoVo must be called first, because getIMGroupId
 * and jumpToChat read the order without a null check.
 */
package com.dallavan.chat.helper;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.chat.model.ChatGroupVo;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.ChatUserVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.LogUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class ChatHelper {

    private BaseLoadingActivity mActivity;

    private OrderInfoVo mOrderInfoVo;

    private ChatUserVo mChatUserVo;
    private ChatGroupVo mChatGroupVo;
    /**
     * Both requests are created once in the constructor and reused on every run.
     */
    private ApiRequest mGetIMUserInfoTask;
    private ApiRequest mGetIMGroupIdTask;


    public ChatHelper(BaseLoadingActivity activity) {
        this.mActivity = activity;
        mGetIMUserInfoTask = new ApiRequest();
        mGetIMGroupIdTask = new ApiRequest();
    }

    public void setOrderInfoVo(OrderInfoVo orderInfoVo) {
        mOrderInfoVo = orderInfoVo;
    }

    public void checkLocalIMUserInfo() {
        // Cancelling the dialog cancels both requests, so no later callback continues the chain.
        mActivity.showLoadingDialog(()-> {
            mGetIMUserInfoTask.cancel();
            mGetIMGroupIdTask.cancel();
        });
        mChatUserVo = UserSession.getChatUserVo();
        // A cached account skips the logout and the user-info request.
        if (mChatUserVo != null) {
            getIMGroupId();
        } else {
            judgeLoginStatus();
        }
    }

    private void judgeLoginStatus() {
        // Without a cached account, an existing IM session is logged out first. This makes
        // isLoggedInBefore false in getIMGroupId, so loginIMChat then uses the freshly fetched
        // credentials.
        if (EMClient.getInstance().isLoggedInBefore()) {
            EMClient.getInstance().logout(false, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // EMClient callbacks may arrive off the UI thread, so the UI work and the next
                    // request are posted with runOnUiThread.
                    mActivity.runOnUiThread(() -> {
                        LogUtils.debug("TAG", "退出环信账号成功");
                        getIMUserInfo();
                    });
                }
                @Override
                public void onError(int code, String error) {
                    mActivity.runOnUiThread(() -> {
                        LogUtils.error("TAG", "" + code + error);
                        mActivity.dismissLoadingDialog();
                    });
                }
                @Override
                public void onProgress(int progress, String status) {
                }
            });

        } else {
            getIMUserInfo();
        }
    }

    public void getIMUserInfo() {
        mGetIMUserInfoTask
                .setUrl("auth/consult/base/getIMUserInfo")
                .setSuccessListener((statusCode, content, message) -> {
                    // A parsed account is saved to UserSession, so later runs take the cached path
                    // in checkLocalIMUserInfo.
                    mChatUserVo = JSON.parseObject(content, ChatUserVo.class);
                    if (mChatUserVo != null) {
                        UserSession.saveChatUserVo(mChatUserVo);
                        getIMGroupId();
                    } else {
                        ToastUtils.showLongToast("未获取到获取IM信息");
                        mActivity.dismissLoadingDialog();
                    }
                })
                .setFailListener((statusCode, msg) -> {
                    mActivity.dismissLoadingDialog();
                    ToastUtils.showLongToast(msg);
                })
                .get();
    }

    private void getIMGroupId() {
        mGetIMGroupIdTask
                .setUrl("auth/consult/base/getIMChatGroupId")
                .addParam("consultId", mOrderInfoVo.consultId)
                .setSuccessListener((statusCode, content, message) -> {
                    mChatGroupVo = JSON.parseObject(content, ChatGroupVo.class);
                    // A missing group or an empty groupId ends the chain here.
                    if (mChatGroupVo == null || TextUtils.isEmpty(mChatGroupVo.groupId)) {
                        mActivity.dismissLoadingDialog();
                        ToastUtils.showLongToast("");
                        return;
                    }

                    // An existing session goes straight to chat; otherwise the login callback
                    // dismisses the dialog and navigates.
                    if (EMClient.getInstance().isLoggedInBefore()) {
                        mActivity.dismissLoadingDialog();
                        jumpToChat();
                    } else {
                        loginIMChat();
                    }

                })
                .setFailListener((statusCode, msg) -> {
                    mActivity.dismissLoadingDialog();
                    ToastUtils.showLongToast(msg);
                })
                .get();
    }

    private void loginIMChat() {
        // Logs in with the account from getIMUserInfo or UserSession; on success, local
        // conversations are loaded before the chat opens.
        EMClient.getInstance().login(mChatUserVo.userName, mChatUserVo.password, new EMCallBack() {
            @Override
            public void onSuccess() {
                mActivity.runOnUiThread(() -> {
                    mActivity.dismissLoadingDialog();
                    EMClient.getInstance().chatManager().loadAllConversations();
                    jumpToChat();
                });

            }

            @Override
            public void onError(int i, String s) {
                mActivity.runOnUiThread(() -> {
                    mActivity.dismissLoadingDialog();
                    ToastUtils.showLongToast("");
                    LogUtils.error("TAG", "" + i + s);
                });
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    /**
     * The route depends on isFzpy. The group id is passed as "userId" and the IM user name as
     * "LoginUserId". It reads mChatGroupVo and mChatUserVo, so it only works after getIMGroupId
     * has succeeded.
     */
    public void jumpToChat() {
        ARouter.getInstance()
                .build(mOrderInfoVo.isFzpy ? "/fzpy/FzpyChatActivity" : "/zxwz/ZxwzChatActivity")
                .withString("userId", mChatGroupVo.groupId)
                .withString("LoginUserId", mChatUserVo.userName)
                .withParcelable("orderInfoVo", mOrderInfoVo)
                .navigation();
    }

    /**
     * Called from BasePayWebActivity.onDestroy to stop both requests after the screen is gone.
     */
    public void cancel() {
        RequestCanceller.cancel(mGetIMUserInfoTask);
        RequestCanceller.cancel(mGetIMGroupIdTask);
    }

}

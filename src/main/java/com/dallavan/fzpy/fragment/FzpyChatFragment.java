/*
 * Extends the EaseUI chat screen for one consultation order. After the activity is created, it
 * fetches the consult detail for the order's consultId and picks one of three states: not started,
 * in progress or ended. It then shows a status bar and, for the first two states, a countdown that
 * ticks each second. When a countdown finishes, or an incoming text message is marked as the end,
 * the detail is fetched again, so every state change goes back through loadChatInfo. The
 * "LoginUserId" and "orderInfoVo" arguments must be present because the request, the navigation
 * URLs and the custom row provider all read them.
 */
package com.dallavan.fzpy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.model.ChatInfoVo;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.chat.model.ext.ExtVo;
import com.dallavan.chat.provider.ChatRowProvider;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.log.RequestParamsUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.fzpy.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 替换ChatRowProvider
 */
public class FzpyChatFragment extends EaseChatFragment {
    private BaseLoadingActivity activity;
    private String loginUserId;
    private OrderInfoVo orderInfo;
    private LinearLayout statusLayout;
    private ChatInfoVo chatInfo;
    /**
     * 1 means not started, 2 in progress and 3 ended. applyStatus sets it before refreshStatusView
     * reads it; it stays 0 or keeps its old value if none of the three checks match.
     */
    private int status;
    private TextView statusText;
    private TextView leftTimeText;
    private TextView instructionText;
    private TextView consultAgainText;
    private TextView cancelText;
    /**
     * Created once and reused for every reload, so the loading dialog's cancel callback always
     * cancels the current request.
     */
    private ApiRequest requestBuilder;
    /**
     * Set in the countdown observer's onSubscribe, so it always holds the most recently started
     * timer.
     */
    private Disposable timerDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; both keys are read without a fallback.
        loginUserId = getArguments().getString("LoginUserId");
        orderInfo = getArguments().getParcelable("orderInfoVo");
        // The cast fails with ClassCastException unless the host extends BaseLoadingActivity.
        activity = (BaseLoadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fzpy_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadChatInfo();
    }

    private void loadChatInfo() {
        // The lambda reads requestBuilder when it runs, not when it is created, so on the first
        // call it still sees the builder assigned just below.
        activity.showLoadingDialog(() -> RequestCanceller.cancel(requestBuilder));
        if (requestBuilder == null) {
            requestBuilder = new ApiRequest();
        }
        // A response that parses to null hides the status bar. A failure only shows the error text
        // as a toast. The finish listener dismisses the loading dialog.
        requestBuilder.setUrl("consult/app/consultDetail")
                .addParam("consultId", orderInfo.consultId)
                .setSuccessListener((position, response, data) -> {
                    chatInfo = JSON.parseObject(response, ChatInfoVo.class);
                    if (chatInfo != null) {
                        applyStatus();
                    } else {
                        statusLayout.setVisibility(View.GONE);
                    }
                }).setFailListener((errCode, errMsg) -> ToastUtils.showLongToast(errMsg))
                .setFinishListener(activity::dismissLoadingDialog).get();
    }

    @Override
    protected void initView() {
        super.initView();
        if (getView() == null) {
            return;
        }

        consultAgainText = getView().findViewById(R.id.tv_consult_again);
        cancelText = getView().findViewById(R.id.tv_cancel);
        statusText = getView().findViewById(R.id.tv_status);
        leftTimeText = getView().findViewById(R.id.left_time_tv);
        instructionText = getView().findViewById(R.id.instruction_tv);
        statusLayout = getView().findViewById(R.id.ll_status);
    }

    /**
     * The checks run in order and the first match wins. If none match, the bar is shown but no
     * state view is refreshed.
     */
    private void applyStatus() {
        statusLayout.setVisibility(View.VISIBLE);
        if (chatInfo.isUnStart()) {
            status = 1;
            showPendingState();
        } else if (chatInfo.isInProgress()) {
            status = 2;
            showInProgressState();
        } else if (chatInfo.isEnd()) {
            status = 3;
            showEndedState();
        }
    }

    /**
     * 未接诊
     */
    private void showPendingState() {
        // Input stays hidden until the doctor accepts; only cancelling is offered. The countdown
        // uses acceptRemainingSeconds, and the label reads "refund automatically after".
        refreshStatusView();
        inputMenu.setVisibility(View.GONE);
        cancelText.setVisibility(View.VISIBLE);

        startCountdown(chatInfo.acceptRemainingSeconds);

        // Confirming the dialog opens the cancel-reason web page in FzpyActivity for this
        // consultId.
        RxViewUtils.throttledClicks(cancelText, o -> new MessageDialog.AlertDialogBuilder(activity)
                .setMessage("确定取消咨询吗？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    IAppService appService = ARouter.getInstance().navigation(IAppService.class);
                    // The URL is the base URL, a hash route and a query string, with the shared
                    // request parameters appended after '&'.
                    String url = appService.getBaseUrl() + "/#/queryHistory/cancelReason?action=medicalAgainCancel&cid=" + orderInfo.consultId
                            + "&" + RequestParamsUtils.buildRequestParams();
                    ARouter.getInstance().build("/fzpy/FzpyActivity")
                            .withString("url", url)
                            .navigation();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .create()
                .show());
    }

    /**
     * 已接诊
     */
    private void showInProgressState() {
        // Chatting is enabled and the countdown runs toward the end of the consultation.
        refreshStatusView();
        inputMenu.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.GONE);
        consultAgainText.setVisibility(View.GONE);

        startCountdown(chatInfo.endRemainingSeconds);
    }

    /**
     * 已结束
     */
    private void showEndedState() {
        refreshStatusView();
        inputMenu.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        consultAgainText.setVisibility(View.VISIBLE);

        // "Consult again" opens the doctor-detail web page for this order's doctorId.
        RxViewUtils.throttledClicks(consultAgainText, o -> {
            IAppService appService = ARouter.getInstance().navigation(IAppService.class);
            String url = appService.getBaseUrl() + "/#/queryOnline/doctorDetail?docid=" + orderInfo.doctorId
                    + "&" + RequestParamsUtils.buildRequestParams();
            ARouter.getInstance().build("/fzpy/FzpyActivity")
                    .withString("url", url)
                    .navigation();
        });
    }

    @SuppressLint("SetTextI18n")
    private void refreshStatusView() {
        statusText.setText(chatInfo.getconsultStatus());
        // The colors and texts depend on status. leftTimeText shows the remaining time in states 1
        // and 2, but becomes the "order time:" label in state 3, with createTime in
        // instructionText.
        switch (status) {
            case 1:
                // 待接诊
                statusText.setTextColor(ContextCompat.getColor(activity, R.color.deep_orange));
                leftTimeText.setTextColor(ContextCompat.getColor(activity, R.color.deep_orange));
                // Fills in the full remaining time at once, because interval emits its first tick
                // only after one second.
                leftTimeText.setText(formatRemaining((long) chatInfo.acceptRemainingSeconds));
                instructionText.setText("后自动退款");
                break;
            case 2:
                // 进行中
                statusText.setTextColor(ContextCompat.getColor(activity, R.color.main));
                leftTimeText.setTextColor(ContextCompat.getColor(activity, R.color.deep_orange));
                leftTimeText.setText(formatRemaining((long) chatInfo.endRemainingSeconds));
                instructionText.setText("后问诊结束");
                break;
            case 3:
                // 已结束
                if (timerDisposable != null) {
                    timerDisposable.dispose();
                }
                statusText.setTextColor(ContextCompat.getColor(activity, R.color.text_tips));
                leftTimeText.setText("订单时间：");
                leftTimeText.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary));
                instructionText.setText(chatInfo.createTime);
                break;
            default:
                break;
        }
    }

    /**
     * Counts down from countdown seconds. For example, with 3, interval emits 0, 1 and 2 at 1, 2
     * and 3 seconds; these map to 2, 1 and 0, and after the third tick take completes and
     * onComplete reloads the detail to pick up the new state. Zero starts no timer, so no reload
     * follows. The value must not be negative, because take rejects a negative count.
     */
    private void startCountdown(long countdown) {
        if (countdown == 0) {
            return;
        }
        Observer<Long> observer = new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                timerDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                Log.d("EaseChatFragment", "onNext: aLong = " + aLong);
                leftTimeText.setText(formatRemaining(aLong));
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // The countdown reaching zero means the server state has changed, so the detail is
                // fetched again.
                loadChatInfo();
            }
        };
        // 倒计时
        Observable.interval(1, TimeUnit.SECONDS)
                .take(countdown)
                .map(aLong -> countdown - aLong - 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Splits seconds into hours, minutes and seconds with no zero padding. For example, 3725 gives
     * 3725/3600 = 1 hour, 125/60 = 2 minutes and 125%60 = 5 seconds, shown as "1小时2分5秒". A null
     * argument throws on unboxing.
     */
    private String formatRemaining(Long aLong) {
        Long hourRemain = aLong / 3600;
        Long minuteRemain = (aLong % 3600 / 60);
        Long secondRemain = (aLong % 3600 % 60);
        return hourRemain + "小时" + minuteRemain + "分" + secondRemain + "秒";
    }


    @Override
    protected void setUpView() {
        // Set before calling super, so the helper is already in place when the base class runs its
        // view setup.
        setChatFragmentHelper(fragmentHelper);
        super.setUpView();
    }

    /**
     * Every callback is a no-op except onSetCustomChatRowProvider. It supplies a ChatRowProvider
     * built with the login user and order, so message rows can render this order's custom
     * messages.
     */
    private EaseChatFragmentHelper fragmentHelper = new EaseChatFragmentHelper() {

        @Override
        public void onSetMessageAttributes(EMMessage message) {

        }

        @Override
        public void onEnterToChatDetails() {

        }

        @Override
        public void onAvatarClick(String username) {

        }

        @Override
        public void onAvatarLongClick(String username) {

        }

        @Override
        public boolean onMessageBubbleClick(EMMessage message) {
            return false;
        }

        @Override
        public void onMessageBubbleLongClick(EMMessage message) {

        }

        @Override
        public boolean onExtendMenuItemClick(int itemId, View view) {
            return false;
        }

        @Override
        public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
            return new ChatRowProvider((BaseLoadingActivity) getActivity(), loginUserId, orderInfo);
        }

    };

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // A text message whose extension excludes the current user is skipped completely: no list
        // refresh, no read mark and no tone. A text message marked as the end triggers a reload,
        // posted to the UI thread because it touches views and shows a dialog.
        for (EMMessage message : messages) {
            if (EMMessage.Type.TXT == message.getType()) {
                ExtVo extVo = ExtMsgUtil.getExtVo(message);
                if (extVo != null) {
                    if (!extVo.containsVisibleUser(loginUserId)) {
                        continue;
                    }
                    if (extVo.isEndMsg()) {
                        activity.runOnUiThread(() -> loadChatInfo());
                    }
                }
            }

            // Group and chat-room messages are keyed by their recipient, the group id; single
            // chats are keyed by the sender.
            String username = null;
            // group message
            if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                username = message.getTo();
            } else {
                // single chat message
                username = message.getFrom();
            }

            // if the message is for current conversation
            if (username.equals(toChatUsername) || message.getTo().equals(toChatUsername) || message.conversationId().equals(toChatUsername)) {
                // The list refresh and read mark happen only when a message belongs to the open
                // conversation. The vibration and tone below play for every message that was not
                // skipped.
                messageList.refreshSelectLast();
                // mark the message as read
                conversation.markMessageAsRead(message.getMsgId());
            }
            // notify new message
            EaseUI.getInstance().getNotifier().vibrateAndPlayTone(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops later ticks and the completion reload from running against a
        // destroyed fragment.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        messageList.cancelAllTimers();
    }
}

/*
 * Shows a consultation chat together with a status bar. loadConsultDetails fetches the
 * consultation by the order's consultId, and on success applyConsultStatus picks the unstarted,
 * in-progress or finished state and records it in status. The matching show method then calls
 * refreshStatusView, which reads status to colour and fill the bar. The unstarted and in-progress
 * states run a one-second countdown whose completion reloads the details, and an incoming end
 * message triggers the same reload. Arguments are read in onCreate, views are bound in initView,
 * and the first load starts in onActivityCreated.
 */
package com.dallavan.zxwz.fragment;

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
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.RequestParamsUtils;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.zxwz.R;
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

public class ZxwzChatFragment extends EaseChatFragment {

    /**
     * Cast from the host in onCreate and used for the loading dialog, colours and UI-thread posts,
     * so the host must be a BaseLoadingActivity.
     */
    private BaseLoadingActivity activity;
    private ChatInfoVo chatInfo;
    private OrderInfoVo orderInfo;
    /**
     * Handle of the running countdown; it is disposed when the finished state is shown and in
     * onDestroy.
     */
    private Disposable countdownDisposable;
    /**
     * Created on the first load and reused by every reload; the loading dialog's cancel action
     * cancels it.
     */
    private ApiRequest requestBuilder;
    /**
     * 0 until the first successful load, then 1 for unstarted, 2 for in progress and 3 for
     * finished; refreshStatusView switches on it.
     */
    private int status;
    private String loginUserId;
    private LinearLayout statusLayout;
    private TextView statusText, leftTimeText, instructionText, consultAgainText, cancelText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // orderInfo supplies consultId and doctorId for the request and the URLs; loginUserId
        // filters incoming messages and is passed to the row provider.
        loginUserId = getArguments().getString("LoginUserId");
        orderInfo = getArguments().getParcelable("orderInfoVo");
        activity = (BaseLoadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zxwz_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadConsultDetails();
    }

    private void loadConsultDetails() {
        // Cancelling the loading dialog also cancels the in-flight request.
        activity.showLoadingDialog(() -> {
            RequestCanceller.cancel(requestBuilder);
        });
        if (requestBuilder == null) {
            requestBuilder = new ApiRequest();
        }
        requestBuilder.setUrl("consult/details")
                .addParam("consultId", orderInfo.consultId)
                .setSuccessListener((tag, data, msg) -> {
                    chatInfo = JSON.parseObject(data, ChatInfoVo.class);
                    // A null parse result hides the status bar instead of applying a state.
                    if (chatInfo == null) {
                        statusLayout.setVisibility(View.GONE);
                    } else {
                        applyConsultStatus();
                    }
                })
                .setFailListener((tag, msg) -> {
                    ToastUtils.showLongToast(msg);
                })
                .setFinishListener(() -> {
                    // The dialog opened at the start of this method is closed here rather than in
                    // the success or fail listener.
                    activity.dismissLoadingDialog();
                })
                .get();
    }

    @Override
    protected void initView() {
        super.initView();
        // Returns early when the fragment has no view; the status methods below rely on these
        // fields being bound.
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

    private void applyConsultStatus() {
        statusLayout.setVisibility(View.VISIBLE);
        // The three checks are independent ifs, so if more than one flag is true the last matching
        // one wins. status is set before each show method because refreshStatusView reads it.
        if (chatInfo.isUnStart()) {
            status = 1;
            showUnstartedState();
        }
        if (chatInfo.isInProgress()) {
            status = 2;
            showInProgressState();
        }
        if (chatInfo.isEnd()) {
            status = 3;
            showFinishedState();
        }
    }

    /**
     * 点击了取消(未开始接诊)
     */
    private void showUnstartedState() {
        // Hides the input menu so nothing can be sent before the consultation is accepted, and
        // counts down acceptRemainingSeconds.
        refreshStatusView();
        inputMenu.setVisibility(View.GONE);
        cancelText.setVisibility(View.VISIBLE);
        startCountdown(chatInfo.acceptRemainingSeconds);
        // Confirming opens the cancel-reason page in ZxwzActivity, with a URL built from the base
        // URL, the consultId and the common request parameters; the negative button only closes
        // the dialog.
        RxViewUtils.throttledClicks(cancelText, view -> {
            MessageDialog.AlertDialogBuilder alertDialog = new MessageDialog.AlertDialogBuilder(activity)
                    .setMessage("确定取消咨询吗？")
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        String url = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() +
                                "/queryHistory/cancelReason?cid=" + orderInfo.consultId + "&" + RequestParamsUtils.buildRequestParams();
                        LogUtils.debug("TAG", "取消咨询url = " + url);
                        ARouter.getInstance().build("/zxwz/ZxwzActivity").withString("url", url).navigation();
                    }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            alertDialog.create().show();
        });
    }

    /**
     * （咨询中）
     */
    private void showInProgressState() {
        refreshStatusView();
        // The input menu is shown only in this state; the other two states hide it.
        inputMenu.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.GONE);
        consultAgainText.setVisibility(View.GONE);
        startCountdown(chatInfo.endRemainingSeconds);
    }

    /**
     * 已完成(点击再次咨询)
     */
    private void showFinishedState() {
        refreshStatusView();
        inputMenu.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        consultAgainText.setVisibility(View.VISIBLE);
        // Opens the doctor's detail page in ZxwzActivity, built from doctorId and the common
        // request parameters, so the user can consult again.
        RxViewUtils.throttledClicks(consultAgainText, view -> {
            String url = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() +
                    "/#/queryOnline/doctorDetail?docid=" + orderInfo.doctorId + "&" + RequestParamsUtils.buildRequestParams();
            LogUtils.debug("TAG", "再次咨询url = " + url);
            ARouter.getInstance().build("/zxwz/ZxwzActivity").withString("url", url).navigation();
        });
    }

    @SuppressLint("SetTextI18n")
    private void refreshStatusView() {
        // The status text comes from the server, while the colours and the time line depend on
        // status; a status of 0 matches no case, so only the text changes.
        statusText.setText(chatInfo.getconsultStatus());
        switch (status) {
            //未接诊
            case 1:
                statusText.setTextColor(ContextCompat.getColor(activity, R.color.deep_orange));
                leftTimeText.setTextColor(ContextCompat.getColor(activity, R.color.deep_orange));
                // Shows the full remaining time at once, because the countdown's first tick
                // arrives one second later.
                leftTimeText.setText(formatDuration((long) chatInfo.acceptRemainingSeconds));
                instructionText.setText("后自动退款");
                break;
            case 2:
                statusText.setTextColor(ContextCompat.getColor(activity, R.color.main));
                leftTimeText.setTextColor(ContextCompat.getColor(activity, R.color.deep_orange));
                leftTimeText.setText(formatDuration((long) chatInfo.endRemainingSeconds));
                instructionText.setText("后问诊结束");
                break;
            case 3:
                // Stops the countdown so it no longer overwrites leftTimeText, which now holds the
                // order-time label.
                if (this.countdownDisposable != null) {
                    this.countdownDisposable.dispose();
                }
                statusText.setTextColor(ContextCompat.getColor(activity, R.color.text_tips));
                leftTimeText.setText("订单时间：");
                leftTimeText.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary));
                instructionText.setText(chatInfo.createTime);
                break;
        }


    }

    private void startCountdown(long countdownSeconds) {
        // Zero or a negative value starts no timer, so onComplete and its reload never fire.
        // RxJava's take does not accept a negative count.
        if (countdownSeconds <= 0) {
            return;
        }
        // interval emits 0, 1, 2 and so on each second, and each value is mapped to the seconds
        // left; for countdownSeconds = 3 the ticks show 2, 1 and 0, then onComplete fires. Ticks
        // are observed on the main thread because they update views.
        Observable
                .interval(1, TimeUnit.SECONDS)
                .take(countdownSeconds)
                .map(aLong -> countdownSeconds - aLong - 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stored so refreshStatusView and onDestroy can stop this timer.
                        ZxwzChatFragment.this.countdownDisposable = disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        showTick(aLong);
                    }

                    private void showTick(Long aLong) {
                        Log.d("EaseChatFragment", "onNext: aLong = " + aLong);
                        leftTimeText.setText(formatDuration(aLong));
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Reloads the details when time runs out, so the bar shows whatever state
                        // the server now reports.
                        loadConsultDetails();
                    }
                });
    }

    /**
     * 把秒数转换成 小时 分钟 秒格式
     *
     * @return 格式: *小时*分*秒
     */
    private String formatDuration(Long seconds) {
        // Example: 3725 seconds gives 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes and 5 seconds, so
        // "1小时2分5秒"; the seconds part equals seconds % 60.
        Long hour = seconds / 3600;
        Long minute = seconds % 3600 / 60;
        Long second = seconds % 3600 % 60;
        return hour + "小时" + minute + "分" + second + "秒";
    }

    @Override
    protected void setUpView() {
        // Only onSetCustomChatRowProvider does anything: it supplies a ChatRowProvider built from
        // the host activity, loginUserId and orderInfo; the other callbacks are empty or return
        // false.
        setChatFragmentHelper(new EaseChatFragmentHelper() {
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
        });
        super.setUpView();
    }

    /**
     * 处理收到的所有消息
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // Text messages with an extension not visible to the logged-in user are skipped
            // entirely, with no list refresh, read mark or tone. An end message posts a status
            // reload to the UI thread.
            if (message.getType() == EMMessage.Type.TXT) {
                ExtVo extVo = ExtMsgUtil.getExtVo(message);
                if (extVo != null) {
                    if (!extVo.containsVisibleUser(loginUserId)) {
                        continue;
                    }
                    if (extVo.isEndMsg()) {
                        //刷新状态
                        activity.runOnUiThread(this::loadConsultDetails);
                    }
                }
            }
            String username = null;
            //group message
            if (message.getChatType() == EMMessage.ChatType.GroupChat || message.getChatType() == EMMessage.ChatType.ChatRoom) {
                username = message.getTo();
            } else {
                //single chat message
                username = message.getFrom();
            }

            //if the message is for current conversation
            if (username.equals(toChatUsername) || message.getTo().equals(toChatUsername) || message.conversationId().equals(toChatUsername)) {
                messageList.refreshSelectLast();
                //ack msg read
                conversation.markMessageAsRead(message.getMsgId());
            }
            // Runs for every message not skipped above, whether or not it belongs to this
            // conversation.
            EaseUI.getInstance().getNotifier().vibrateAndPlayTone(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its onComplete cannot start a reload after the fragment is
        // destroyed.
        if (this.countdownDisposable != null) {
            this.countdownDisposable.dispose();
        }
        messageList.cancelAllTimers();
    }
}

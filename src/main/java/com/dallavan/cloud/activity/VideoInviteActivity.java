/*
 * Shows an incoming video call invitation: parses the meeting from a JSON intent extra, starts
 * loading the video SDK and begins ringing and vibrating, then shows the doctor's name and avatar.
 * Accept sends connectStatus 1 and, on success, joins the meeting through the SDK. Refuse stops
 * the feedback and sends connectStatus 8, then leaves. Any failed status update shows a toast and
 * leaves, and leaving goes through closeAndExit, which opens the main tab first if it is not
 * alive.
 */
package com.dallavan.cloud.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.StatusBarUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.round.RoundLinearLayout;
import com.dallavan.cloud.R;
import com.dallavan.cloud.feedback.RingtonePlayer;
import com.dallavan.cloud.feedback.VibratorHelper;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.log.RxViewUtils;
import com.dallavan.video_common.VideoSdkInitializer;
import com.dallavan.video_common.event.VideoDisconnectEvent;
import com.dallavan.video_common.model.MeetingVo;
import com.dallavan.video_ysx.YsxVideoService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频邀请
 */
@Route(path = "/cloud/VideoInviteActivity")
public class VideoInviteActivity extends BaseActivity {


    /**
     * Filled from the intent extra of the same name by the ARouter injector; onCreate parses it.
     */
    @Autowired(name = "meetingVoJsonStr")
    String meetingVoJsonStr;

    private MeetingVo meetingVo;
    private RoundLinearLayout dialogLayout; //布局
    private TextView msgTv; //消息框

    private VibratorHelper vibratorHelper;
    private RingtonePlayer ringtonePlayer;
    private VideoSdkInitializer videoSdkManager;
    private ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_activity_video_invite);
        // Parsed before any use, because initViews, updateConnectStatus and joinVideo all read
        // meetingVo.
        meetingVo = JSON.parseObject(meetingVoJsonStr, MeetingVo.class);

        // The SDK load starts before the buttons exist, so it can make progress while the
        // invitation is ringing.
        initVideo();
        startFeedback();
        initViews();
        bindButtons();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        setStatusBarColor();
        dialogLayout = (RoundLinearLayout) findViewById(R.id.dialog_layout);
        msgTv = (TextView) findViewById(R.id.msg_tv);
        ImageView docHeaderIv = (ImageView) findViewById(R.id.doc_header_iv);
        TextView docNameTv = (TextView) findViewById(R.id.doc_name_tv);
        TextView patientNameTv = (TextView) findViewById(R.id.patient_name_tv);
        docNameTv.setText(meetingVo.docName);
        patientNameTv.setText("邀请" + meetingVo.displayName + "进行视频就诊...");
        // A random UUID signature makes the cache key unique on every load, so Glide fetches the
        // avatar again instead of reusing a cached copy.
        Glide.with(mContext).load(meetingVo.docHeaderUrl)
                .apply(new RequestOptions()
                        .signature(new com.bumptech.glide.signature.ObjectKey(UUID.randomUUID().toString()))
                        .circleCrop()
                        .placeholder(R.drawable.common_doc_header_default)
                        .error(R.drawable.common_doc_header_default)
                ).into(docHeaderIv);
    }


    /**
     * 初始化视频
     */
    private void initVideo() {
        videoSdkManager = new YsxVideoService(mContext);
        videoSdkManager.loadSdkInfo(); // 加载视频sdk信息
    }

    /**
     * 绑定按钮事件
     */
    private void bindButtons() {
        //接听按钮
        RxViewUtils.throttledClicks(findViewById(R.id.accept_tv), view -> {
            // Accept keeps the ringing going; it stops only in joinVideo, so a retry after a
            // failed SDK check still rings.
            showMessage("连接中...");
            updateConnectStatus(1);
        });
        //拒接按钮
        RxViewUtils.throttledClicks(findViewById(R.id.refuse_tv), view -> {
            showMessage("加载中...");
            stopFeedback();
            updateConnectStatus(8);
        });
    }

    /**
     * 调用接口更新接听状态
     */
    private void updateConnectStatus(final int connectStatus) {
        // Reused across taps; onDestroy cancels whichever call is pending.
        if (request == null) request = new ApiRequest();
        request.setUrl("auth/cloudVideo/updateStatus")
                .addIntParam("uid", meetingVo.uid)
                .addParam("meetingId", meetingVo.meetingId)
                .addIntParam("connectStatus", connectStatus)
                .setSuccessListener((status, body, extra) -> {
                    // Only status 1 continues into the video; any other status closes the screen
                    // once the server confirms.
                    if (connectStatus == 1) {
                        startVideoIfReady();
                    } else {
                        closeAndExit();
                    }
                })
                .setFailListener((errorCode, msg) -> {
                    // On failure the screen closes whichever button was tapped, so a failed accept
                    // also leaves.
                    ToastUtils.showShortToast(msg);
                    closeAndExit();
                })
                .get();
    }


    /**
     * 若视频sdk信息加载成功
     * 则启动视频
     */
    private void startVideoIfReady() {
        // When isLoading is true, a not-ready SDK brings back the buttons to retry, and a ready
        // one runs runWithCallback with the meeting token before joining. Otherwise joinVideo is
        // called directly and does its own readiness check.
        if (videoSdkManager.isLoading()) {
            if (!videoSdkManager.isSdkReady()) {
                dialogLayout.setVisibility(View.VISIBLE);
                ToastUtils.showShortToast("视频初始化未完成，请重试");
            } else {
                videoSdkManager.runWithCallback(meetingVo.token, () -> joinVideo());
            }
        } else {
            joinVideo();
        }
    }

    /**
     * 加入视频
     */
    private void joinVideo() {
        // Feedback stops before the meeting is handed to the SDK, and the invitation closes right
        // after.
        if (videoSdkManager.isSdkReady()) {
            stopFeedback();
            videoSdkManager.onMeetingLoaded(meetingVo);
            closeAndExit();
        } else {
            // Shows the dialog again, which showMessage hid, so the user can tap accept or refuse
            // once more.
            dialogLayout.setVisibility(View.VISIBLE);
            ToastUtils.showShortToast("视频初始化未完成，请重试");
        }
    }

    /**
     * 显示文字信息
     */
    private void showMessage(String message) {
        dialogLayout.setVisibility(View.GONE);
        msgTv.setText(message);
    }

    /**
     * 屏蔽返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 right after finish turns off the exit animation.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void setScreenOrientation() {
        //不设置屏幕方向
    }

    @Override
    protected void setStatusBarColor() {
        // Applies only above Lollipop, so API 21 itself keeps the default bar colour.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.overlay));
            StatusBarUtils.disableStatusBarDarkMode(this.getWindow());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestCanceller.cancel(request);
        // Stops ringing and vibration if the screen is destroyed while the invitation is still
        // active; a second stop after refuse or join is expected.
        stopFeedback();
        if (videoSdkManager != null)
            videoSdkManager.cancelRequest();
    }


    /**
     * 视频断开连接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoDisconnectEvent(VideoDisconnectEvent event) {
    }

    /**
     * 关闭界面
     */
    protected void closeAndExit() {
        // With the main tab alive this screen only closes. Otherwise the main tab opens first.
        if (!BaseApplication.getInstance().isMainTabAlive) {
            //跳转首页
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/app/MainTabActivity").navigation();
        }
        finish();
    }

    /**
     * Must run before stopFeedback is called, since stopFeedback uses both helpers without a null
     * check.
     */
    private void startFeedback() {
        vibratorHelper = new VibratorHelper(mContext);
        ringtonePlayer = new RingtonePlayer(mContext);
        vibratorHelper.vibrate();
        ringtonePlayer.play();
    }

    private void stopFeedback() {
        vibratorHelper.cancel();
        ringtonePlayer.stop();
    }
}

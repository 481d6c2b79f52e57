/*
 * Drives the YSX video SDK behind the shared video initializer. onSdkInfoLoaded initializes the
 * SDK, and only on success stores apiKey and apiSecret in SpHelper and registers the
 * meeting-status listener. runWithCallback later reads those stored values to log in by token, so
 * it does nothing until an initialization has succeeded. onMeetingLoaded returns to the running
 * meeting, asks before replacing it, or joins when the service is idle. pendingMeetingVo carries
 * an accepted meeting across the leave, and the status listener joins it once the service reports
 * idle.
 */
package com.dallavan.video_ysx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.dallavan.baselib.util.SpHelper;
import com.dallavan.video_common.VideoSdkInitializer;
import com.dallavan.video_common.event.MeetingDisconnectEvent;
import com.dallavan.video_common.model.MeetingVo;
import com.dallavan.video_common.model.SDKInfoVo;
import com.chinamobile.ysx.YSXJoinMeetingOptions;
import com.chinamobile.ysx.YSXMeetingService;
import com.chinamobile.ysx.YSXMeetingServiceListener;
import com.chinamobile.ysx.YSXMeetingStatus;
import com.chinamobile.ysx.YSXMessageListener;
import com.chinamobile.ysx.YSXSdk;
import com.chinamobile.ysx.YSXSdkInitializeListener;
import com.chinamobile.ysx.auther.LoginResult;
import com.chinamobile.ysx.auther.YSXLoginResultListener;

import org.greenrobot.eventbus.EventBus;

public class YsxVideoService extends VideoSdkInitializer {
    /**
     * Used for SDK init, dialogs and joining, and cast to Activity in the login callback, so it
     * must be an Activity there.
     */
    private Context context;
    /**
     * Meeting accepted from the confirm dialog, held until the service reports idle and then
     * cleared and joined.
     */
    private MeetingVo pendingMeetingVo;

    public YsxVideoService(Context context) {
        this.context = context;
    }


    @Override
    public boolean isSdkReady() {
        return YSXSdk.getInstance().isInitialized();
    }

    @Override
    public void onSdkInfoLoaded(SDKInfoVo sdkInfoVo) {
        //初始化
        YSXSdk.getInstance().initSDK(context, sdkInfoVo.appKey, sdkInfoVo.appSecret, new YSXSdkInitializeListener() {
            @Override
            public void onYSXSdkInitializeResult(int errorCode, int internalErrorCode) {
                Log.i("YSXVideoService", "onYSXSdkInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);
                // A nonzero errorCode stores nothing and registers no listener, so later logins
                // return early and no disconnect events are posted.
                if (errorCode != 0) {
                    Log.e("YSXVideoService", "云视讯sdk初始化失败");
                } else {
                    Log.d("YSXVideoService", "云视讯sdk初始化成功");
                    //SDK初始化成功后，保存apiKey和apiSecret
                    SpHelper.getInstance().putString("apiKey", sdkInfoVo.apiKey);
                    SpHelper.getInstance().putString("apiSecret", sdkInfoVo.apiSecret);
                    //注册会议状态监听
                    retryLoadSdkInfo();
                }
            }
        });
    }

    @Override
    public void runWithCallback(String token, DoneCallback loginCallBack) {

        YSXSdk instance = YSXSdk.getInstance();
        String apiKey = SpHelper.getInstance().getString("apiKey", null);
        String apiSecret = SpHelper.getInstance().getString("apiSecret", null);
        // Both values come only from a successful onSdkInfoLoaded; if either is missing the method
        // returns without calling loginCallBack.
        if (apiKey == null || apiSecret == null) {
            return;
        }

        instance.loginByToken(token, apiKey, apiSecret, new YSXLoginResultListener() {
            @Override
            public void onLoginResult(LoginResult loginResult) {
                // A null SDK token means login failed, and the returned message is shown as a
                // toast instead. The result comes on the HTTP thread, so the toast is shown on the UI thread.
                if (loginResult.getSdktoken() == null) {
                    ((Activity) context).runOnUiThread(() ->
                            Toast.makeText(context, loginResult.getMessage(), Toast.LENGTH_SHORT).show());
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginCallBack.onDone();
                    }
                });

            }
        });


    }

    /*会议状态监听*/
    private YSXMeetingServiceListener meetingListener = new YSXMeetingServiceListener() {

        @Override
        public void onMeetingStatusChanged(YSXMeetingStatus status, int errorCode, int internalErrorCode) {
            // The disconnecting status is posted; idle joins a meeting accepted while another was
            // running.
            if (status == YSXMeetingStatus.MEETING_STATUS_DISCONNECTING) {//离开视频会议
                EventBus.getDefault().post(new MeetingDisconnectEvent());
            } else if (status == YSXMeetingStatus.MEETING_STATUS_IDLE && pendingMeetingVo != null) {
                // The field is cleared before onMeetingLoaded runs, so a later idle status cannot
                // join the same meeting again.
                MeetingVo next = pendingMeetingVo;
                pendingMeetingVo = null;
                onMeetingLoaded(next);
            }
        }
    };


    /**
     * Only registers the status listener; if the SDK has no meeting service yet, no listener is
     * added.
     */
    public void retryLoadSdkInfo() {
        YSXMeetingService meetingService = YSXSdk.getInstance().getMeetingService();
        if (meetingService != null) {
            meetingService.addListener(meetingListener);
        }
    }

    @Override
    public void onMeetingLoaded(MeetingVo vo) {
        YSXMeetingService meetingService = YSXSdk.getInstance().getMeetingService();
        // Three cases: busy with the same meetingId returns to it, busy with another asks to
        // switch, and idle joins.
        if (meetingService.getMeetingStatus() != YSXMeetingStatus.MEETING_STATUS_IDLE) {
            if (meetingService.getCurrentMeetingID().equals(vo.meetingId)) {
                meetingService.returnToMeeting(context);
            } else {
                //有会议正在进行，确认临时离开接收新的会议
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("离开当前视频并接受新的视频邀请？");
                builder.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                    // Trace: confirm stores vo and leaves; the service then reports idle, the
                    // listener clears the field and calls this method again, which now takes the
                    // join branch.
                    pendingMeetingVo = vo;
                    meetingService.leaveCurrentMeeting(false);
                });
                // Cancelling keeps the current meeting; the new vo is dropped and not stored.
                builder.setNegativeButton("取消", (DialogInterface dialog, int which) -> {

                });
                builder.show();
            }
        } else {
            YSXJoinMeetingOptions options = new YSXJoinMeetingOptions();

            options.no_disconnect_audio = true;

            options.invite_options = 255;
            options.no_audio = false;
            options.no_video = false;
            // The join result is only logged, and the message listener ignores every callback.
            int meetingResult = meetingService.joinMeeting(context, vo.meetingId, vo.meetingNum, 1, vo.displayName, vo.token, options, new YSXMessageListener() {
                @Override
                public void onCallBack(int what, String message) {
                }
            });
            Log.d("YSXVideoService", "join Conference result = " + meetingResult);
        }
    }

    @Override
    public boolean isLoading() {
        // Returns true whatever the SDK or meeting state is.
        return true;
    }
}

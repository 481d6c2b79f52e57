/*
 * Receives push broadcasts and acts on three actions. A shown notification wakes a locked screen
 * and is only logged. A custom message of type 2 whose inner type is 1 or 5 opens a video invite
 * screen, either at once or after polling up to five seconds for the main tab. An opened
 * notification routes by jumpType to the queue or payment screen. Each message is parsed twice:
 * the outer JSON into PushVo, then its extra string again.
 */
package com.dallavan.hlwyy.pub.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.common.log.LogUtils;
import com.dallavan.hlwyy.pub.model.push.PushParamVo;
import com.dallavan.hlwyy.pub.model.push.PushVo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Holds the Disposable of the most recent waitAndInvite stream, so the tick that launches the
     * invite can stop its own stream; each new wait overwrites it.
     */
    private Disposable subscription;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action or without extras carries nothing to act on and is
        // dropped.
        if (action == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        switch (action) {
            case "cn.jpush.android.intent.NOTIFICATION_RECEIVED":
                // Wakes the screen only when the keyguard is locked; title and alert are logged
                // and nothing else is done with them.
                if (ScreenUtils.isKeyguardLocked()) {
                    ScreenUtils.wakeUpScreen(context);
                }
                String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
                String alert = bundle.getString("cn.jpush.android.ALERT");
                LogUtils.debug("PushReceiver", "title=" + title + "。content=" + alert);
                break;

            case "cn.jpush.android.intent.MESSAGE_RECEIVED":
                String json = bundle.getString("cn.jpush.android.EXTRA");
                LogUtils.debug("PushReceiver", "json=" + json);
                // An empty payload ends the receiver here; parseObject can also yield null, which
                // the next check catches.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                PushVo pushVo = JSON.parseObject(json, PushVo.class);
                if (pushVo == null) {
                    return;
                }
                // Only type 2, video meetings, is handled; every other message type is parsed and
                // then ignored.
                switch (pushVo.type) {
                    case 2:
                        //处理视频会议的逻辑
                        if (TextUtils.isEmpty(pushVo.extra)) {
                            return;
                        }
                        PushParamVo paramVo = JSON.parseObject(pushVo.extra, PushParamVo.class);
                        // startVideoInvite reads meetingId, doc and patient, so a message missing
                        // any of them is dropped without notice.
                        if (paramVo == null
                                || TextUtils.isEmpty(paramVo.meetingId)
                                || paramVo.doc == null
                                || paramVo.patient == null) {
                            return;
                        }
                        // Only inner types 1 and 5 lead to an invite; other values pass the checks
                        // above and do nothing.
                        if (paramVo.type == 1 || paramVo.type == 5) {
                            if (ScreenUtils.isKeyguardLocked()) {
                                ScreenUtils.wakeUpScreen(context);
                            }
                            // With the main screen alive the invite opens at once. Otherwise
                            // waitAndInvite waits for it.
                            if (BaseApplication.getInstance().isMainTabAlive) {
                                startVideoInvite(context, paramVo);
                            } else {
                                waitAndInvite(context, paramVo);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case "cn.jpush.android.intent.NOTIFICATION_OPENED":
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                if (TextUtils.isEmpty(extra)) {
                    return;
                }
                PushVo pushVo2 = JSON.parseObject(extra, PushVo.class);
                // The opened-notification path needs the nested extra JSON to pick a destination,
                // so a missing one ends handling.
                if (pushVo2 == null || TextUtils.isEmpty(pushVo2.extra)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(pushVo2.extra);
                    // getInt throws JSONException when jumpType is absent or not numeric; the
                    // catch below only prints it, so no screen opens.
                    int jumpType = jsonObject.getInt("jumpType");
                    // Both checks run independently: 1 opens the cloud queue screen, 2 opens the
                    // payment home with isCloud set to true, and any other value opens nothing.
                    if (jumpType == 1) {
                        ARouter.getInstance()
                                .build("/queue/CloudQueueActivity")
                                .navigation();
                    }
                    if (jumpType == 2) {
                        ARouter.getInstance()
                                .build("/pay/PayHomeActivity")
                                .withBoolean("isCloud", true)
                                .navigation();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Emits ticks 0 to 4 on the main thread, one second apart, with the first after one second,
     * and completes after the fifth. The first tick that finds the main tab alive launches the
     * invite and stops the stream through the Disposable kept in a field.
     */
    private void waitAndInvite(Context context, PushParamVo vo) {
        io.reactivex.Observable
                .interval(1, 1, TimeUnit.SECONDS)
                .take(5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored before the first tick so onTick can dispose the stream as soon as
                        // it launches the invite.
                        subscription = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        onTick(aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void onTick(Long aLong) {
                        // If none of the five ticks finds the main tab alive, the stream completes
                        // and the invite is never shown, with nothing logged beyond these tick
                        // lines.
                        LogUtils.debug("TAG", "aLong=======" + aLong);
                        if (BaseApplication.getInstance().isMainTabAlive) {
                            startVideoInvite(context, vo);
                            // Disposing stops the remaining ticks so the invite opens only once,
                            // for example when the main tab becomes alive by tick 1, ticks 2 to 4
                            // never arrive.
                            subscription.dispose();
                        }
                    }
                });
    }

    /**
     * 开始邀请
     */
    private void startVideoInvite(Context context, PushParamVo vo) {
        // Serialized to a JSON object with these seven keys and passed as the meetingVoJsonStr
        // string extra. The meeting number and token are what joining the meeting needs.
        Map<String, Object> meetingVo = new ArrayMap<>();
        meetingVo.put("meetingId", vo.meetingId);
        meetingVo.put("meetingNum", vo.meetingNum);
        meetingVo.put("token", vo.token);
        meetingVo.put("docName", vo.doc.name);
        meetingVo.put("docHeaderUrl", vo.doc.headerUrl);
        meetingVo.put("uid", vo.patient.userId);
        meetingVo.put("displayName", vo.patient.displayName);
        String meetingVoJsonStr = JSON.toJSONString(meetingVo);

        // makeCustomAnimation with 0 and 0 gives no enter or exit animation resource, so the
        // invite screen appears without a transition.
        ARouter.getInstance()
                .build("/cloud/VideoInviteActivity")
                .withString("meetingVoJsonStr", meetingVoJsonStr)
                .withOptionsCompat(ActivityOptionsCompat.makeCustomAnimation(context, 0, 0))
                .navigation();
    }
}

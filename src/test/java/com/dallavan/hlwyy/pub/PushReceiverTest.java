/*
 * Sends JPush broadcasts addressed to this app and checks which screen, if any, each one starts.
 * videoMeeting and notification build the payloads as JSON objects, and push serializes them into
 * the JPush extra string. A received message carrying a video-meeting payload of inner type 1 or 5
 * leads to the video invite screen, while opened notifications are routed by a jumpType inside
 * their own extra. setUp clears the static main-tab-alive flag. One test swaps RxJava's
 * computation scheduler for a TestScheduler, so tearDown resets the RxJava plugins as well as
 * closing screens.
 */
package com.dallavan.hlwyy.pub;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.cloud.activity.VideoInviteActivity;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.pay.activity.PayHomeActivity;
import com.dallavan.queue.activity.CloudQueueActivity;
import com.dallavan.testing.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages reaching PushReceiver as JPush broadcasts, starting their target screens (video invite, cloud queue,
 * payment).
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept; nothing here reads its store.
        TestApi.restart();
        app = RuntimeEnvironment.getApplication();
        BaseApplication.isMainTabAlive = false;   // static: no main screen alive yet
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
        Glide.tearDown();
    }

    @Test
    public void videoMeetingMessageWakesTheScreenAndOpensTheInvite() throws Exception {
        startRoute("/app/MainTabActivity", MainTabActivity.class);
        // The keyguard is reported locked, so the invite has a locked screen to wake.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);

        app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, videoMeeting(1)));
        assertEquals(VideoInviteActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        // getLatestWakeLock is the last wake lock created; isHeld shows it was acquired and not
        // yet released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void videoInviteWaitsForTheMainScreen() throws Exception {
        TestScheduler clock = new TestScheduler();
        // The handler must be installed before the broadcast, so any delay scheduled on the
        // computation scheduler only elapses through advanceTimeBy on this clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, videoMeeting(5)));
        // Idling first delivers the broadcast and lets its timed work be scheduled before the
        // clock moves.
        shadowOf(Looper.getMainLooper()).idle();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // setUp cleared the alive flag and no main screen has started, so after one second of test
        // time nothing has opened.
        assertNull(ShellTestSupport.nextScreen());   // no main screen: not yet

        // startRoute consumes the main screen's own start. One more second of test time then lets
        // the waiting invite go out.
        startRoute("/app/MainTabActivity", MainTabActivity.class);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(VideoInviteActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationTapOpensItsScreen() throws Exception {
        // jumpType 1 opens the cloud queue screen with no login at all.
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, notification("{\"jumpType\":1}")));
        assertEquals(CloudQueueActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        TestApi.login("13800138000", "123456");   // the payment screen is for a logged-in user
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, notification("{\"jumpType\":2}")));
        Intent pay = awaitStartedActivity();
        assertEquals(PayHomeActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(pay.getBooleanExtra("isCloud", false));
    }

    @Test
    public void incompleteOrOtherMessagesAreDropped() {
        BaseApplication.isMainTabAlive = true;
        // Two broken variants of a valid invite. The first has the doctor removed from the inner
        // extra string, which is parsed, edited and written back as a string. The second has its
        // outer type changed from 2 to 1.
        JSONObject noDoctor = videoMeeting(1);
        JSONObject extra = JSONObject.parseObject(noDoctor.getString("extra"));
        extra.remove("doc");
        noDoctor.put("extra", extra.toJSONString());
        JSONObject otherKind = videoMeeting(1);
        otherKind.put("type", 1);

        // push turns a null payload into an empty extra string.
        app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, null));
        app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, noDoctor));
        app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, otherKind));
        app.sendBroadcast(push(JPushInterface.ACTION_MESSAGE_RECEIVED, videoMeeting(2)));   // not an invite
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, notification("{}")));   // no jumpType
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED, notification(null)));
        // All six broadcasts are flushed together; after that, neither a toast nor a screen may
        // have appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShellTestSupport.nextScreen());
    }

    /** A JPush broadcast to this app carrying payload as its extra. */
    private Intent push(String action, JSONObject payload) {
        Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_EXTRA, payload == null ? "" : payload.toJSONString());
        return intent;
    }

    /** A video-meeting message (PushVo type 2) whose extra is a PushParamVo of this inner type. */
    private static JSONObject videoMeeting(int type) {
        // JSONObject(true) keeps keys in insertion order, so the serialized strings always list
        // their fields the same way.
        JSONObject doc = new JSONObject(true);
        doc.put("name", "李医生");
        doc.put("headerUrl", "/doctorphoto/2001.png");
        JSONObject patient = new JSONObject(true);
        patient.put("userId", 1001);
        patient.put("displayName", "张伟");
        JSONObject param = new JSONObject(true);
        param.put("meetingId", "m-1");
        param.put("type", type);
        param.put("doc", doc);
        param.put("patient", patient);
        JSONObject push = new JSONObject(true);
        push.put("title", "视频问诊");
        push.put("content", "医生邀请您进入视频问诊");
        push.put("type", 2);
        // The inner parameters travel as a JSON string inside the outer object, not as a nested
        // object, which is why the drop test edits them by parsing and re-serializing.
        push.put("extra", param.toJSONString());
        return push;
    }

    private static JSONObject notification(String extra) {
        JSONObject push = new JSONObject(true);
        push.put("title", "云诊室");
        push.put("content", "请留意");
        push.put("type", 1);
        // The extra is put as a raw string and may be null, which push then serializes as a JSON
        // null.
        push.put("extra", extra);
        return push;
    }
}

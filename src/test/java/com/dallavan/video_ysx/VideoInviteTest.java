/*
 * Starts the video invite as a push would: it broadcasts a push message built from a meeting in
 * the server's seed data, then builds the started invite screen. Tests accept, refuse or press
 * back. They check the ringing, the connect status the server records, the meeting service's
 * recorded requests and the meeting platform's login. awaitSdkReady advances the looper until the
 * SDK has started from the SDK info the server answers, which accept needs; inMeetingOne puts a
 * meeting in progress for the tests that receive a second invite. setUp clears the SDK singletons
 * and registers the alarm sound, and tearDown resets the static it set.
 */
package com.dallavan.video_ysx;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chinamobile.ysx.YSXMeetingServiceImpl;
import com.chinamobile.ysx.YSXSdk;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.cloud.R;
import com.dallavan.cloud.activity.VideoInviteActivity;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import us.zoom.sdk.ZoomSDK;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video visit invite (/cloud/VideoInviteActivity) as a push starts it: ringing, accept through the SDK info, the
 * meeting platform's login and the join, refuse, and the branches on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoInviteTest {

    private HospitalApiServer server;
    private TestScheduler clock;
    /**
     * The application the push is broadcast on and the vibrator is read from.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        // Points the SDK's API at the test server's /ysx path; it is set after restart because the
        // base URL comes from there.
        System.setProperty("ysx.api_url", server.baseUrl() + "/ysx");
        clock = rxClock();
        app = RuntimeEnvironment.getApplication();
        BaseApplication.isMainTabAlive = true;   // the main screen is alive: the invite opens at once and closes to it
        // Nulling the static instance fields makes each SDK getter build a new instance for this
        // test.
        for (Field sdk : Arrays.asList(YSXSdk.class.getDeclaredField("mYsxSDK"), ZoomSDK.class.getDeclaredField("instance"))) {
            sdk.setAccessible(true);
            sdk.set(null, null);   // the SDKs are singletons: each test starts them anew
        }
        // the device's alarm sound, which the invite rings
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // Login comes last, because it needs the server running and the API URLs set.
        TestApi.login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
        BaseApplication.isMainTabAlive = false;
    }

    /** The push the hospital sends for a meeting of its data, with this token; the invite screen it opens. */
    private VideoInviteActivity invite(String meetingId, String token) throws InterruptedException {
        JSONObject meeting = null;
        // Scans all meetings and keeps the last one with this id; an unknown id leaves meeting
        // null and fails on the next line.
        for (Object m : server.store().data().getJSONArray("cloudMeetings")) {
            meeting = meetingId.equals(((JSONObject) m).getString("meetingId")) ? (JSONObject) m : meeting;
        }
        JSONObject doc = new JSONObject();
        doc.put("name", meeting.getString("docName"));
        doc.put("headerUrl", server.baseUrl() + meeting.getString("docHeaderUrl"));
        JSONObject patient = new JSONObject();
        patient.put("userId", meeting.getIntValue("uid"));
        patient.put("displayName", meeting.getString("displayName"));
        JSONObject param = new JSONObject();
        param.put("meetingId", meetingId);
        param.put("meetingNum", meeting.getString("meetingNum"));
        param.put("token", token);
        param.put("type", 1);
        param.put("doc", doc);
        param.put("patient", patient);
        JSONObject push = new JSONObject();
        // The push has type 2 and carries the invite, itself of type 1, as a JSON string in extra.
        push.put("type", 2);
        push.put("extra", param.toJSONString());
        // The action, category and package aim the broadcast at the app's own push receiver.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, push.toJSONString()));
        return launch(awaitStartedActivity(), VideoInviteActivity.class);
    }

    /** Waits until the SDK, given the SDK info the server answers, has started (it starts 200 ms after asking). */
    private static void awaitSdkReady() throws InterruptedException {
        TestApi.await(() -> {
            // Each poll advances the looper by 200 ms, so the delayed SDK start gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return YSXSdk.getInstance().isInitialized();
        });
    }

    private int connectStatus(String meetingId) {
        // Read under the store's lock, so the value is never read during an update.
        synchronized (server.store()) {
            for (Object m : server.store().data().getJSONArray("cloudMeetings")) {
                if (meetingId.equals(((JSONObject) m).getString("meetingId"))) {
                    return ((JSONObject) m).getIntValue("connectStatus");
                }
            }
        }
        // -1 means no meeting has this id.
        return -1;
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private static YSXMeetingServiceImpl meetings() {
        // The implementation records each meeting call as a string in requests.
        return (YSXMeetingServiceImpl) YSXSdk.getInstance().getMeetingService();
    }

    @Test
    public void acceptedInviteLogsInAndJoinsTheMeeting() throws Exception {
        VideoInviteActivity invite = invite("m-1", "ysx-7f3a91c2");
        assertEquals("李医生", ((TextView) invite.findViewById(R.id.doc_name_tv)).getText().toString());
        assertEquals("邀请张伟进行视频就诊...", ((TextView) invite.findViewById(R.id.patient_name_tv)).getText().toString());
        assertTrue(vibrating());
        // Accept needs the SDK started, so the test waits for it first.
        awaitSdkReady();

        tap(clock, invite, R.id.accept_tv);
        TestApi.await(invite::isFinishing);
        // The server must record connect status 1 for the accepted meeting.
        assertEquals(1, connectStatus("m-1"));
        // A single join request, giving the meeting id, its number, the patient's display name and
        // the push token, in that order.
        assertEquals(Arrays.asList("join m-1 8801234567 张伟 ysx-7f3a91c2"), meetings().requests);
        assertTrue(ZoomSDK.getInstance().isLoggedIn());
        // Accepting stops the vibration as well as closing the screen.
        assertFalse(vibrating());
    }

    @Test
    public void refusedInviteIsRecordedAndClosesToTheMainScreen() throws Exception {
        VideoInviteActivity invite = invite("m-1", "ysx-7f3a91c2");
        // Changed after the screen opened, so only the closing step sees it.
        BaseApplication.isMainTabAlive = false;   // no main screen alive: closing the invite opens it
        invite.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        invite.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both halves of a back press are dispatched, yet the screen stays.
        assertFalse(invite.isFinishing());   // back is blocked

        tap(clock, invite, R.id.refuse_tv);
        assertFalse(vibrating());
        TestApi.await(invite::isFinishing);
        // The refusal must be recorded on the server as status 8.
        assertEquals(8, connectStatus("m-1"));
        assertEquals("com.dallavan.hlwyy.pub.activity.MainTabActivity",
                awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutSdkInfoAcceptAsksToTryAgain() throws Exception {
        synchronized (server.store()) {
            // Without the SDK info the SDK never starts, so accept cannot go ahead.
            server.store().data().remove("videoSdk");
        }
        VideoInviteActivity invite = invite("m-1", "ysx-7f3a91c2");
        tap(clock, invite, R.id.accept_tv);
        awaitToast("视频初始化未完成，请重试");
        // The invite stays up and keeps ringing, so the patient can try again.
        assertEquals(View.VISIBLE, invite.findViewById(R.id.dialog_layout).getVisibility());
        assertTrue(vibrating());
        assertFalse(invite.isFinishing());
    }

    @Test
    public void tokenThePlatformRefusesIsToldOnScreen() throws Exception {
        VideoInviteActivity invite = invite("m-1", "ysx-unknown");
        awaitSdkReady();
        tap(clock, invite, R.id.accept_tv);
        awaitToast("Token无效");
        // The platform rejected the token, so nothing was asked of the meeting service.
        assertTrue(meetings().requests.isEmpty());
    }

    /** Accepts the invite to m-1, so that meeting is in progress. */
    private void inMeetingOne() throws Exception {
        VideoInviteActivity first = invite("m-1", "ysx-7f3a91c2");
        awaitSdkReady();
        tap(clock, first, R.id.accept_tv);
        TestApi.await(first::isFinishing);
    }

    @Test
    public void inviteToTheMeetingInProgressReturnsToIt() throws Exception {
        inMeetingOne();

        VideoInviteActivity again = invite("m-1", "ysx-7f3a91c2");
        // No awaitSdkReady here, because within this test the SDK is still started from the first
        // invite.
        tap(clock, again, R.id.accept_tv);
        TestApi.await(again::isFinishing);
        // Entry 0 is the first invite's join; accepting the same meeting again must return to it.
        assertEquals("return m-1", meetings().requests.get(1));
    }

    @Test
    public void inviteToAnotherMeetingLeavesTheCurrentOneAndJoinsTheNew() throws Exception {
        inMeetingOne();

        VideoInviteActivity second = invite("m-2", "ysx-7f3a91c2");
        tap(clock, second, R.id.accept_tv);
        // The second invite asks before it leaves the current meeting.
        TestApi.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog leave = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("离开当前视频并接受新的视频邀请？", shadowOf(leave).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // its SDK start (200 ms) adds its meeting listener
        assertEquals("确定", leave.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The current meeting must be left before the new one is joined, in that order.
        assertEquals(Arrays.asList("join m-1 8801234567 张伟 ysx-7f3a91c2", "leave m-1",
                "join m-2 8807654321 张伟 ysx-7f3a91c2"), meetings().requests);
    }
}

/*
 * Robolectric tests drive the online-consultation web screen (ZxwzActivity) and its chat screen
 * (ZxwzChatActivity) through helpers inherited from ChatTestSupport, which open a page on the test
 * server, feed in links the web app would follow and read back started pages and the consult
 * record. The pay tests set HPayApi's paid answer before following a pay link, then wait on
 * toasts, dialogs and the consult's fields. The file-input test walks the storage and then the
 * camera permission request before the picker. The chat test moves the shared clock to pass from
 * the refund countdown to the end countdown.
 */
package com.dallavan.zxwz;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.event.Event;
import com.dallavan.chat.ChatTestSupport;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.testing.TestApi;
import com.dallavan.zxwz.activity.ZxwzActivity;
import com.dallavan.zxwz.activity.ZxwzChatActivity;
import com.healthpay.payment.hpaysdk.HPayApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online consultation: the web app's screen, its pay link through the pay flow, its file inputs, the chat's bar. */
@RunWith(RobolectricTestRunner.class)
public class ZxwzTest extends ChatTestSupport {

    /**
     * The pay tests use this as the consult fee for consult 7001; the refused-group test swaps
     * busType to "6" for the same consult.
     */
    private static final String FEE_7001 = "{\"busType\":\"5\",\"consultId\":7001}";

    /**
     * Each test starts here, and the check fails the test unless the WebView's last load was the
     * base URL plus the query-online route.
     */
    private ZxwzActivity consultPage() throws InterruptedException {
        ZxwzActivity web = page("/zxwz/ZxwzActivity", "/#/queryOnline/index", ZxwzActivity.class);
        assertEquals(server.baseUrl() + "/#/queryOnline/index",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        return web;
    }

    @Test
    public void payAConsultThroughItsLinkAndReachTheResultPage() throws Exception {
        ZxwzActivity web = consultPage();
        // The test that expects the unpaid answer does not call this, and it sees the failure
        // toast instead.
        HPayApi.setAnswerPaid(true);
        assertTrue(link(web, payLink("queryOnlinePay", "20.00", FEE_7001)));
        awaitToast("支付成功");
        // A paid consult ends on the result page with result=ok and a back link to the consult
        // history, and the web screen itself finishes.
        assertEquals(server.baseUrl() + "/#/payResult?result=ok&backPath=/queryHistory/index&backName=查看我的问诊记录&",
                startedPage(ZxwzActivity.class));
        assertTrue(web.isFinishing());
        // "21" is the status the chat test below gives a paid consult, and the group id is
        // expected to be set once the payment succeeds.
        assertEquals("21", consult("7001").getString("consultStatus"));
        assertEquals("G7001", consult("7001").getString("groupId"));
    }

    @Test
    public void theSdkAnsweringUnpaidLeavesTheConsultToPayAndAnUnconfirmedTradeOpensTheRetryPage() throws Exception {
        ZxwzActivity web = consultPage();
        link(web, payLink("queryOnlinePay", "20.00", FEE_7001));
        awaitToast("支付失败");
        assertFalse(web.isFinishing());
        EventBus.getDefault().post(new Event("WechatPaySuccessEvent"));   // a result the server does not confirm
        awaitToast("订单未支付");
        // The failure page's back link leads to the confirm-pay route for cid 7001, and the
        // consult stays at "10", so it can still be paid.
        assertEquals(server.baseUrl() + "/#/payResult?result=fail&backPath=/queryOnline/confirmPay?cid=7001&backName=重新支付&",
                startedPage(ZxwzActivity.class));
        assertEquals("10", consult("7001").getString("consultStatus"));
    }

    @Test
    public void aRefusedChatGroupTakesTheLoadingDialogDown() throws Exception {
        ZxwzActivity web = consultPage();
        HPayApi.setAnswerPaid(true);
        link(web, payLink("queryOnlinePay", "20.00", "{\"busType\":\"6\",\"consultId\":7001}"));   // not a consult fee
        // This waits for two things together: the createIMChatGroups request has been answered,
        // and the latest dialog has been dismissed.
        TestApi.await(() -> server.answered().contains("auth/consult/base/createIMChatGroups")
                && !ShadowDialog.getLatestDialog().isShowing());
        // Unlike the paid path in the first test, the web screen stays open when the group is
        // refused.
        assertFalse(web.isFinishing());
    }

    /**
     * The permission is granted on the shadow application before the callback runs, so a
     * permission check inside onRequestPermissionsResult already sees it granted.
     */
    private static void grant(Activity activity, int requestCode, String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void aFileInputAsksThePermissionsInTurnThenGetsThePickedPicturesCompressed() throws Exception {
        ZxwzActivity web = consultPage();
        WebView view = web.findViewById(R.id.webView);
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        // This calls the chrome client's file chooser directly, as a page's file input would, with
        // picked::set as the value callback and null chooser params.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, picked::set, null);
        ShadowActivity screen = shadowOf(web);
        // The requests come in a fixed order: storage with request code 1 and then camera with
        // code 2, and the camera request is only looked for after storage has been granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, screen.getLastRequestedPermission().requestedPermissions[0]);
        grant(web, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Manifest.permission.CAMERA, screen.getLastRequestedPermission().requestedPermissions[0]);
        grant(web, 2, Manifest.permission.CAMERA);

        // Each permission request is also recorded as a started-for-result intent, so those
        // intents are skipped to reach the picker.
        ShadowActivity.IntentForResult picker;
        do {
            picker = screen.getNextStartedActivityForResult();
        } while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(picker.intent.getAction()));
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // The picker answers RESULT_OK with the URI that photo(web) gives.
        screen.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo(web)));
        TestApi.await(() -> picked.get() != null);
        assertEquals(1, picked.get().length);
        // The page receives exactly one URI, and it comes through this provider authority.
        assertEquals("com.dallavan.hlwyy.pub.provider", picked.get()[0].getAuthority());
    }

    @Test
    public void aPaidConsultCountsDownToItsRefundCanBeCancelledAndOnceTakenCountsDownToItsEnd() throws Exception {
        // The test keeps the returned object and changes it later on, at the doctor-takes-it step,
        // and the chat's later loads are expected to see that change.
        JSONObject consult = consult("7001", "21", "acceptBefore");
        chatLink(consultPage(), "queryOnlineIM", "7001");
        ZxwzChatActivity chat = next(ZxwzChatActivity.class);
        TestApi.await(() -> "后自动退款".equals(text(chat, R.id.instruction_tv)));
        assertEquals(View.GONE, chat.findViewById(R.id.input_menu).getVisibility());
        String waiting = text(chat, R.id.left_time_tv);
        // The countdown must read 0 hours, 59 minutes and any number of seconds.
        assertTrue(waiting, waiting.matches("0小时59分\\d+秒"));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        // The text changes after one second on the test clock, which shows that the countdown
        // ticks on that clock.
        TestApi.await(() -> !waiting.equals(text(chat, R.id.left_time_tv)));

        // Cancelling needs the tap and then a confirm in the dialog, after which the cancel-reason
        // page for cid 7001 is started.
        tap(clock, chat, R.id.tv_cancel);
        ShellTestSupport.tap(awaitDialog("确定"), true);
        assertEquals(server.baseUrl() + "/queryHistory/cancelReason?cid=7001&", startedPage(ZxwzActivity.class));

        consult.put("consultStatus", "22");   // the doctor takes it
        // 3,600,500 ms is 3,600 s plus 500 ms, so the end lies one hour and half a second ahead of
        // the wall clock.
        consult.put("endBefore", System.currentTimeMillis() + 3_600_500);
        clock.advanceTimeBy(1, TimeUnit.HOURS);   // the refund countdown is over: the bar is loaded again
        TestApi.await(() -> "后问诊结束".equals(text(chat, R.id.instruction_tv)));
        // Once the consult is taken, the input bar shows and the cancel button is hidden.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.input_menu).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.tv_cancel).getVisibility());
    }
}

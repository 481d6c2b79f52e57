/*
 * Drives the sign-in screen end to end under Robolectric against a freshly seeded API server,
 * logged in as an account with three registrations today and one two days ahead. openFromHome
 * reaches the screen through the main tabs, and row polls the list until a doctor's row shows a
 * given pay status. Each test then taps through to the registration form, the queue, the payment
 * flow or the no-card dialog. Tests may edit the server's store under its lock so the app reads
 * consistent data, and tearDown undoes the statics a test changes.
 */
package com.dallavan.sign;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.activity.AppointPayActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.basepay.activity.PaySuccessActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.queue.activity.QueueHomeActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.sign.activity.GhdActivity;
import com.dallavan.sign.activity.SignHomeActivity;
import com.dallavan.testing.TestApi;
import com.healthpay.payment.hpaysdk.HPayApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.concurrent.atomic.AtomicReference;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.appoint.AppointTestSupport.item;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialogSaying;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.nextScreen;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in and numbers (/sign/SignHomeActivity, Home menu): today's registrations, the registration form, sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")   // the three rows of today in view
public class SignHomeActivityTest {

    /**
     * Restarted for each test; its store holds the seed data that the assertions read and that the
     * tests edit.
     */
    private HospitalApiServer server;
    /**
     * The test scheduler from rxClock, passed to every tap so that timed Rx steps can be advanced.
     */
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        // restart must come before login, because login calls the API at the base URL that restart
        // sets.
        server = TestApi.restart();
        clock = rxClock();
        TestApi.login("13500135000", "123456");   // 王芳: today at the hospital with her son and her father
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        // Clears the Rx hooks so that the next test's rxClock starts from the defaults.
        RxJavaPlugins.reset();
        // HPayApi's paid answer is static and the sign-in test sets it to true, so it goes back to
        // false before the next test.
        HPayApi.setAnswerPaid(false);
    }

    private SignHomeActivity openFromHome() throws InterruptedException {
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(com.dallavan.hlwyy.pub.R.id.flow_layout)).getChildAt(1).performClick();
        return launch(awaitStartedActivity(), SignHomeActivity.class);
    }

    /** The list's row of this doctor, once the list shows it with this pay status. */
    private static View row(SignHomeActivity sign, String doctor, String payStatus) throws InterruptedException {
        // Holds the match across the polling lambda; when several rows match, the last one scanned
        // wins.
        AtomicReference<View> found = new AtomicReference<>();
        TestApi.await(() -> {
            RecyclerView list = sign.findViewById(R.id.recyclerview);
            // The list may not be inflated yet on early polls, so a null list just means another
            // looper turn.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (doctor.equals(text(row, R.id.doc_tv)) && payStatus.equals(text(row, R.id.pay_status_tv))) {
                    found.set(row);
                }
            }
            return found.get() != null;
        });
        // await throws AssertionError after about 5 s, so this never returns null.
        return found.get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysRegistrationsLeadToTheFormAndTheQueue() throws Exception {
        SignHomeActivity sign = openFromHome();
        View paid = row(sign, "孙丽", "已支付");
        View unpaid = row(sign, "陈晓燕", "未支付");
        // RecyclerView lays out only the rows in view, so this count depends on the 800dp height
        // in @Config; the registration two days ahead must not be listed.
        assertEquals(3, ((RecyclerView) sign.findViewById(R.id.recyclerview)).getChildCount());   // not the one in two days
        assertEquals("陈子豪(2100012362)", text(paid, R.id.name_tv));
        assertTrue(text(paid, R.id.time_tv).endsWith("  14:30-15:00"));
        // Paid rows hide the sign-in button, and unpaid rows hide the form button.
        assertEquals(View.GONE, paid.findViewById(R.id.sign_tv).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.ghd_tv).getVisibility());

        LocalDate today = LocalDate.now(ZoneId.of("Asia/Shanghai"));
        // This is the number of years back to the nearest multiple of four. A year leaving
        // remainder 3 gives 3, and a year divisible by four gives 4, so the birthday year is
        // always a multiple of four and falls on today's month and day.
        int age = today.getYear() % 4 == 0 ? 4 : today.getYear() % 4;
        LocalDate birthday = today.minusYears(age);   // today, in a leap year (when this one is not one)
        // Edited under the store's lock, which each API call also takes, so no answer sees a
        // half-written entry; family entry 1 is the patient the form assertions expect.
        synchronized (server.store()) {
            server.store().account("13500135000").getJSONArray("family").getJSONObject(1).put("birthdate",
                    birthday.atStartOfDay(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli());
        }
        tap(clock, paid.findViewById(R.id.ghd_tv));
        View form = launch(awaitStartedActivity(), GhdActivity.class).findViewById(android.R.id.content);
        // The form fills asynchronously, so the other fields are read only after the name shows.
        TestApi.await(() -> "陈子豪".equals(text(form, R.id.name_tv)));
        assertEquals("男", text(form, R.id.sex_tv));
        // A birthday falling exactly today must count as a full year, so the form shows age
        // itself; in the remainder-3 case that is 3.
        assertEquals(age + "岁", text(form, R.id.age_tv));
        assertEquals("2100012362", text(form, R.id.number_tv));
        assertEquals("已支付", text(form, R.id.pay_status_tv));
        assertEquals("儿科门诊", text(form, R.id.dept_tv));
        assertEquals("14:30-15:00", text(form, R.id.time_tv));
        assertEquals("2", text(form, R.id.jzxh_tv));
        assertEquals("门诊楼1楼C区2诊室", text(form, R.id.address_tv));
        // The QR image must be a BitmapDrawable carrying a bitmap; any other drawable fails the
        // cast.
        assertNotNull(((BitmapDrawable) ((ImageView) form.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap());

        tap(clock, unpaid.findViewById(R.id.queue_tv));
        assertEquals(QueueHomeActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInPaysTheFeeAndTheListShowsItPaid() throws Exception {
        SignHomeActivity sign = openFromHome();
        tap(clock, row(sign, "陈晓燕", "未支付").findViewById(R.id.sign_tv));
        Intent route = awaitStartedActivity();
        // The default is true, so a missing extra fails just as a wrong one does.
        assertFalse(route.getBooleanExtra("isCloud", true));
        assertEquals("HIS000000000101", route.getStringExtra("hisOrderNumber"));
        // The family member passed on carries the logged-in account's mobile.
        assertEquals("13500135000", ((FamilyVo) route.getParcelableExtra("familyVo")).mobile);
        AppointPayActivity pay = launch(route, AppointPayActivity.class);
        TestApi.await(() -> text(pay.findViewById(android.R.id.content), R.id.detail_tv).startsWith("挂号费：20.00元"));
        item(pay, R.id.pay_item_tv, "支付宝支付").performClick();
        // Set before confirming so that the payment SDK answers with success when the confirm tap
        // calls it.
        HPayApi.setAnswerPaid(true);
        tap(clock, pay.findViewById(R.id.confirm_tv));

        PaySuccessActivity success = launch(awaitStartedActivity(), PaySuccessActivity.class);
        Toolbar toolbar = success.findViewById(R.id.toolbar);
        // The success toolbar's menu is filled after the screen starts, so the test polls for the
        // item.
        TestApi.await(() -> toolbar.getMenu().findItem(R.id.item_common) != null);
        tap(clock, toolbar.getMenu().findItem(R.id.item_common).getActionView());   // 完成: signed in
        // Back on the list, the same doctor's row now shows as paid and offers the form.
        assertEquals(View.VISIBLE, row(sign, "陈晓燕", "已支付").findViewById(R.id.ghd_tv).getVisibility());
        tap(clock, row(sign, "陈晓燕", "已支付").findViewById(R.id.queue_tv));   // her number waits in 陈晓燕's room
        View queue = launch(awaitStartedActivity(), QueueHomeActivity.class).findViewById(android.R.id.content);
        // The queue lists the account holder, with the card number, under number 3.
        assertEquals("王芳(2100012361)", text(item(queue, R.id.my_num_tv, "3"), R.id.name_tv));

        // Every booking of the account gets orderStatus 2 under the store's lock; the list is then
        // expected to reload on the posted event and find nothing to show.
        synchronized (server.store()) {   // cancelled at the window meanwhile
            for (Object booking : server.store().account("13500135000").getJSONArray("appointments")) {
                ((JSONObject) booking).put("orderStatus", 2);
            }
        }
        EventBus.getDefault().post(new Event("RechargeSuccessEvent"));
        // The base empty view's title appears once the reload finishes with no rows.
        TestApi.await(() -> sign.findViewById(com.dallavan.baselib.R.id.base_empty_title_tv) != null);
    }

    @Test
    public void withoutACardNumberSignInShowsTheMessage() throws Exception {
        SignHomeActivity sign = openFromHome();
        View unpaid = row(sign, "刘明", "未支付");
        // A patient without a card number shows the no-card marker in place of the number.
        assertEquals("王国强(未办卡)", text(unpaid, R.id.name_tv));

        tap(clock, unpaid.findViewById(R.id.sign_tv));
        awaitDialogSaying("未办卡，无法签到取号");
        // The dialog is the whole answer, and no screen is started.
        assertNull(nextScreen());
    }
}

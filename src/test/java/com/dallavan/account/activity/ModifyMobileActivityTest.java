/*
 * Tests changing the logged-in user's mobile in two steps: pass a check by SMS code or by ID
 * number, then enter and confirm the new mobile with a code. Each step change slides a step bar,
 * so the test waits out the slide before reading the next step's fields. Success logs the user
 * out, moves the account to the new number and opens login. Failure leaves both the session and
 * the old account as they were.
 */
package com.dallavan.account.activity;

import android.os.Looper;

import com.dallavan.account.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.common.UserSession;
import com.dallavan.hlwyy.pub.ShellTestSupport.Events;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.account.AccountTestSupport.wrongCode;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the mobile (/account/ModifyMobileActivity): choose a check, pass it, then the new mobile. */
@RunWith(RobolectricTestRunner.class)
public class ModifyMobileActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;
    private Events events;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        clock = rxClock();
        events = new Events().register();
        // The seeded account logs in first, since this screen changes the current user's mobile.
        TestApi.login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        events.unregister();
        RxJavaPlugins.reset();
    }

    /** The step bar slides for 600 ms; the next step shows when the slide ends. */
    private static void slide() {
        // Idling 700 ms, 100 ms past the slide, makes sure the end-of-slide callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    @Test
    public void changeMobileAfterAnSmsCheckThenLogInAgain() throws Exception {
        AccountSettingActivity account = startRoute("/account/AccountSettingActivity", AccountSettingActivity.class);
        tap(clock, account, R.id.modify_mobile_layout);
        ModifyMobileActivity modify = launch(awaitStartedActivity(), ModifyMobileActivity.class);

        // Chooses the SMS check, and the first step then opens after the slide.
        tap(clock, modify, R.id.verify_by_code_rtv);
        slide();
        // The first step fills in the current mobile, so the code goes to the number already on
        // the account.
        assertEquals("13800138000", text(modify, R.id.mobile_edt));
        tap(clock, modify, R.id.get_code_tv);
        awaitToast("验证码已发送");
        type(modify, R.id.verify_code_edt, server.lastSmsCode("13800138000"));
        tap(clock, modify, R.id.next_tv);
        // The button's label changing to the confirm text marks the move to the second step.
        TestApi.await(() -> "确定".equals(text(modify, R.id.next_tv)));
        slide();
        // The second step clears the mobile field for the new number.
        assertEquals("", text(modify, R.id.mobile_edt));
        type(modify, R.id.mobile_edt, "13600136000");
        tap(clock, modify, R.id.get_code_tv);
        // No toast is awaited here; the test waits until the server has recorded a code for the
        // new number.
        TestApi.await(() -> server.lastSmsCode("13600136000") != null);
        type(modify, R.id.verify_code_edt, server.lastSmsCode("13600136000"));
        tap(clock, modify, R.id.next_tv);

        // A successful change opens the login screen rather than returning to settings.
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        awaitToast("手机号更改成功，请重新登录");
        assertTrue(modify.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        // The forced logout is posted as an event that other screens can react to.
        assertTrue(events.names.contains("LogoutEvent"));
        // The account moves to the new number, so none is stored under the old one.
        assertNull(server.store().account("13800138000"));
        // The password is unchanged, so it now logs in under the new number.
        TestApi.login("13600136000", "123456");
    }

    @Test
    public void idNumberCheckThenTheNewMobileRefusesWhatTheRulesAndTheServerRefuse() throws Exception {
        ModifyMobileActivity modify = startRoute("/account/ModifyMobileActivity", ModifyMobileActivity.class);
        // Chooses the ID-number check, which relabels the first step's input field.
        tap(clock, modify, R.id.verify_by_certification_rtv);
        slide();
        assertEquals("证件号码", text(modify, R.id.verify_name_tv));
        tap(clock, modify, R.id.next_tv);
        awaitToast("请输入证件号码");
        // A well-formed ID number that does not match the account is refused by the server.
        type(modify, R.id.verify_code_edt, "330106198501010022");
        tap(clock, modify, R.id.next_tv);
        awaitToast("身份证号与账号信息不符");
        // The matching ID number passes the check and moves the screen to the second step.
        type(modify, R.id.verify_code_edt, "33010619850101001X");
        tap(clock, modify, R.id.next_tv);
        TestApi.await(() -> "确定".equals(text(modify, R.id.next_tv)));
        slide();

        // In the second step, an empty mobile is refused on submit.
        tap(clock, modify, R.id.next_tv);
        awaitToast("请输入手机号");
        // A 10-digit number is refused locally, and no SMS is sent.
        type(modify, R.id.mobile_edt, "1360013600");
        tap(clock, modify, R.id.get_code_tv);
        awaitToast("请输入正确的手机号");
        assertNull(server.lastSmsCode("1360013600"));
        type(modify, R.id.mobile_edt, "13600136000");
        tap(clock, modify, R.id.get_code_tv);
        awaitToast("验证码已发送");
        // A wrong code for the new number is refused by the server.
        type(modify, R.id.verify_code_edt, wrongCode(server.lastSmsCode("13600136000")));
        tap(clock, modify, R.id.next_tv);
        awaitToast("验证码错误");

        assertFalse(modify.isFinishing());
        // Every failure leaves the user logged in and creates no account under the new number.
        assertTrue(UserSession.isLoggedIn());
        assertNull(server.store().account("13600136000"));
    }
}

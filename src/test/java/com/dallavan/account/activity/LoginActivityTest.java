/*
 * Tests logging in by password and by SMS code. Each happy path starts from a route that needs a
 * login and checks that, after login, the interrupted target opens with its extras. The session,
 * events and stored token are checked along the way. The refusal test walks the empty, malformed
 * and server-refused cases in both modes and ends with no session and no stored token. An Events
 * recorder, registered per test, collects the names of posted events.
 */
package com.dallavan.account.activity;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.hlwyy.pub.activity.my.SettingActivity;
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
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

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

/** Logging in (/account/LoginActivity) by password and by SMS code, each reached from a route that needs a login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;
    private Events events;

    @Before
    public void setUp() throws Exception {
        // Each test starts with no one logged in, which lets the guarded routes below redirect to
        // login.
        server = TestApi.restart();
        // Installed before any screen subscribes, so click throttling and the code countdown both
        // run on this clock.
        clock = rxClock();
        // Registered before any screen starts, so events posted during login are recorded.
        events = new Events().register();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        // Unregistered so later tests do not keep feeding this recorder.
        events.unregister();
        RxJavaPlugins.reset();
    }

    @Test
    public void passwordLoginGoesOnToTheInterruptedAccountSettings() throws Exception {
        SettingActivity settings = startRoute("/app/SettingActivity", SettingActivity.class);
        // The account settings route needs a login, so tapping it opens the login screen instead.
        tap(clock, settings, com.dallavan.hlwyy.pub.R.id.account_setting_layout);
        Intent toLogin = awaitStartedActivity();
        // The login intent carries the interrupted route in AROUTER_PATH, which is what login
        // resumes afterwards.
        assertEquals("/account/AccountSettingActivity", toLogin.getStringExtra("AROUTER_PATH"));
        LoginActivity login = launch(toLogin, LoginActivity.class);

        type(login, R.id.mobile_edt, "13800138000");
        type(login, R.id.pwd_edt, "123456");
        tap(clock, login, R.id.login_tv);

        // After login the interrupted route opens as a new activity, and the login screen
        // finishes.
        AccountSettingActivity account = launch(awaitStartedActivity(), AccountSettingActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(UserSession.isLoggedIn());
        // Other screens learn of the login through this event, so its name must appear in what was
        // posted.
        assertTrue(events.names.contains("LoginSuccessEvent"));
        assertEquals("13800138000", UserSession.getMobile());
        assertEquals("13800138000", text(account, R.id.mobile_tv));
        // the token kept in the session opens the calls that need a login
        AtomicReference<String> family = new AtomicReference<>();
        // A call under the auth path needs a login; its success listener stores the raw data.
        new ApiRequest().setUrl("auth/ainfo/contact/list").setSuccessListener((msg, data, p) -> family.set(data)).get();
        // The request completes asynchronously, so the test polls until the listener has set a
        // value.
        TestApi.await(() -> family.get() != null);
        // Seeing a seeded contact shows that the saved token was accepted, not just that the local
        // session flag is set.
        assertTrue(family.get().contains("张伟"));
    }

    @Test
    public void codeLoginGoesOnToTheInterruptedPageWithItsExtras() throws Exception {
        String url = server.baseUrl() + "/#/about/news";
        // The web route is opened with no login; the second argument comes from the app's
        // IAppService, and with it the jump ends on the login screen.
        ARouter.getInstance().build("/common/WebActivity").withString("title", "新闻").withString("url", url)
                .navigation(RuntimeEnvironment.getApplication(), ARouter.getInstance().navigation(IAppService.class).getProvider());
        LoginActivity login = launch(awaitStartedActivity(), LoginActivity.class);

        // Switches the form to code mode, where the password field takes the SMS code.
        tap(clock, login, R.id.code_indicator_layout);
        type(login, R.id.mobile_edt, "13800138000");
        tap(clock, login, R.id.get_code_tv);
        awaitToast("验证码已发送");
        // One clock second lets the countdown start: the button reads 60s and stops taking clicks.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        TestApi.await(() -> "60s".equals(text(login, R.id.get_code_tv)));
        assertFalse(login.findViewById(R.id.get_code_tv).isClickable());
        // In code mode the pwd_edt field holds the code read from the server.
        type(login, R.id.pwd_edt, server.lastSmsCode("13800138000"));
        tap(clock, login, R.id.login_tv);

        // The interrupted web route resumes with its original title and url extras intact.
        Intent web = awaitStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("新闻", web.getStringExtra("title"));
        assertEquals(url, web.getStringExtra("url"));
        assertTrue(UserSession.isLoggedIn());
        assertEquals("13800138000", UserSession.getLoginUser().mobile);
    }

    @Test
    public void refusesEmptyOrMalformedInputAndWhatTheServerRefuses() throws Exception {
        LoginActivity login = startRoute("/account/LoginActivity", LoginActivity.class);
        // An empty form is refused on the mobile number first.
        tap(clock, login, R.id.login_tv);
        awaitToast("请输入手机号");
        type(login, R.id.mobile_edt, "13800138000");
        // With a mobile number but no password, the password is asked for next.
        tap(clock, login, R.id.login_tv);
        awaitToast("请输入密码");
        type(login, R.id.pwd_edt, "654321");
        // The password is well formed but wrong, so only the server refuses it.
        tap(clock, login, R.id.login_tv);
        awaitToast("账号或密码错误");

        tap(clock, login, R.id.code_indicator_layout);
        // A 10-digit number is refused before any SMS is sent, as the null check below confirms.
        type(login, R.id.mobile_edt, "1380013800");
        tap(clock, login, R.id.get_code_tv);
        awaitToast("请输入正确的手机号");
        assertNull(server.lastSmsCode("1380013800"));
        type(login, R.id.mobile_edt, "13900139000");
        tap(clock, login, R.id.get_code_tv);
        awaitToast("验证码已发送");
        // A wrong code of the right shape is refused by the server.
        type(login, R.id.pwd_edt, wrongCode(server.lastSmsCode("13900139000")));
        tap(clock, login, R.id.login_tv);
        awaitToast("验证码错误");

        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        // No login succeeded, so the stored token is the empty default.
        assertEquals("", SpHelper.getInstance().getString("token"));
    }
}

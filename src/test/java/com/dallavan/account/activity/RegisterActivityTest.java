/*
 * Tests registering a new account by SMS code and opening the agreement page without a login. The
 * happy path starts from the login screen, registers, and logs in with the new credentials on the
 * login screen underneath. The refusal test checks the mobile number before sending a code, then
 * the password length, the match and the allowed characters in that order, and leaves the code for
 * the server. It ends with no account created.
 */
package com.dallavan.account.activity;

import android.content.Intent;

import com.dallavan.account.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.common.WebActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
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

/** Registering (/account/RegisterActivity, reached from the login screen) and its agreement link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        // The store that the refusal test inspects belongs to this server instance.
        server = TestApi.restart();
        clock = rxClock();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        LoginActivity login = startRoute("/account/LoginActivity", LoginActivity.class);
        // The login screen's register link only produces an intent, which launch turns into the
        // register screen.
        tap(clock, login, R.id.register_tv);
        RegisterActivity register = launch(awaitStartedActivity(), RegisterActivity.class);

        type(register, R.id.mobile_edt, "13700137000");
        tap(clock, register, R.id.get_code_tv);
        awaitToast("验证码已发送");
        // The code comes from the server's record of the last SMS sent to the new number.
        type(register, R.id.verify_code_edt, server.lastSmsCode("13700137000"));
        type(register, R.id.pwd_edt, "abc12345");
        type(register, R.id.confirm_pwd_edt, "abc12345");
        // On this screen register_tv is the submit button; the same id on the login screen is the
        // link that was tapped above.
        tap(clock, register, R.id.register_tv);
        awaitToast("注册成功，请登录");
        // A successful registration closes the register screen, and the login screen beneath it
        // takes the new credentials.
        assertTrue(register.isFinishing());

        type(login, R.id.mobile_edt, "13700137000");
        type(login, R.id.pwd_edt, "abc12345");
        tap(clock, login, R.id.login_tv);
        // Login completes asynchronously, so the test waits for the screen to close before
        // checking the session.
        TestApi.await(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        assertEquals("13700137000", UserSession.getLoginUser().mobile);
    }

    @Test
    public void agreementLinkOpensForALoggedOutUser() throws Exception {
        RegisterActivity register = startRoute("/account/RegisterActivity", RegisterActivity.class);
        // The agreement link opens without a login, going straight to WebActivity rather than the
        // login screen.
        tap(clock, register, R.id.protocal_tv);
        Intent page = awaitStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The page url is built from the server's base url, so it follows whichever test server is
        // running.
        assertEquals(server.baseUrl() + "/static/protocol.html", page.getStringExtra("url"));
    }

    @Test
    public void refusesWhatTheRulesAndTheServerRefuse() throws Exception {
        RegisterActivity register = startRoute("/account/RegisterActivity", RegisterActivity.class);
        // With no mobile entered, the code button is refused first.
        tap(clock, register, R.id.get_code_tv);
        awaitToast("请输入手机号");
        // A number starting with 2 fails the format check.
        type(register, R.id.mobile_edt, "23700137000");
        tap(clock, register, R.id.get_code_tv);
        awaitToast("请输入正确的手机号");
        // An already registered number is refused by the server, and the null check below shows no
        // SMS was sent.
        type(register, R.id.mobile_edt, "13900139000");
        tap(clock, register, R.id.get_code_tv);
        awaitToast("该手机号已注册");
        assertNull(server.lastSmsCode("13900139000"));

        type(register, R.id.mobile_edt, "13700137000");
        tap(clock, register, R.id.get_code_tv);
        awaitToast("验证码已发送");
        // The code is wrong, but the password rules are checked first, so the 5-character password
        // is refused for its length.
        type(register, R.id.verify_code_edt, wrongCode(server.lastSmsCode("13700137000")));
        type(register, R.id.pwd_edt, "abc12");
        type(register, R.id.confirm_pwd_edt, "abc12");
        tap(clock, register, R.id.register_tv);
        awaitToast("密码长度须为6-20位，请重新输入");
        // Now 6 characters, the password passes the length check but no longer matches the confirm
        // field, which still holds "abc12".
        type(register, R.id.pwd_edt, "abc123");
        tap(clock, register, R.id.register_tv);
        awaitToast("两次输入的密码不一致，请重新输入");
        // The underscore breaks the rule allowing only digits and letters, which is checked after
        // length and match.
        type(register, R.id.pwd_edt, "abc_12");
        type(register, R.id.confirm_pwd_edt, "abc_12");
        tap(clock, register, R.id.register_tv);
        awaitToast("密码只能由数字和字母组成，请重新输入");
        // With a valid, matching password, only the wrong code is left for the server to refuse.
        type(register, R.id.pwd_edt, "abc123");
        type(register, R.id.confirm_pwd_edt, "abc123");
        tap(clock, register, R.id.register_tv);
        awaitToast("验证码错误");

        assertFalse(register.isFinishing());
        // Every attempt was refused, so no account exists for the new number.
        assertNull(server.store().account("13700137000"));
    }
}

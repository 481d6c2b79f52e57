/*
 * Tests resetting a forgotten password by SMS code against the test server. The happy path opens
 * the reset screen from the login screen, reads the sent code from the server, resets the
 * password, and logs in with the new one on the login screen still underneath. The refusal test
 * checks the mobile number first, then the passwords, and leaves the code for the server, and it
 * confirms that the stored password is unchanged.
 */
package com.dallavan.account.activity;

import com.dallavan.account.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.common.UserSession;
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

/** Resetting a forgotten password (/account/ForgetPwdActivity, reached from the login screen). */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        // Installed before any screen starts, so every throttled click runs on this clock.
        clock = rxClock();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        // Returns the computation scheduler to its default for later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void resetThenLogInWithTheNewPassword() throws Exception {
        LoginActivity login = startRoute("/account/LoginActivity", LoginActivity.class);
        // The forgot-password link only yields an intent, which launch turns into the reset
        // screen.
        tap(clock, login, R.id.forget_pwd_tv);
        ForgetPwdActivity reset = launch(awaitStartedActivity(), ForgetPwdActivity.class);

        type(reset, R.id.mobile_edt, "13900139000");
        tap(clock, reset, R.id.get_code_tv);
        awaitToast("验证码已发送");
        // The code is read from the server's record of the last SMS sent to that number, not from
        // the device.
        type(reset, R.id.verify_code_edt, server.lastSmsCode("13900139000"));
        type(reset, R.id.pwd_edt, "new12345");
        type(reset, R.id.confirm_pwd_edt, "new12345");
        tap(clock, reset, R.id.submit_tv);
        awaitToast("新密码设置成功，请登录");
        // A successful reset closes the reset screen and returns to the login screen.
        assertTrue(reset.isFinishing());

        // The login screen stays open under the reset screen, so this same instance takes the new
        // credentials.
        type(login, R.id.mobile_edt, "13900139000");
        type(login, R.id.pwd_edt, "new12345");
        tap(clock, login, R.id.login_tv);
        // Login completes asynchronously, so the test waits for the screen to close before
        // checking the session.
        TestApi.await(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        assertEquals("13900139000", UserSession.getLoginUser().mobile);
    }

    @Test
    public void refusesWhatTheRulesAndTheServerRefuse() throws Exception {
        ForgetPwdActivity reset = startRoute("/account/ForgetPwdActivity", ForgetPwdActivity.class);
        // With no mobile entered, submit is refused before any other field is looked at.
        tap(clock, reset, R.id.submit_tv);
        awaitToast("请输入手机号");
        // A 10-digit number fails the format check on the code button.
        type(reset, R.id.mobile_edt, "1390013900");
        tap(clock, reset, R.id.get_code_tv);
        awaitToast("请输入正确的手机号");
        // A well-formed number that has no account is refused by the server.
        type(reset, R.id.mobile_edt, "13700137000");
        tap(clock, reset, R.id.get_code_tv);
        awaitToast("该手机号未注册");
        // No SMS was recorded, so the refusal came before any code was sent.
        assertNull(server.lastSmsCode("13700137000"));

        type(reset, R.id.mobile_edt, "13900139000");
        tap(clock, reset, R.id.get_code_tv);
        awaitToast("验证码已发送");
        // The code is wrong, but the password fields are checked on the device first, so the code
        // is the last thing judged.
        type(reset, R.id.verify_code_edt, wrongCode(server.lastSmsCode("13900139000")));
        type(reset, R.id.pwd_edt, "new12345");
        tap(clock, reset, R.id.submit_tv);
        awaitToast("请输入确认密码");
        // The confirm password differs from the new one only in its last digit.
        type(reset, R.id.confirm_pwd_edt, "new12346");
        tap(clock, reset, R.id.submit_tv);
        awaitToast("两次输入的密码不一致，请重新输入");
        // With matching passwords, only the wrong code is left for the server to refuse.
        type(reset, R.id.confirm_pwd_edt, "new12345");
        tap(clock, reset, R.id.submit_tv);
        awaitToast("验证码错误");

        assertFalse(reset.isFinishing());
        // Every attempt was refused, so the seeded password is still stored in encrypted form.
        assertEquals(EncryptUtil.encrypt("abc12345"), server.store().account("13900139000").getString("password"));
    }
}

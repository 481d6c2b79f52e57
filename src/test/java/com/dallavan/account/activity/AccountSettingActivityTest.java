/*
 * Tests the account settings screen and the password change against the test server, logged in as
 * a seeded account before each test. One test changes the password and proves the server took it
 * by logging in with the new one. The other walks the form's checks in the order the screen
 * applies them and ends by confirming that the stored password did not change.
 */
package com.dallavan.account.activity;

import com.dallavan.account.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.baselib.util.EncryptUtil;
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
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Account settings (/account/AccountSettingActivity) and changing the password (/account/ModifyPwdActivity). */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        // The store that the second test inspects belongs to this server instance.
        server = TestApi.restart();
        // Installed before any screen starts, so that every throttled click stream uses this
        // clock.
        clock = rxClock();
        TestApi.login("13900139000", "abc12345");
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        // Without the reset, later tests would keep this TestScheduler as their computation
        // scheduler.
        RxJavaPlugins.reset();
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        AccountSettingActivity account = startRoute("/account/AccountSettingActivity", AccountSettingActivity.class);
        assertEquals("13900139000", text(account, R.id.mobile_tv));
        tap(clock, account, R.id.modify_pwd_layout);
        // The tap only produces an intent; launch builds the activity that the intent names.
        ModifyPwdActivity modify = launch(awaitStartedActivity(), ModifyPwdActivity.class);

        type(modify, R.id.old_pwd_edt, "abc12345");
        type(modify, R.id.new_pwd_edt, "xyz67890");
        type(modify, R.id.confirm_pwd_edt, "xyz67890");
        tap(clock, modify, R.id.submit_tv);
        awaitToast("修改成功");
        assertTrue(modify.isFinishing());
        // Logging in with the new password shows that the server stored it, not just that the
        // screen closed.
        TestApi.login("13900139000", "xyz67890");
    }

    @Test
    public void refusesWhatTheRulesAndTheServerRefuse() throws Exception {
        // Opened directly by route, with no settings screen beneath it.
        ModifyPwdActivity modify = startRoute("/account/ModifyPwdActivity", ModifyPwdActivity.class);
        // With every field empty, the first refusal is for the missing old password.
        tap(clock, modify, R.id.submit_tv);
        awaitToast("请输入原密码");
        type(modify, R.id.old_pwd_edt, "abc12345");
        // The new password equals the old one, so the sameness check fires before any rule or
        // confirm check.
        type(modify, R.id.new_pwd_edt, "abc12345");
        type(modify, R.id.confirm_pwd_edt, "abc12345");
        tap(clock, modify, R.id.submit_tv);
        awaitToast("新密码不能与原密码相同，请重新输入");
        // At 22 characters the new password breaks the rule, and this is caught before the confirm
        // field is compared.
        type(modify, R.id.new_pwd_edt, "xyz6789012345678901234");
        tap(clock, modify, R.id.submit_tv);
        awaitToast("新密码不符合规则，请重新输入");
        // The new password is now valid, but the confirm field still holds the old value, so the
        // two differ.
        type(modify, R.id.new_pwd_edt, "xyz67890");
        tap(clock, modify, R.id.submit_tv);
        awaitToast("确认密码和新密码不一致，请重新输入");
        // With the form valid, only the server can object, and the old password is off by its last
        // digit.
        type(modify, R.id.old_pwd_edt, "abc12346");
        type(modify, R.id.confirm_pwd_edt, "xyz67890");
        tap(clock, modify, R.id.submit_tv);
        awaitToast("原密码错误");

        assertFalse(modify.isFinishing());
        // The store keeps passwords in EncryptUtil's form, so the expected value is encrypted the
        // same way before comparing.
        assertEquals(EncryptUtil.encrypt("abc12345"), server.store().account("13900139000").getString("password"));
    }
}

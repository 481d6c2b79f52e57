/*
 * Tests certificate management for the account holder's own entry, reached from the family list.
 * The screen lists each bound card as its type and number, and unbinding a card asks for
 * confirmation; certifying again by card brings the row back. While other cards remain, unbinding
 * keeps the screen open. After the last card is unbound the screen closes, the stored member's
 * period changes and the session loses its certification. setUp does not log in; the test logs in
 * itself before opening the list.
 */
package com.dallavan.family.activity;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.UserSession;
import com.dallavan.family.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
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
import static com.dallavan.family.FamilyTestSupport.member;
import static com.dallavan.family.FamilyTestSupport.pick;
import static com.dallavan.family.FamilyTestSupport.row;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Managing certificates (/family/CertificateManageActivity) from the family list: cards grouped by account, unbind. */
@RunWith(RobolectricTestRunner.class)
public class CertificateManageActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;
    private ShellTestSupport.Events events;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        clock = rxClock();
        events = new ShellTestSupport.Events().register();
    }

    @After
    public void tearDown() {
        events.unregister();
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
    }

    /**
     * Finds the row by its card label, taps its unbind button and confirms.
     */
    private void unbind(CertificateManageActivity manage, String card) throws InterruptedException {
        tap(clock, row(manage, R.id.common_tv, card).findViewById(R.id.remove_bind_tv));
        ShellTestSupport.tap(awaitDialog("确定"), true);
    }

    @Test
    public void unbindEachAccountUntilNoneIsLeft() throws Exception {
        TestApi.login("13800138000", "123456");
        MyFamilyListActivity list = startRoute("/family/MyFamilyListActivity", MyFamilyListActivity.class);
        tap(clock, row(list, R.id.name_tv, "张伟").findViewById(R.id.certificate_tv));
        CertificateManageActivity manage = launch(awaitStartedActivity(), CertificateManageActivity.class);
        // The screen shows the member's ID number.
        assertEquals("33010619850101001X", text(manage, R.id.idcard_tv));
        // Waits for the 一卡通 row, so both cards are listed before any unbind.
        row(manage, R.id.common_tv, "一卡通 2100012345");

        unbind(manage, "社保（医保）卡 A33010012345");
        awaitToast("解除绑定成功");
        // With a card still bound, the screen stays open.
        assertFalse(manage.isFinishing());
        // member returns the store's own object, so self is read again at the end, after all the
        // unbinds.
        JSONObject self = member(server, "13800138000", "张伟");
        // One of the two cards is left.
        assertEquals(1, self.getJSONArray("listHisBusCard").size());
        // Checked at once, since the toast has already shown.
        assertTrue(events.names.contains("RemoveBindSuccessEvent"));

        // certified again by card type and number, the card's row comes back
        tap(clock, manage, R.id.add_other_account_tv);
        CertificateActivity certificate = launch(awaitStartedActivity(), CertificateActivity.class);
        // 否 chooses certification by card type and number.
        ShellTestSupport.tap(awaitDialog("是"), false);
        certificate.findViewById(R.id.card_type_layout).performClick();
        // Index 1 of the card type wheel is 社保（医保）卡.
        pick(1);
        type(certificate, R.id.card_num_edt, "A33010012345");
        tap(clock, certificate, R.id.submit_tv);
        awaitToast("认证成功");
        // The management screen, still open behind the certification screen, lists the card again.
        row(manage, R.id.common_tv, "社保（医保）卡 A33010012345");

        unbind(manage, "社保（医保）卡 A33010012345");
        RecyclerView rows = manage.findViewById(R.id.recyclerview);
        // Waits until the removed row is gone, so the next lookup sees the list with one row.
        TestApi.await(() -> rows.getChildCount() == 1);
        unbind(manage, "一卡通 2100012345");
        // Unbinding the last card closes the screen.
        TestApi.await(manage::isFinishing);
        // Once no card is left, the stored period becomes "2".
        assertEquals("2", self.getString("certificationValidityPeriod"));
        // the list reloads and takes the certification off the session
        TestApi.await(() -> events.names.contains("UpdateToUnCertificateEvent"));
        // The session's user is no longer certified.
        assertFalse(UserSession.getLoginUser().isCertificated());
    }
}

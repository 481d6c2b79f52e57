/*
 * Tests real-name certification against the test server. The screen is opened with a member's
 * FamilyVo, and the answer to the first dialog chooses the route: 是 leads to the reserved phone
 * and an SMS code, 否 to a card type and number. The phone route ends in a dialog listing the
 * member's cards, where at least one must be chosen before binding. Success finishes the screen,
 * posts a CertificateSuccessEvent and updates the stored member. events is registered before each
 * test and unregistered after it, so the names it collects belong to that test alone.
 */
package com.dallavan.family.activity;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.model.FamilyVo;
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
import org.robolectric.shadows.ShadowDialog;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.account.AccountTestSupport.wrongCode;
import static com.dallavan.family.FamilyTestSupport.addMember;
import static com.dallavan.family.FamilyTestSupport.familyVo;
import static com.dallavan.family.FamilyTestSupport.member;
import static com.dallavan.family.FamilyTestSupport.pick;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Real-name certification of a member (/family/CertificateActivity): by the reserved phone, by card type and number. */
@RunWith(RobolectricTestRunner.class)
public class CertificateActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;
    /**
     * Records the names of events posted while it is registered.
     */
    private ShellTestSupport.Events events;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        clock = rxClock();
        TestApi.login("13800138000", "123456");
        events = new ShellTestSupport.Events().register();
    }

    @After
    public void tearDown() {
        events.unregister();
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
    }

    private static CertificateActivity open(FamilyVo member, boolean byPhone) throws InterruptedException {
        ARouter.getInstance().build("/family/CertificateActivity").withParcelable("familyVo", member).navigation();
        // The route only starts the activity; launch builds the screen from the started intent.
        CertificateActivity certificate = launch(awaitStartedActivity(), CertificateActivity.class);
        ShellTestSupport.tap(awaitDialog("是"), byPhone);   // "first certification?" 是: reserved phone, 否: card
        return certificate;
    }

    /** Asks for the code to the reserved phone, once it shows masked. */
    private void sendCode(CertificateActivity certificate, String masked) throws InterruptedException {
        // The screen shows the reserved phone masked, and the code is asked for only once that
        // text appears.
        TestApi.await(() -> masked.equals(text(certificate, R.id.mobile_edt)));
        tap(clock, certificate, R.id.get_code_tv);
        // Sending the code needs a confirmation first.
        ShellTestSupport.tap(awaitDialog("确定"), true);
        awaitToast("已成功发送短信");
    }

    @Test
    public void reservedPhoneBindsTheChosenCards() throws Exception {
        CertificateActivity certificate = open(familyVo(server, "13800138000", "李秀英"), true);
        // The reserved phone 13700137000 shows with its middle four digits hidden.
        sendCode(certificate, "137****7000");
        // Uses the code the server last sent to the reserved phone, so the submit passes.
        type(certificate, R.id.verify_code_edt, server.lastSmsCode("13700137000"));
        tap(clock, certificate, R.id.submit_tv);

        // The card choice dialog is recognised by its confirm button, because another dialog may
        // still have been the latest before it.
        TestApi.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv) != null);
        Dialog choose = ShadowDialog.getLatestDialog();
        RecyclerView cards = choose.findViewById(com.dallavan.baselib.R.id.recyclerview);
        // The member has two cards to offer.
        assertEquals(2, cards.getChildCount());
        choose.findViewById(R.id.confirm_tv).performClick();
        // Confirming with no card chosen is refused and the dialog stays open, so the same rows
        // are tapped next.
        awaitToast("请选择要绑定的就诊卡");
        tap(clock, cards.getChildAt(0));
        tap(clock, cards.getChildAt(1));
        choose.findViewById(R.id.confirm_tv).performClick();
        awaitToast("认证成功");
        assertTrue(certificate.isFinishing());
        // The event is awaited rather than asserted at once, so an event posted after the toast
        // still counts.
        TestApi.await(() -> events.names.contains("CertificateSuccessEvent"));

        JSONObject kept = member(server, "13800138000", "李秀英");
        // After certification the stored period is "1"; a member who is not certified keeps "0".
        assertEquals("1", kept.getString("certificationValidityPeriod"));
        JSONArray bound = kept.getJSONArray("listHisBusCard");
        // The first bound card is checked by its bus card id, and the second by its card number.
        assertEquals("504", bound.getJSONObject(0).getString("patientBusCardId"));
        assertEquals("A33010012347", bound.getJSONObject(1).getString("patientBusCardNumber"));
    }

    @Test
    public void cardTypeAndNumberBindOneCard() throws Exception {
        // A fresh copy of 李秀英 under id 11 with its own ID number, so this route starts from an
        // uncertified member.
        CertificateActivity certificate = open(addMember(server, "13800138000", 11, "周敏", "330102199007070016"), false);
        // Answering 否 shows the card fields straight away.
        assertEquals(View.VISIBLE, certificate.findViewById(R.id.card_layout).getVisibility());
        certificate.findViewById(R.id.card_type_layout).performClick();
        // Index 0 of the card type wheel is 一卡通.
        pick(0);
        assertEquals("一卡通", text(certificate, R.id.card_type_tv));
        type(certificate, R.id.card_num_edt, "2100012350");
        tap(clock, certificate, R.id.submit_tv);
        awaitToast("认证成功");
        assertTrue(certificate.isFinishing());
        JSONObject kept = member(server, "13800138000", "周敏");
        assertEquals("1", kept.getString("certificationValidityPeriod"));
        // The typed number matches the card the server holds as 507, and that card is now bound.
        assertEquals("507", kept.getJSONArray("listHisBusCard").getJSONObject(0).getString("patientBusCardId"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        CertificateActivity certificate = open(familyVo(server, "13800138000", "李秀英"), true);
        sendCode(certificate, "137****7000");
        tap(clock, certificate, R.id.submit_tv);
        // An empty code is refused first.
        awaitToast("请输入验证码");
        // The server answers the code from wrongCode with 验证码错误.
        type(certificate, R.id.verify_code_edt, wrongCode(server.lastSmsCode("13700137000")));
        tap(clock, certificate, R.id.submit_tv);
        awaitToast("验证码错误");
        // A refused code leaves the member uncertified, with the period still "0".
        assertEquals("0", member(server, "13800138000", "李秀英").getString("certificationValidityPeriod"));
    }
}

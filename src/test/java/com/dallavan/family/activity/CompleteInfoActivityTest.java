/*
 * Walks a whole flow from the Me tab. An account with no ID number is sent to
 * CompleteInfoActivity, whose intent keeps the route the user first asked for. Saving the form
 * leads to certification, and certifying ends on that route's screen. The second test checks that
 * saving an uncertified holder's filled form keeps the stored birthdate on the day shown. The
 * default time zone is pinned to Asia/Shanghai around every test, because birthdates are stored as
 * epoch milliseconds and the expected values hold only at that offset.
 */
package com.dallavan.family.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.family.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.family.FamilyTestSupport.saveItem;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Completing one's own info (/family/CompleteInfoActivity): reached when a screen needs an ID number the session
 * lacks, then certification by the reserved phone, then the screen first asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class CompleteInfoActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;
    /**
     * The zone found before the test; tearDown puts it back so the pinned zone doesn't leak into
     * other test classes.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // restart returns the server; its store and last SMS code let the tests check what the app
        // actually sent.
        server = TestApi.restart();
        clock = rxClock();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
        TimeZone.setDefault(zone);
    }

    @Test
    public void completeOwnInfoThenCertifyThenGoOn() throws Exception {
        TestApi.login("13900139000", "abc12345");
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(com.dallavan.hlwyy.pub.R.id.tabLayout)).getChildAt(2).performClick();
        tap(clock, main, com.dallavan.hlwyy.pub.R.id.my_family_layout);   // needs an ID number first
        Intent completeIntent = awaitStartedActivity();
        // The intent targets CompleteInfoActivity but carries the family list route in
        // AROUTER_PATH, the screen to reach once the info is complete.
        assertEquals("/family/MyFamilyListActivity", completeIntent.getStringExtra("AROUTER_PATH"));
        CompleteInfoActivity complete = launch(completeIntent, CompleteInfoActivity.class);
        // The mobile field is filled from the session after launch, so the test waits for it
        // before typing.
        TestApi.await(() -> "13900139000".equals(text(complete, R.id.mobile_edt)));
        assertEquals("身份证", text(complete, R.id.certificate_type_tv));
        // The relation row stays hidden when completing one's own info.
        assertEquals(View.GONE, complete.findViewById(R.id.relation_layout).getVisibility());

        type(complete, R.id.name_edt, "陈静");
        EditText idcard = complete.findViewById(R.id.certificate_num_edt);
        // The ID is set while its field has focus, and then focus moves to the mobile field. The
        // birthday shown right after comes from digits 7 to 14 of the ID, 19920909, as the
        // national ID format lays them out.
        idcard.requestFocus();
        idcard.setText("330106199209090029");
        complete.findViewById(R.id.mobile_edt).requestFocus();
        assertEquals("1992-09-09", text(complete, R.id.birthday_tv));
        tap(clock, saveItem(complete));
        // Saving asks for confirmation first; tapping 确定 sends the form.
        ShellTestSupport.tap(awaitDialog("确定"), true);
        Intent certificateIntent = awaitStartedActivity();
        assertEquals("/family/MyFamilyListActivity", certificateIntent.getStringExtra("AROUTER_PATH"));
        // The certification intent carries the just-saved self as familyVo, holding the typed ID
        // number.
        FamilyVo self = certificateIntent.getParcelableExtra("familyVo");
        assertEquals("330106199209090029", self.idcard);
        // The session's user is updated as well as the server's copy.
        assertEquals("陈静", UserSession.getLoginUser().realname);
        // First family entry of the account in the fake server's store, the self record the form
        // saved.
        JSONObject kept = server.store().account("13900139000").getJSONArray("family").getJSONObject(0);
        assertEquals("陈静", kept.getString("realname"));
        // The ID's 17th digit, 2, is even, and the saved sexcode is 0.
        assertEquals(0, kept.getIntValue("sexcode"));
        assertEquals(715968000000L, kept.getLongValue("birthdate"));   // 1992-09-09 00:00 in Shanghai

        // the reserved phone is the account's own; its one card is bound at once
        CertificateActivity certificate = launch(certificateIntent, CertificateActivity.class);
        // The first dialog on the certification screen is answered 是 because the reserved phone is
        // the account's own; the masked account number then fills the mobile field.
        ShellTestSupport.tap(awaitDialog("是"), true);
        TestApi.await(() -> "139****9000".equals(text(certificate, R.id.mobile_edt)));
        tap(clock, certificate, R.id.get_code_tv);
        // Sending the code needs one more confirmation.
        ShellTestSupport.tap(awaitDialog("确定"), true);
        awaitToast("已成功发送短信");
        // Types the code the fake server issued for this phone.
        type(certificate, R.id.verify_code_edt, server.lastSmsCode("13900139000"));
        tap(clock, certificate, R.id.submit_tv);
        awaitToast("认证成功");
        assertTrue(UserSession.getLoginUser().isCertificated());
        // After certifying, the flow goes on to the family list, the route kept since the start.
        assertEquals(MyFamilyListActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        // kept was fetched before certifying and still shows the bound card, so the store updates
        // that object in place.
        assertEquals("2100012349", kept.getJSONArray("listHisBusCard").getJSONObject(0).getString("patientBusCardNumber"));
        assertEquals("1", kept.getString("certificationValidityPeriod"));
    }

    @Test
    public void theHolderSavedFromTheMeTabKeepsTheBirthdateShown() throws Exception {
        JSONObject kept = server.store().account("13800138000").getJSONArray("family").getJSONObject(0);
        kept.put("certificationValidityPeriod", "0");   // not certified: the Me tab opens the form editable
        TestApi.login("13800138000", "123456");
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(com.dallavan.hlwyy.pub.R.id.tabLayout)).getChildAt(2).performClick();
        tap(clock, main, com.dallavan.hlwyy.pub.R.id.complete_info_layout);
        CompleteInfoActivity complete = launch(awaitStartedActivity(), CompleteInfoActivity.class);
        // The birthday shown comes from the seeded account, not from an ID typed here.
        assertEquals("1985-01-01", text(complete, R.id.birthday_tv));

        tap(clock, saveItem(complete));
        ShellTestSupport.tap(awaitDialog("确定"), true);
        assertEquals(473356800000L, kept.getLongValue("birthdate"));   // 1985-01-01 00:00 in Shanghai
    }
}

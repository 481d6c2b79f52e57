/*
 * Tests the add-member form against the test server. Each test restarts the server, installs a
 * TestScheduler clock for Rx timing and logs in; teardown closes the screens and restores Rx. The
 * main path goes from the family list into the form and fills it with the shared pickers and the
 * ID-number helper. It then saves through the toolbar item and the confirmation dialog, and checks
 * the started certification screen, the stored member and the reloaded list. The refusal test
 * checks the toasts shown when the name is missing and when the ID number fails.
 */
package com.dallavan.family.activity;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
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
import org.robolectric.annotation.Config;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.family.FamilyTestSupport.member;
import static com.dallavan.family.FamilyTestSupport.pick;
import static com.dallavan.family.FamilyTestSupport.row;
import static com.dallavan.family.FamilyTestSupport.saveItem;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adding a member (/family/AddFamilyActivity): the form, what an ID card fills in, the refusals, certification next. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AddFamilyActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        // The server is restarted before login, so each test starts from fresh store data.
        server = TestApi.restart();
        // clock is the TestScheduler that tap advances, so timed Rx steps run without real
        // waiting.
        clock = rxClock();
        TestApi.login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        // Resetting removes the scheduler hooks, so they do not reach the next test.
        RxJavaPlugins.reset();
    }

    private static AddFamilyActivity openForm() throws InterruptedException {
        // isAddFamily set to true opens the form for a new member; launch then builds the screen
        // from the intent that navigation started.
        ARouter.getInstance().build("/family/AddFamilyActivity").withBoolean("isAddFamily", true).navigation();
        return launch(awaitStartedActivity(), AddFamilyActivity.class);
    }

    /** Types the ID number and moves on, as a user does: the number's birthday and sex fill in. */
    private static void typeIdCard(AddFamilyActivity form, String number) {
        EditText idcard = form.findViewById(R.id.certificate_num_edt);
        // The focus change is the step that matters: the fields are filled when focus leaves the
        // ID field for the mobile field, not by setText alone.
        idcard.requestFocus();
        idcard.setText(number);
        form.findViewById(R.id.mobile_edt).requestFocus();
    }

    @Test
    public void addAMemberThenCertificationOpens() throws Exception {
        MyFamilyListActivity list = startRoute("/family/MyFamilyListActivity", MyFamilyListActivity.class);
        // Waits for the existing member's row, so the list has loaded before the add is tapped.
        row(list, R.id.name_tv, "李秀英");
        tap(clock, list, R.id.add_family_layout);
        AddFamilyActivity form = launch(awaitStartedActivity(), AddFamilyActivity.class);

        type(form, R.id.name_edt, "周敏");
        form.findViewById(R.id.relation_layout).performClick();
        // Index 5 of the relation wheel is 兄弟姐妹, which is stored as relation "6".
        pick(5);
        assertEquals("兄弟姐妹", text(form, R.id.relation_tv));
        // Digits 7 to 14 give the birthday 19900707, and the odd 17th digit gives male, stored as
        // sexcode 1.
        typeIdCard(form, "330102199007070016");
        assertEquals("1990-07-07", text(form, R.id.birthday_tv));
        assertEquals("男", text(form, R.id.sex_tv));
        type(form, R.id.mobile_edt, "13600136000");
        tap(clock, saveItem(form));
        // Saving asks for confirmation first; the member is sent only after 确定 is tapped.
        ShellTestSupport.tap(awaitDialog("确定"), true);

        Intent certificate = awaitStartedActivity();
        assertEquals(CertificateActivity.class.getName(), certificate.getComponent().getClassName());
        FamilyVo added = certificate.getParcelableExtra("familyVo");
        assertEquals("周敏", added.realname);
        // The form closes itself once certification starts.
        assertTrue(form.isFinishing());
        JSONObject kept = member(server, "13800138000", "周敏");
        // The id the server assigned is the same one handed on to certification.
        assertEquals(added.id, kept.getIntValue("id"));
        assertEquals("6", kept.getString("relation"));
        assertEquals(1, kept.getIntValue("sexcode"));
        assertEquals(647276400000L, kept.getLongValue("birthdate"));   // 1990-07-07 00:00 in Shanghai (summer time then)
        assertEquals("13600136000", kept.getString("mobile"));
        row(list, R.id.name_tv, "周敏");   // the list reloads on the added event
    }

    @Test
    public void refusals() throws Exception {
        AddFamilyActivity form = openForm();
        tap(clock, saveItem(form));
        awaitToast("请输入姓名");
        type(form, R.id.name_edt, "周敏");
        typeIdCard(form, "330102199007070017");   // wrong check digit
        tap(clock, saveItem(form));
        awaitToast("请输入正确的证件号码");
        // A rejected number fills in no birthday.
        assertEquals("", text(form, R.id.birthday_tv));
    }
}

/*
 * Tests smart triage, opened from the first Home tile. It covers the patient info screen preset
 * from the logged-in account, the triage page URL built from sex and age in months, and where the
 * page's department links lead: a doctor list, a department picker, or a toast. setUp pins the
 * default time zone and sets up a controllable Rx clock before logging in. tearDown restores the
 * zone and resets the Rx plugin hooks, because both are global and would otherwise leak into other
 * tests. pickBirthday finds the wheel picker among the shown dialogs, sets a date and confirms it.
 */
package com.dallavan.intelligent;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dallavan.appoint.activity.DocListActivity;
import com.dallavan.common.model.DeptVo;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.intelligent.activity.IntelligentActivity;
import com.dallavan.intelligent.activity.IntelligentPatientInfoActivity;
import com.dallavan.intelligent.activity.IntelligentSelectDeptActivity;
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

import java.util.Calendar;
import java.util.TimeZone;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.appoint.AppointTestSupport.item;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart triage (/intelligent/IntelligentPatientInfoActivity, Home menu): sex and birthday, the triage page, matched departments. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentTriageTest {

    private HospitalApiServer server;
    private TestScheduler clock;
    /**
     * The default zone from before the test, restored in tearDown.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));   // the hospital's zone, the seed's birth dates are in it
        server = TestApi.restart();
        // Passed to every tap call; the Rx plugin hooks are reset in tearDown.
        clock = rxClock();
        TestApi.login("13800138000", "123456");   // 张伟, male, born 1985-01-01
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
        TimeZone.setDefault(zone);
    }

    private IntelligentPatientInfoActivity openFromHome() throws InterruptedException {
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(com.dallavan.hlwyy.pub.R.id.flow_layout)).getChildAt(0).performClick();
        return launch(awaitStartedActivity(), IntelligentPatientInfoActivity.class);
    }

    /** Picks a date on the birthday picker and confirms it. */
    private void pickBirthday(IntelligentPatientInfoActivity info, int year, int month, int day) throws Exception {
        info.findViewById(R.id.birthday_layout).performClick();
        // A one-element array, because the lambda cannot assign a local; if several dialogs match,
        // the last one wins.
        Dialog[] picker = new Dialog[1];   // the picker, not a dialog the main tabs may still show
        TestApi.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A dialog counts only if it is still showing and contains the wheels view.
                if (dialog.isShowing() && dialog.findViewById(com.dallavan.baselib.R.id.base_picker_wheels) != null) {
                    picker[0] = dialog;
                }
            }
            return picker[0] != null;
        });
        ViewGroup wheels = picker[0].findViewById(com.dallavan.baselib.R.id.base_picker_wheels);
        ((NumberPicker) wheels.getChildAt(0)).setValue(year);
        ((NumberPicker) wheels.getChildAt(1)).setValue(month);
        ((NumberPicker) wheels.getChildAt(2)).setValue(day);
        picker[0].findViewById(com.dallavan.baselib.R.id.base_picker_confirm_tv).performClick();
    }

    @Test
    public void oneMatchedDepartmentGoesToItsDoctors() throws Exception {
        IntelligentPatientInfoActivity info = openFromHome();
        assertEquals(View.VISIBLE, info.findViewById(R.id.male_select_iv).getVisibility());
        // Sex and birthday start from the logged-in account's record.
        assertEquals("1985-01-01", text(info, R.id.birthday_tv));

        info.findViewById(R.id.female_iv).performClick();
        pickBirthday(info, 2015, 1, 1);
        assertEquals("2015-01-01", text(info, R.id.birthday_tv));
        tap(clock, info, R.id.confirm_tv);
        Intent page = awaitStartedActivity();
        // Age in months is the milliseconds since the birthday divided into 30-day months and
        // truncated; for example, 3650 days gives 121, since 3650/30 is 121.67. Calendar.Builder's
        // month 0 is January, read in the pinned zone.
        long ageMonth = (System.currentTimeMillis() - new Calendar.Builder().setDate(2015, 0, 1).build().getTimeInMillis())
                / 30 / 24 / 60 / 60 / 1000;
        // gender=0 matches the female choice made above.
        assertEquals(server.baseUrl() + "/clinic/view/home?gender=0&ageMonth=" + ageMonth + "&channel_id=YOUR_CHANNEL_ID",
                page.getStringExtra("url"));

        IntelligentActivity triage = launch(page, IntelligentActivity.class);
        WebView webView = triage.findViewById(com.dallavan.common.R.id.webView);
        // The link carries a standard department name and code, and the app maps them to the
        // hospital's own department, which has a different name.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "bgys://department?ksName=儿科&ksCode=EK");
        DocListActivity docs = launch(awaitStartedActivity(), DocListActivity.class);
        assertEquals("儿科门诊", ((DeptVo) docs.getIntent().getParcelableExtra("deptVo")).departmentName);
        item(docs, R.id.doc_name_tv, "孙丽");

        // a standard department the hospital has none for
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "bgys://department?ksName=中医科&ksCode=ZYK");
        awaitToast("未查询到科室信息");
    }

    @Test
    public void severalMatchedDepartmentsArePickedFromAList() throws Exception {
        IntelligentPatientInfoActivity info = openFromHome();
        // Confirming without any changes uses the account's own sex and birthday.
        tap(clock, info, R.id.confirm_tv);
        IntelligentActivity triage = launch(awaitStartedActivity(), IntelligentActivity.class);
        WebView webView = triage.findViewById(com.dallavan.common.R.id.webView);
        // This code matches two hospital departments, so a picker screen opens instead of a doctor
        // list.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "bgys://department?ksName=内科&ksCode=NK"));

        IntelligentSelectDeptActivity select = launch(awaitStartedActivity(), IntelligentSelectDeptActivity.class);
        RecyclerView list = select.findViewById(R.id.recyclerview);
        // Rows appear once the matched departments have loaded; exactly two are expected.
        TestApi.await(() -> list.getChildCount() == 2);
        assertEquals("心血管内科", ((TextView) list.getChildAt(0).findViewById(R.id.dept_tv)).getText().toString());
        assertEquals("消化内科", ((TextView) list.getChildAt(1).findViewById(R.id.dept_tv)).getText().toString());
        list.getChildAt(1).performClick();
        DocListActivity docs = launch(awaitStartedActivity(), DocListActivity.class);
        // The chosen row's department code is carried to the doctor list.
        assertEquals("102", ((DeptVo) docs.getIntent().getParcelableExtra("deptVo")).departmentCode);
        item(docs, R.id.doc_name_tv, "刘明");
    }

    @Test
    public void aBirthdayOfTodayIsRefused() throws Exception {
        IntelligentPatientInfoActivity info = openFromHome();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based while the picker's month is 1-based, hence the +1.
        pickBirthday(info, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        awaitToast("无法选择今天及以后的日期");
        // The refused date leaves the earlier birthday in place.
        assertEquals("1985-01-01", text(info, R.id.birthday_tv));
    }
}

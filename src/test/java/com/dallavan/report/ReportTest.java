/*
 * Robolectric tests of the report screens against a HospitalApiServer restarted for each test.
 * Each test logs in, then opens the reports home through ARouter with a source of 1 for outpatient
 * or 2 for inpatient, waits for the started intent and launches it. From there the lab or exam
 * entry starts the list, and a row starts the detail, each launched from the intent it started.
 * The RecordsTestSupport helpers find rows and wait until texts are shown. Some tests first edit
 * the server's store to set up a lapsed certification, and others pick another family member to
 * reach an empty list.
 */
package com.dallavan.report;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.report.activity.CheckDetailActivity;
import com.dallavan.report.activity.CheckReportActivity;
import com.dallavan.report.activity.InspectDetailActivity;
import com.dallavan.report.activity.InspectReportActivity;
import com.dallavan.report.activity.ReportHomeActivity;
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
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.order.RecordsTestSupport.family;
import static com.dallavan.order.RecordsTestSupport.pickFamily;
import static com.dallavan.order.RecordsTestSupport.row;
import static com.dallavan.order.RecordsTestSupport.rows;
import static com.dallavan.order.RecordsTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Reports (/report/ReportHomeActivity): lab and exam report lists and details, outpatient and inpatient. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Restarted per test; tests edit its store to set up a patient's state before logging in.
     */
    private HospitalApiServer server;
    /**
     * Rx virtual time handed to tap.
     */
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        clock = rxClock();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
    }

    /** The reports home as Home opens it (source 1 outpatient, 2 inpatient), once the patient shows. */
    private ReportHomeActivity home(int source, String patient) throws InterruptedException {
        // Navigates through ARouter with the source extra; awaitStartedActivity then yields the
        // started intent and launch builds the screen from it.
        ARouter.getInstance().build("/report/ReportHomeActivity").withInt("source", source).navigation();
        ReportHomeActivity home = launch(awaitStartedActivity(), ReportHomeActivity.class);
        // The patient loads after the screen starts, so shown waits for the name before the caller
        // taps anything.
        shown(home, R.id.name_tv, patient);
        return home;
    }

    @Test
    public void anOutpatientLabReportShowsItsItemsWithTheFlaggedResults() throws Exception {
        TestApi.login("13800138000", "123456");
        ReportHomeActivity home = home(1, "张伟");
        // Source 1 gives the outpatient title.
        assertEquals("门诊报告", text(home, R.id.title_tv));
        tap(clock, home, R.id.inspect_layout);
        InspectReportActivity list = launch(awaitStartedActivity(), InspectReportActivity.class);
        View report = row(list, R.id.item_name_tv, "血常规");
        // The list row carries the report's date.
        assertEquals("2024-05-10", ((TextView) report.findViewById(R.id.date_tv)).getText().toString());
        tap(clock, report);
        InspectDetailActivity detail = launch(awaitStartedActivity(), InspectDetailActivity.class);

        assertEquals("张伟", text(detail, R.id.patient_name_tv));
        assertEquals("李敏", text(detail, R.id.report_doc_tv));
        TextView high = (TextView) row(detail, R.id.item_name_tv, "白细胞计数").findViewById(R.id.result_tv);
        // A result above its range gets an up arrow appended.
        assertEquals("11.2×10^9/L ↑", high.getText().toString());
        Spanned flagged = (Spanned) high.getText();
        // The flagged result is also coloured red through a foreground span over the text.
        assertEquals(detail.getColor(R.color.red),
                flagged.getSpans(0, flagged.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        // A result inside its range shows with no arrow.
        shown(detail, R.id.result_tv, "145g/L");
        // A result below its range gets a down arrow.
        shown(detail, R.id.result_tv, "15.0% ↓");
        // The reference range is shown as its own column next to the result.
        assertEquals("3.5-9.5", ((TextView) row(detail, R.id.item_name_tv, "白细胞计数")
                .findViewById(R.id.reference_range_tv)).getText().toString());
    }

    @Test
    public void anOutpatientExamReportShowsItsFindings() throws Exception {
        TestApi.login("13800138000", "123456");
        ReportHomeActivity home = home(1, "张伟");
        tap(clock, home, R.id.check_layout);
        CheckReportActivity list = launch(awaitStartedActivity(), CheckReportActivity.class);
        tap(clock, row(list, R.id.item_name_tv, "胸部X线"));
        CheckDetailActivity detail = launch(awaitStartedActivity(), CheckDetailActivity.class);
        shown(detail, R.id.item_name_tv, "胸部X线");
        shown(detail, R.id.item_content_tv, "支气管炎性改变，请结合临床。");
        shown(detail, R.id.report_doc_tv, "周杰");
    }

    @Test
    public void theInpatientReportsListOnlyTheStaysReports() throws Exception {
        TestApi.login("13800138000", "123456");
        ReportHomeActivity home = home(2, "张伟");
        // Source 2 gives the inpatient title.
        assertEquals("住院报告", text(home, R.id.title_tv));
        tap(clock, home, R.id.inspect_layout);
        InspectReportActivity list = launch(awaitStartedActivity(), InspectReportActivity.class);
        row(list, R.id.item_name_tv, "肝功能");
        // Only the current stay's one report is listed, though outpatient reports exist for the
        // same patient.
        assertEquals(1, rows(list.getWindow().getDecorView(), R.id.recyclerview));
    }

    @Test
    public void anUncertifiedPatientGetsNoReports() throws Exception {
        // Zeroing the first family member's certification validity makes that patient uncertified.
        synchronized (server.store()) {   // an id card on file, the certification lapsed
            server.store().account("13800138000").getJSONArray("family").getJSONObject(0)
                    .put("certificationValidityPeriod", "0");
        }
        TestApi.login("13800138000", "123456");
        // Opened without home() because no patient name ever shows to wait on.
        ARouter.getInstance().build("/report/ReportHomeActivity").withInt("source", 1).navigation();
        ReportHomeActivity home = launch(awaitStartedActivity(), ReportHomeActivity.class);
        // Waits for the dialog to close, which happens once the patient lookup has finished.
        TestApi.await(() -> !ShadowDialog.getLatestDialog().isShowing());   // the patient has come
        tap(clock, home, R.id.inspect_layout);
        // With no certified patient the lab entry is refused with a toast.
        awaitToast("请选择就诊人");
        // Nothing is started by the refused tap.
        assertNull(ShellTestSupport.nextScreen());
    }

    @Test
    public void aPatientWithoutReportsGetsTheEmptyList() throws Exception {
        TestApi.login("13800138000", "123456");
        ReportHomeActivity home = home(1, "张伟");
        // Picks the account's second family member, taken from the server's data, in place of the
        // first.
        pickFamily(family(server, "13800138000", 1));
        shown(home, R.id.name_tv, "张小雨");
        tap(clock, home, R.id.check_layout);
        Intent started = awaitStartedActivity();
        CheckReportActivity list = launch(started, CheckReportActivity.class);
        // The exam list for a patient without reports shows the empty title.
        shown(list, com.dallavan.baselib.R.id.base_empty_title_tv, "暂无数据");
    }
}

/*
 * Drives the archives screens under Robolectric against a test hospital API server that is
 * restarted for each test. Each test logs a patient in, opens the visit list by its router path,
 * and then checks one path: a visit's detail tabs, its disease-description popup, paging, the
 * certification prompt, the empty list or the prescription screen. The RxJava clock from rxClock
 * is passed to every tap. setUp must run before any screen opens, and tearDown undoes the global
 * state. Expected values are the fixed data the server answers with.
 */
package com.dallavan.archives;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.dallavan.archives.activity.ArchivesDetailActivity;
import com.dallavan.archives.activity.ArchivesListActivity;
import com.dallavan.archives.activity.PrescriptionActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static com.dallavan.order.RecordsTestSupport.family;
import static com.dallavan.order.RecordsTestSupport.pickFamily;
import static com.dallavan.order.RecordsTestSupport.row;
import static com.dallavan.order.RecordsTestSupport.rows;
import static com.dallavan.order.RecordsTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Archives (/archives/ArchivesListActivity): past visits, a visit with its tabs and disease description, prescriptions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // a whole page of visits, a whole prescription on the screen
public class ArchivesTest {

    /**
     * Robolectric's application; its shadow gives the latest popup window that the description
     * tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read for its base URL, its store and the family members of an account when building expected
     * values.
     */
    private HospitalApiServer server;
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        // A new server from TestApi.restart for each test, so no test depends on requests made by
        // another.
        server = TestApi.restart();
        // Kept in a field because every tap is given this scheduler.
        clock = rxClock();
    }

    @After
    public void tearDown() {
        // Screens close first, while the RxJava hooks and Glide are still in place, then both are
        // reset.
        ShellTestSupport.closeScreens();
        // RxJavaPlugins.reset drops every global RxJava hook, so the next test's rxClock starts
        // from default plugins.
        RxJavaPlugins.reset();
        // Glide keeps a process-wide singleton; tearing it down keeps image loads from carrying
        // into the next test.
        Glide.tearDown();
    }

    /** The archive of the visit on this date, opened from the list of the logged-in patient's visits. */
    private ArchivesDetailActivity visit(String date) throws Exception {
        // Login must come before the route starts, because the list loads the visits of the
        // logged-in patient.
        TestApi.login("13800138000", "123456");
        ArchivesListActivity list = startRoute("/archives/ArchivesListActivity", ArchivesListActivity.class);
        // Tapping the row whose time_tv reads the date starts the detail activity; launch then
        // builds that activity from the captured intent.
        tap(clock, row(list, R.id.time_tv, date));
        return launch(awaitStartedActivity(), ArchivesDetailActivity.class);
    }

    private static void tapDescribe(TestScheduler clock, ArchivesDetailActivity archive) {
        // The describe action is an action view on the toolbar menu item, so it is tapped through
        // getActionView rather than clicked as a menu item.
        Toolbar toolbar = archive.findViewById(R.id.toolbar);
        tap(clock, toolbar.getMenu().findItem(R.id.item_common).getActionView());
    }

    @Test
    public void aVisitsArchiveShowsItsRecordPrescriptionsAndReports() throws Exception {
        ArchivesDetailActivity archive = visit("2024-05-10");
        assertEquals("张伟", text(archive, R.id.name_tv));
        assertEquals("2100012345", text(archive, R.id.mzh_tv));
        assertEquals("急性上呼吸道感染", text(archive, R.id.disease_tv));
        // The chief complaint is found as the row whose title_tv has that title, and its
        // content_tv is read.
        assertEquals("咳嗽、咽痛3天", ((TextView) row(archive, R.id.title_tv, "主诉")
                .findViewById(R.id.content_tv)).getText().toString());

        // As the assertions below show, pager page 1 holds prescriptions, page 2 lab reports and
        // page 3 check reports.
        ViewPager tabs = archive.findViewById(R.id.viewpager);
        tabs.setCurrentItem(1);
        shown(archive, R.id.name_tv, "阿莫西林胶囊  0.25g*24粒");
        shown(archive, R.id.use_method_tv, "0.5g  每日3次  口服");
        shown(archive, R.id.qr_code_tv, "NO.CF202405100001");
        shown(archive, R.id.prescribed_doc_tv, "王建国");
        shown(archive, R.id.prescription_date_tv, "2024-05-10");

        tabs.setCurrentItem(2);
        shown(archive, R.id.number_tv, "JY202405100001");
        shown(archive, R.id.hosp_tv, "示例市第一人民医院");
        tabs.setCurrentItem(3);
        // Tapping a check row starts a report activity that carries the CheckVo as the parcelable
        // extra "checkVo".
        tap(clock, row(archive, R.id.name_tv, "胸部X线"));
        assertEquals("胸部X线", ((com.dallavan.report.model.CheckVo) awaitStartedActivity().getParcelableExtra("checkVo")).checkName);
    }

    @Test
    public void theDiseaseDescriptionShowsWithItsPictures() throws Exception {
        ArchivesDetailActivity archive = visit("2024-05-10");
        tapDescribe(clock, archive);
        // The popup appears only after the description request answers, so the test polls until
        // the latest popup exists and is showing.
        TestApi.await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("咳嗽、咽痛", ((TextView) popup.findViewById(R.id.disease_tv)).getText().toString());
        RecyclerView pictures = popup.findViewById(R.id.recyclerview);
        assertEquals(2, pictures.getAdapter().getItemCount());
        // The adapter already counts two pictures, but its children are laid out later, so the
        // test waits for both before tapping the second.
        TestApi.await(() -> pictures.getChildCount() == 2);
        tap(clock, pictures.getChildAt(1).findViewById(R.id.photo_iv));
        Intent picture = awaitStartedActivity();
        // The viewer receives a full URL made of the server's base URL and the image path of the
        // second picture.
        assertEquals(server.baseUrl() + "/images/disease/HIS202405100001_2.png", picture.getStringExtra("url"));
    }

    @Test
    public void aVisitWithoutADescriptionSaysSo() throws Exception {
        ArchivesDetailActivity archive = visit("2024-04-22");
        tapDescribe(clock, archive);
        awaitToast("未获取到病情描述信息");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Null or not showing covers both a popup that was never created and one that was
        // dismissed.
        assertTrue(popup == null || !popup.isShowing());
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheListUntilTheLastOne() throws Exception {
        TestApi.login("13800138000", "123456");
        ArchivesListActivity list = startRoute("/archives/ArchivesListActivity", ArchivesListActivity.class);
        // Used only to make sure the first page is displayed before the rows are counted.
        row(list, R.id.time_tv, "2024-05-10");
        View root = list.getWindow().getDecorView();
        assertEquals(11, rows(root, R.id.recyclerview));   // the ten visits of the first page and the load-more row
        RecyclerView visits = list.findViewById(R.id.recyclerview);
        // Position 10 is the load-more row, and bringing it on screen requests the second page.
        visits.scrollToPosition(10);
        awaitToast("已加载全部");   // the two visits of the second page
        // Ten visits from the first page, two from the second, and the load-more row make 13.
        assertEquals(13, rows(root, R.id.recyclerview));
        visits.scrollToPosition(12);
        shown(list, R.id.time_tv, "2023-06-14");
        // After the last page the footer shows the end text and asks for nothing more.
        shown(list, com.dallavan.baselib.R.id.base_load_more_tv, list.getString(com.dallavan.baselib.R.string.base_load_more_end));
    }

    @Test
    public void anUncertifiedPatientIsOfferedCertification() throws Exception {
        TestApi.login("13900139000", "abc12345");
        ArchivesListActivity list = startRoute("/archives/ArchivesListActivity", ArchivesListActivity.class);
        // The list asks whether to certify in a dialog whose confirm button is found by its text.
        assertEquals("就诊人还未认证，现在去认证吗？", ShellTestSupport.message(awaitDialog("确定")));
        // A null adapter shows that no visit request was made for the uncertified patient.
        assertNull(((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter());   // no visits asked for
    }

    @Test
    public void aPatientWithoutVisitsGetsTheEmptyList() throws Exception {
        TestApi.login("13800138000", "123456");
        ArchivesListActivity list = startRoute("/archives/ArchivesListActivity", ArchivesListActivity.class);
        row(list, R.id.time_tv, "2024-05-10");
        // Picking family member 1 of the same account reloads the list for a patient with no
        // visits, so the empty view shows.
        pickFamily(family(server, "13800138000", 1));
        shown(list, com.dallavan.baselib.R.id.base_empty_title_tv, "暂无数据");
    }

    @Test
    public void theOriginalPrescriptionOpensAsThePayScreensOpenIt() throws Exception {
        TestApi.login("13800138000", "123456");
        // Sends the same extras the pay screens pass: the emergency number, isFromPay set to true
        // and the family member; launch then builds the started activity.
        ARouter.getInstance().build("/archives/PrescriptionActivity")
                .withString("emergencyNumber", "MZ202405100001")
                .withBoolean("isFromPay", true)
                .withParcelable("familyVo", family(server, "13800138000", 0))
                .navigation();
        PrescriptionActivity prescription = launch(awaitStartedActivity(), PrescriptionActivity.class);
        // With isFromPay set, the title reads as the original prescription.
        assertEquals("原始处方", text(prescription, R.id.title_tv));
        shown(prescription, R.id.name_tv, "张伟");
        shown(prescription, R.id.number_tv, "2100012345");
        shown(prescription, R.id.type_tv, "自费");
        shown(prescription, R.id.mobile_tv, "13800138000");
        shown(prescription, R.id.disease_tv, "急性上呼吸道感染");
        shown(prescription, R.id.name_tv, "阿莫西林胶囊  0.25g*24粒");
        shown(prescription, R.id.drug_number_tv, "1盒");
        shown(prescription, R.id.assessor_tv, "孙丽");
    }
}

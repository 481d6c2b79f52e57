/*
 * Opens the orders screen through its route, one source tab at a time, and follows each order's
 * action button to the screen it starts, checking what the test server seeds for the logged-in
 * account. setUp restarts the server and takes the RxJava test clock before logging in, so every
 * test begins with the same data and its taps can advance time. tearDown closes the screens and
 * resets the Rx plugins so nothing carries into the next test. Rows and texts are found with the
 * RecordsTestSupport helpers, which wait until the view is shown.
 */
package com.dallavan.order;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mapapi.map.TextureMapView;
import com.dallavan.baselib.event.Event;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.archives.activity.ArchivesDetailActivity;
import com.dallavan.order.activity.CheckExpressActivity;
import com.dallavan.order.activity.InstructionsOfTakeActivity;
import com.dallavan.order.activity.OrderActivity;
import com.dallavan.order.activity.ScanCodeExecuteActivity;
import com.dallavan.order.fragment.DrugSendListFragment;
import com.dallavan.order.fragment.InspectItemListFragment;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.order.RecordsTestSupport.family;
import static com.dallavan.order.RecordsTestSupport.pickFamily;
import static com.dallavan.order.RecordsTestSupport.row;
import static com.dallavan.order.RecordsTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders (/order/OrderActivity): drug orders to express tracking and pickup, lab and exam orders to report or scan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // every order row on the screen
public class OrderActivityTest {

    /**
     * The application is used through its shadow to grant permissions and to read the latest popup
     * window.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HospitalApiServer server;
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        // restart returns the fresh server, which is kept so tests can count the endpoints it
        // answered.
        server = TestApi.restart();
        // The clock is taken before any screen starts, and tearDown's RxJavaPlugins.reset undoes
        // it.
        clock = rxClock();
        TestApi.login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        // Closes every screen left open so the next test starts with none.
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
    }

    /** The orders screen as the cloud clinic opens it, on the tab of this source. */
    private static OrderActivity orders(int source) throws InterruptedException {
        // Navigates through ARouter instead of starting the activity directly, so the route and
        // its int extra are exercised. launch then builds the activity from the intent ARouter
        // produced.
        ARouter.getInstance().build("/order/OrderActivity").withInt("source", source).navigation();
        return launch(awaitStartedActivity(), OrderActivity.class);
    }

    @Test
    public void aDeliveredDrugOrderShowsItsExpressAndCallsTheCourier() throws Exception {
        // Source 1 opens on the drug tab, as the row texts below show.
        OrderActivity orders = orders(1);
        // A row's rtv button is its action. For an order being delivered, it starts the express
        // screen with the order number as emergencyNumber.
        tap(clock, row(orders, R.id.status_tv, "2项配送中").findViewById(R.id.rtv));
        Intent started = awaitStartedActivity();
        assertEquals("MZ202405100001", started.getStringExtra("emergencyNumber"));
        CheckExpressActivity express = launch(started, CheckExpressActivity.class);

        shown(express, R.id.express_company_tv, "顺丰速运");
        assertEquals("运输中", text(express, R.id.status_tv));
        assertEquals("SF1234567890", text(express, R.id.number_tv));
        shown(express, R.id.address_remark_tv, "杭州转运中心快件已发往杭州市西湖区营业点");
        // ACTION_CALL needs CALL_PHONE. It is granted here so that tapping the number leads to the
        // call intent checked below.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(clock, express, R.id.mobile_tv);
        // Confirms the call dialog, and nextScreen then returns the intent it started.
        ShellTestSupport.tap(awaitDialog(), true);
        Intent call = ShellTestSupport.nextScreen();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("95338", call.getDataString());
    }

    @Test
    public void aPickupDrugOrderShowsThePharmacyOnTheMapAndNavigatesThere() throws Exception {
        // Set before the screen opens, so that tapping the map offers navigation in the Baidu map
        // package checked below.
        ShellTestSupport.locatedWithTheMapApp();

        OrderActivity orders = orders(1);
        tap(clock, row(orders, R.id.status_tv, "1项待自提").findViewById(R.id.rtv));
        InstructionsOfTakeActivity take = launch(awaitStartedActivity(), InstructionsOfTakeActivity.class);
        shown(take, R.id.address_tv, "示例市解放路88号门诊楼1楼 门诊西药房");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        take.findViewById(R.id.mobile_tv).performClick();
        ShellTestSupport.tap(awaitDialog(), true);
        assertEquals("0571-88888801", ShellTestSupport.nextScreen().getDataString());   // the pharmacy is called
        TextureMapView map = take.findViewById(R.id.map_view);

        // The map view's first child takes the click. Confirming the dialog that follows yields a
        // navigation intent whose destination is the pharmacy's coordinates.
        map.getChildAt(0).performClick();
        ShellTestSupport.tap(awaitDialog("确定"), true);
        Intent navigation = ShellTestSupport.nextScreen();
        assertEquals("com.baidu.BaiduMap", navigation.getPackage());
        assertTrue(navigation.getDataString(), navigation.getDataString().contains("destination=latlng:30.259,120.17"));
    }

    @Test
    public void eachPharmacysMapNavigatesToThatPharmacy() throws Exception {
        ShellTestSupport.locatedWithTheMapApp();
        // Opens the pickup screen directly. Each id in the comma-joined pharmacyId gets its own
        // row and its own map.
        ARouter.getInstance().build("/order/InstructionsOfTakeActivity").withString("pharmacyId", "YF01,YF02")
                .navigation();   // two pharmacies, ids joined as the app joins them
        InstructionsOfTakeActivity take = launch(awaitStartedActivity(), InstructionsOfTakeActivity.class);
        shown(take, R.id.address_tv, "示例市解放路88号门诊楼2楼 中药房");   // both pharmacies listed
        View first = row(take, R.id.address_tv, "示例市解放路88号门诊楼1楼 门诊西药房");
        ((TextureMapView) first.findViewById(R.id.map_view)).getChildAt(0).performClick();
        ShellTestSupport.tap(awaitDialog("确定"), true);
        Intent navigation = ShellTestSupport.nextScreen();
        // The bar after the coordinates pins them to exactly the first pharmacy's latitude and
        // longitude, not a longer value that merely starts with them.
        assertTrue(navigation.getDataString(), navigation.getDataString().contains("destination=latlng:30.259,120.17|"));
    }

    @Test
    public void anExecutedLabOrderOpensItsReportInTheVisitArchive() throws Exception {
        // Source 2 opens on the lab tab.
        OrderActivity orders = orders(2);
        tap(clock, row(orders, R.id.status_tv, "全部已执行").findViewById(R.id.rtv));
        Intent started = awaitStartedActivity();
        ArchivesDetailActivity archive = launch(started, ArchivesDetailActivity.class);
        // An executed lab order opens the archive on page index 2, where its report name is
        // listed.
        assertEquals(2, ((ViewPager) archive.findViewById(R.id.viewpager)).getCurrentItem());
        shown(archive, R.id.name_tv, "血常规");
        assertEquals("2100012345", text(archive, R.id.mzh_tv));   // the visit's header, as 云档案 shows it
        assertEquals("内科", text(archive, R.id.dept_tv));
        assertEquals("王建国", text(archive, R.id.doc_tv));
        assertEquals("急性上呼吸道感染", text(archive, R.id.disease_tv));
        // The toolbar item's action view opens a popup window. await polls the application shadow
        // until one exists.
        tap(clock, ((Toolbar) archive.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_common).getActionView());
        TestApi.await(() -> shadowOf(app).getLatestPopupWindow() != null);   // 病情描述
        shown(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.disease_tv, "咳嗽、咽痛");
    }

    @Test
    public void anUnexecutedLabOrderShowsItsBarcodeToScan() throws Exception {
        OrderActivity orders = orders(2);
        tap(clock, row(orders, R.id.status_tv, "2项待执行").findViewById(R.id.rtv));
        ScanCodeExecuteActivity scan = launch(awaitStartedActivity(), ScanCodeExecuteActivity.class);
        assertEquals("张伟", text(scan, R.id.name_tv));
        assertEquals("JY202405100002", text(scan, R.id.qr_code_tv));
        assertEquals("请留取中段晨尿，2小时内送检", text(scan, R.id.notice_tv));
        // This checks only that a drawable was set, not what it shows.
        assertNotNull(((ImageView) scan.findViewById(R.id.qr_code_iv)).getDrawable());
        shown(scan, R.id.item_name_tv, "C反应蛋白");
        // rows counts only the list that is shown with this id, so lists on hidden pages are not
        // counted. This order has two items.
        assertEquals(2, RecordsTestSupport.rows(scan.getWindow().getDecorView(), R.id.recyclerview));
    }

    @Test
    public void anExecutedExamOrderOpensItsReportOnTheExamTab() throws Exception {
        OrderActivity orders = orders(3);
        tap(clock, row(orders, R.id.status_tv, "全部已执行").findViewById(R.id.rtv));
        ArchivesDetailActivity archive = launch(awaitStartedActivity(), ArchivesDetailActivity.class);
        // An executed exam order opens the archive on page index 3.
        assertEquals(3, ((ViewPager) archive.findViewById(R.id.viewpager)).getCurrentItem());
        shown(archive, R.id.name_tv, "胸部X线");
    }

    /** The page of this type in the orders screen (or another tabbed screen), once it shows. */
    public static View page(FragmentActivity orders, Class<? extends Fragment> type) throws InterruptedException {
        // A one-element array lets the lambda hand the view out. The await keeps polling until a
        // fragment of the type has a view.
        View[] page = new View[1];
        TestApi.await(() -> {
            // Each pass writes every matching fragment's view into page[0], so the last matching
            // fragment decides. The wait ends only when that view is not null.
            for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment)) {
                    page[0] = fragment.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static int shownOrders(View page) {
        // Counts the items in the page list's adapter, not the row views laid out on screen.
        return ((RecyclerView) page.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void theFiltersSplitTheOrdersByState() throws Exception {
        OrderActivity orders = orders(1);
        View drugs = page(orders, DrugSendListFragment.class);
        // Waiting for a received order first makes sure the list has loaded. All 3 orders show,
        // and each filter then narrows the list to one.
        row(drugs, R.id.status_tv, "已收货");
        assertEquals(3, shownOrders(drugs));
        tap(clock, drugs.findViewById(R.id.to_take_tv));
        assertEquals(1, shownOrders(drugs));
        shown(drugs, R.id.status_tv, "1项待自提");
        tap(clock, drugs.findViewById(R.id.sending_tv));
        assertEquals(1, shownOrders(drugs));
        shown(drugs, R.id.send_type_tv, "送药上门");

        // The tips line follows the tab. The express tips show on the drug tab, and the inspect
        // tips show after center_tv switches to labs.
        assertEquals(orders.getString(R.string.order_tips_of_express), text(orders, R.id.tips_tv));
        tap(clock, orders, R.id.center_tv);
        View labs = page(orders, InspectItemListFragment.class);
        row(labs, R.id.status_tv, "全部已执行");
        assertEquals(2, shownOrders(labs));
        tap(clock, labs.findViewById(R.id.un_executed_tv));
        assertEquals(1, shownOrders(labs));
        assertEquals(orders.getString(R.string.order_tips_of_inspect_check), text(orders, R.id.tips_tv));
    }

    @Test
    public void anUncertifiedPatientIsOfferedCertificationInsteadOfOrders() throws Exception {
        // Logging in again switches to an account whose patient is not certified. The screen
        // therefore asks to certify and never inflates its tabs.
        TestApi.login("13900139000", "abc12345");
        OrderActivity orders = orders(1);
        assertEquals("就诊人还未认证，现在去认证吗？", ShellTestSupport.message(awaitDialog("确定")));
        // The ViewStub is still in the tree, so it was never inflated into the tabs.
        assertNotNull(orders.findViewById(R.id.view_stub));   // no tabs
    }

    @Test
    public void aCertificationElsewhereReloadsThePatientIntoTheShownTabs() throws Exception {
        OrderActivity orders = orders(1);
        View drugs = page(orders, DrugSendListFragment.class);
        row(drugs, R.id.status_tv, "已收货");
        // Counts the list requests answered so far. The event must cause at least one more, and
        // the received row must still be there after the reload.
        int loads = Collections.frequency(server.answered(), "auth/myOrders/queryOrderList");
        EventBus.getDefault().post(new Event("CertificateSuccessEvent", true));   // as CertificateActivity posts it
        TestApi.await(() -> Collections.frequency(server.answered(), "auth/myOrders/queryOrderList") > loads);
        row(drugs, R.id.status_tv, "已收货");
    }

    @Test
    public void anotherPatientPickedAfterPaymentGetsTheirOwnOrders() throws Exception {
        // The first family member is passed as familyVo instead of the source int.
        ARouter.getInstance().build("/order/OrderActivity").withParcelable("familyVo", family(server, "13800138000", 0))
                .navigation();   // as the pay success page opens it
        OrderActivity orders = launch(awaitStartedActivity(), OrderActivity.class);
        View drugs = page(orders, DrugSendListFragment.class);
        row(drugs, R.id.status_tv, "已收货");

        // Picking the second member must reload the drug page, which then shows the empty view.
        pickFamily(family(server, "13800138000", 1));   // 张小雨 has no orders
        shown(drugs, com.dallavan.baselib.R.id.base_empty_title_tv, "暂无数据");
        assertNull(drugs.findViewById(R.id.swipeRefreshLayout));   // the empty view stands in the list's place
    }
}

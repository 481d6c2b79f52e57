/*
 * Robolectric tests for the delivery address screens, run against the API server with an account
 * logged in through TestApi. Each test taps through the screens and checks two things: what the
 * screens show, and what the server's store holds for that account. setUp gives every test a fresh
 * server and the shared RxJava test clock, which each throttled tap is handed. tearDown closes the
 * screens and resets RxJava's hooks so the clock does not leak into the next test. Helpers find
 * list rows by their text, walk the three levels of the region picker, and read an account's
 * stored address array.
 */
package com.dallavan.address.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.address.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.address.model.AddressVo;
import com.dallavan.baselib.event.Event;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses: the list (/address/AddressManageActivity), add and edit (/address/AddressEditActivity) with the region picker. */
@RunWith(RobolectricTestRunner.class)
public class AddressManageActivityTest {

    /**
     * Reassigned when a test stops and restarts the server, so addresses() always reads the store
     * of the server now running.
     */
    private HospitalApiServer server;
    /**
     * Passed to every tap so the click throttle runs on this scheduler rather than on real time.
     */
    private TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        // A restarted server starts from its seeded store, so each test sees the same accounts and
        // addresses whatever the tests before it changed.
        server = TestApi.restart();
        clock = rxClock();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        // Clears the scheduler hooks so no test's clock stays installed for the next test.
        RxJavaPlugins.reset();
    }

    /** The row of a list whose text view reads text, once the list shows it. */
    private static View row(View root, int textId, String text) throws InterruptedException {
        // A lambda cannot assign a local variable, so the match is carried out of the check in an
        // AtomicReference.
        AtomicReference<View> found = new AtomicReference<>();
        TestApi.await(() -> {
            RecyclerView list = root.findViewById(R.id.recyclerview);
            // Before the screen has inflated its list the lookup gives null and the loop runs zero
            // times, so the check fails and is made again later; only rows attached to the
            // RecyclerView are seen.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView tv = list.getChildAt(i).findViewById(textId);
                // contentEquals compares any CharSequence, so styled text matches as plain text;
                // if several rows match, the last one scanned is kept.
                if (tv != null && text.contentEquals(tv.getText())) {
                    found.set(list.getChildAt(i));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Opens the region picker and picks province, city and district in turn. */
    private void pickRegion(Activity edit, String province, String city, String district) throws Exception {
        // The region layout opens the picker as a PopupWindow, which the test reaches only through
        // the application shadow's latest popup.
        tap(clock, edit, R.id.select_address_layout);
        // Both conditions are needed because the popup can exist before it is showing.
        TestApi.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Each pick replaces the popup's list with the next level, and row() waits for the wanted
        // entry to appear, so province, city and district must be picked in this order.
        tap(clock, row(picker.getContentView(), R.id.title_tv, province));
        tap(clock, row(picker.getContentView(), R.id.title_tv, city));
        tap(clock, row(picker.getContentView(), R.id.title_tv, district));
        // Picking a district is expected to close the picker as well as fill the region.
        assertFalse(picker.isShowing());
    }

    private JSONArray addresses(String mobile) {
        // Returns the live array in the server's store, so tests can both read it and seed it
        // before a screen loads.
        return server.store().account(mobile).getJSONArray("addresses");
    }

    /** What stands in the list's place: the list, or the loading, empty or error view put there instead. */
    private static View listPlace(Activity manage) {
        // Assumes the content root's first child is a ViewGroup whose child at index 1 is the slot
        // the list fills; the loading, empty and error views are swapped into that same index.
        return ((ViewGroup) ((ViewGroup) manage.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void addAnAddressWithAPickedRegion() throws Exception {
        // This account has no seeded addresses, so the list opens on its empty view.
        TestApi.login("13900139000", "abc12345");
        AddressManageActivity manage = startRoute("/address/AddressManageActivity", AddressManageActivity.class);
        // The empty view is inflated only after the first load ends, so its title is awaited
        // before it is read.
        TestApi.await(() -> manage.findViewById(com.dallavan.baselib.R.id.base_empty_title_tv) != null);
        assertEquals("暂无收获地址", text(manage, com.dallavan.baselib.R.id.base_empty_title_tv));
        tap(clock, manage, R.id.add_address_tv);
        // The add button only starts an intent; launch builds the edit screen from that intent.
        AddressEditActivity edit = launch(awaitStartedActivity(), AddressEditActivity.class);

        type(edit, R.id.name_edt, "李娜");
        type(edit, R.id.mobile_edt, "13900139000");
        pickRegion(edit, "江苏省", "苏州市", "姑苏区");
        // The picked names are joined with no separator into one label.
        assertEquals("江苏省苏州市姑苏区", text(edit, R.id.province_city_area_tv));
        type(edit, R.id.detail_address_edt, "人民路8号");
        tap(clock, edit, R.id.save_tv);
        awaitToast("添加成功");
        // A successful save finishes the edit screen, returning to the list screen that is still
        // open.
        assertTrue(edit.isFinishing());

        // The list screen must show the new row without the test reloading it.
        View added = row(manage.getWindow().getDecorView(), R.id.name_tv, "李娜");
        assertEquals("江苏省苏州市姑苏区人民路8号", ((TextView) added.findViewById(R.id.address_tv)).getText().toString());
        // The store keeps the ids of the picked city and district, not only the joined label.
        JSONObject saved = addresses("13900139000").getJSONObject(0);
        assertEquals("13", saved.getString("cityId"));
        assertEquals("14", saved.getString("countyId"));
    }

    @Test
    public void editAnAddressToAnotherRegion() throws Exception {
        // This account starts with one seeded address, which the list shows.
        TestApi.login("13800138000", "123456");
        AddressManageActivity manage = startRoute("/address/AddressManageActivity", AddressManageActivity.class);
        View seeded = row(manage.getWindow().getDecorView(), R.id.name_tv, "张伟");
        // The row's edit icon opens the edit screen prefilled with that address.
        tap(clock, seeded.findViewById(R.id.address_edt_iv));
        AddressEditActivity edit = launch(awaitStartedActivity(), AddressEditActivity.class);
        assertEquals("浙江省杭州市西湖区", text(edit, R.id.province_city_area_tv));
        assertEquals("文三路100号3幢201室", text(edit, R.id.detail_address_edt));

        // Picking again replaces all three levels of the region.
        pickRegion(edit, "浙江省", "宁波市", "鄞州区");
        type(edit, R.id.detail_address_edt, "中山路1号");
        tap(clock, edit, R.id.save_tv);
        awaitToast("修改成功");

        View changed = row(manage.getWindow().getDecorView(), R.id.address_tv, "浙江省宁波市鄞州区中山路1号");
        assertNotNull(changed);
        // Still one address: the edit updated the stored record rather than adding another.
        assertEquals(1, addresses("13800138000").size());
        assertEquals("8", addresses("13800138000").getJSONObject(0).getString("countyId"));
    }

    @Test
    public void deleteTheSelectedAddress() throws Exception {
        TestApi.login("13800138000", "123456");
        AddressManageActivity manage = startRoute("/address/AddressManageActivity", AddressManageActivity.class);
        View seeded = row(manage.getWindow().getDecorView(), R.id.name_tv, "张伟");
        // Management mode shows the row selectors and the delete button.
        tap(clock, manage, R.id.manager_tv);
        tap(clock, manage, R.id.delete_tv);
        // With nothing selected, delete only warns and opens no dialog.
        awaitToast("请选择要删除的地址");
        // The row found before management mode is still the row on screen, so its selector is
        // reached through it.
        tap(clock, seeded.findViewById(R.id.select_iv));
        tap(clock, manage, R.id.delete_tv);
        Dialog confirm = awaitDialog("确定");
        // Called fully qualified because the static import tap is AccountTestSupport's, which taps
        // views, not dialogs.
        com.dallavan.hlwyy.pub.ShellTestSupport.tap(confirm, true);
        awaitToast("删除成功");

        // Deleting the only address leaves the list empty, so the empty view returns.
        TestApi.await(() -> manage.findViewById(com.dallavan.baselib.R.id.base_empty_title_tv) != null);
        assertTrue(addresses("13800138000").isEmpty());
        // Once the list is empty, the management toggle shows its idle label again.
        assertEquals("管理", text(manage, R.id.manager_tv));
    }

    /**
     * EventBus subscriber that records the address sent in the last event named
     * ChangeAddressEvent; EventBus needs the class and method to be public. The AtomicReference
     * makes what the subscriber sets visible to the test thread.
     */
    public static class Picked {
        final AtomicReference<AddressVo> address = new AtomicReference<>();

        @Subscribe
        public void onEvent(Event event) {
            // Every Event reaches this method, so the name check skips the events of other
            // screens.
            if ("ChangeAddressEvent".equals(event.name)) {
                address.set((AddressVo) event.data);
            }
        }
    }

    @Test
    public void tappingARowHandsTheAddressBack() throws Exception {
        TestApi.login("13800138000", "123456");
        // An ordered copy of the seeded address; its id, name and county are changed so that
        // tapping the second row can be told apart from tapping the first.
        JSONObject second = new JSONObject(true);
        second.putAll(addresses("13800138000").getJSONObject(0));
        second.put("id", 2);
        second.put("consigneeName", "王芳");
        second.put("countyId", "8");
        // Added before the screen starts, so the first load returns both addresses.
        addresses("13800138000").add(second);
        Picked picked = new Picked();
        // Registered before the screen opens so no event is missed; the finally block unregisters
        // it so later tests do not collect events.
        EventBus.getDefault().register(picked);
        try {
            AddressManageActivity manage = startRoute("/address/AddressManageActivity", AddressManageActivity.class);
            // Waiting for the first row makes sure the whole load has arrived before the second
            // row is tapped.
            row(manage.getWindow().getDecorView(), R.id.name_tv, "张伟");
            tap(clock, row(manage.getWindow().getDecorView(), R.id.name_tv, "王芳"));   // the second row
            // A tapped row hands its address back through the event and closes the list.
            assertTrue(manage.isFinishing());
            assertEquals(2, picked.address.get().id);
            assertEquals("8", picked.address.get().countyId);
        } finally {
            EventBus.getDefault().unregister(picked);
        }
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndTappingItRetries() throws Exception {
        TestApi.login("13800138000", "123456");
        // With the server stopped, the first load of the list fails.
        server.stop();
        AddressManageActivity manage = startRoute("/address/AddressManageActivity", AddressManageActivity.class);
        // the error view takes the list's place, and the end of the load leaves it there
        TestApi.await(() -> manage.findViewById(R.id.swipeRefreshLayout) == null
                && manage.findViewById(com.dallavan.baselib.R.id.base_load_message_tv) == null);
        // The error view now fills the list's slot; its first child holds the error message.
        View error = listPlace(manage);
        assertEquals(manage.getString(com.dallavan.baselib.R.string.base_state_error),
                ((TextView) ((ViewGroup) error).getChildAt(0)).getText().toString());

        server = TestApi.restart();   // the same port again
        // The restarted server starts from its seeded store, so the account logs in again.
        TestApi.login("13800138000", "123456");
        // Tapping the error view starts the load again.
        error.performClick();
        // The loading view takes the slot at once, before the load returns.
        assertNotNull(listPlace(manage).findViewById(com.dallavan.baselib.R.id.base_load_message_tv));
        row(manage.getWindow().getDecorView(), R.id.name_tv, "张伟");
        // Once the rows arrive, the SwipeRefreshLayout is back in the slot.
        assertEquals(R.id.swipeRefreshLayout, listPlace(manage).getId());
    }

    @Test
    public void aFailedCityLoadIsRetriedOnTheSameProvince() throws Exception {
        TestApi.login("13900139000", "abc12345");
        // Opened straight by its route, with no list screen behind it.
        AddressEditActivity edit = startRoute("/address/AddressEditActivity", AddressEditActivity.class);
        tap(clock, edit, R.id.select_address_layout);
        TestApi.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        server.stop();   // the city load fails
        tap(clock, row(picker, R.id.title_tv, "浙江省"));
        // The loading bar going away marks the end of the failed city load.
        TestApi.await(() -> picker.findViewById(R.id.loading_bar).getVisibility() == View.GONE);

        server = TestApi.restart();   // the same port again
        TestApi.login("13900139000", "abc12345");
        tap(clock, row(picker, R.id.title_tv, "浙江省"));   // the same province again loads its cities
        tap(clock, row(picker, R.id.title_tv, "杭州市"));
        tap(clock, row(picker, R.id.title_tv, "西湖区"));
        assertEquals("浙江省杭州市西湖区", text(edit, R.id.province_city_area_tv));
    }

    @Test
    public void editRefusesIncompleteForms() throws Exception {
        TestApi.login("13900139000", "abc12345");
        AddressEditActivity edit = startRoute("/address/AddressEditActivity", AddressEditActivity.class);
        tap(clock, edit, R.id.save_tv);
        // Each save checks one field, in a fixed order: name, mobile present, mobile format,
        // region, street; each toast names the first field still failing.
        awaitToast("请填写收货人姓名");
        type(edit, R.id.name_edt, "李娜");
        tap(clock, edit, R.id.save_tv);
        awaitToast("请填写手机号码");
        // Ten digits are present but rejected as an invalid number.
        type(edit, R.id.mobile_edt, "1390013900");
        tap(clock, edit, R.id.save_tv);
        awaitToast("请填写正确的手机号码");
        type(edit, R.id.mobile_edt, "13900139000");
        tap(clock, edit, R.id.save_tv);
        awaitToast("请选择省、市、区");
        pickRegion(edit, "浙江省", "杭州市", "上城区");
        tap(clock, edit, R.id.save_tv);
        awaitToast("请填写街道地址");
        // No refused save reached the server.
        assertTrue(addresses("13900139000").isEmpty());
    }
}

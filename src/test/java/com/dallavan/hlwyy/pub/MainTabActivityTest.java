/*
 * Drives the main tab screen under Robolectric against a freshly restarted HospitalApiServer.
 * After a login, the test opens the screen by its route and clicks each of the three tab views,
 * checking which fragment in the frame layout is visible. It then polls the server's stored
 * account until one device record appears and compares its fields with what the app itself
 * reports. tearDown closes every screen the support class launched and tears Glide down, so no
 * screen or image-loader state carries into the next test.
 */
package com.dallavan.hlwyy.pub;

import android.app.Application;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dallavan.baselib.util.DeviceUtils;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.hlwyy.pub.fragment.HomeFragment;
import com.dallavan.hlwyy.pub.fragment.MyFragment;
import com.dallavan.msg.fragment.MsgFragment;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main tabs: switching tabs and the device registration. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private Application app;
    private HospitalApiServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test; its store is what the device check reads at the end.
        server = TestApi.restart();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Without this, screens opened here would stay alive and registered into the next test.
        ShellTestSupport.closeScreens();
        Glide.tearDown();
    }

    @Test
    public void threeTabsSwitchAndTheDeviceIsRegistered() throws Exception {
        // The device record is looked up under this account, so the login has to come before the
        // main screen opens.
        TestApi.login("13800138000", "123456");
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);

        ViewGroup tabs = main.findViewById(R.id.tabLayout);
        // The tab layout's direct children are the tab views, so indexes 1 and 2 below are the
        // second and third tabs.
        assertEquals(3, tabs.getChildCount());
        assertTrue(shownFragment(main) instanceof HomeFragment);
        tabs.getChildAt(1).performClick();
        assertTrue(shownFragment(main) instanceof MsgFragment);
        tabs.getChildAt(2).performClick();
        assertTrue(shownFragment(main) instanceof MyFragment);

        // The array is fetched once and then polled by reference, so the wait relies on the store
        // adding to this same array object rather than replacing it.
        JSONArray devices = server.store().account("13800138000").getJSONArray("devices");
        // The record may arrive after the screen is up, so the size is polled rather than read
        // once. Requiring exactly one entry also rules out a duplicate registration.
        TestApi.await(() -> devices.size() == 1);
        JSONObject device = devices.getJSONObject(0);
        assertEquals(DeviceUtils.getInstallationId(app), device.getString("deviceId"));
        assertEquals(JPushInterface.getRegistrationID(app), device.getString("channelId"));
        // The equality above would also pass if both sides were empty; this rules that out.
        assertFalse(device.getString("channelId").isEmpty());
        assertEquals("2", device.getString("type"));
        assertEquals(Build.MODEL, device.getString("devicename"));
    }

    /**
     * Flushes pending fragment transactions so a tab click's hide and show have taken effect, then
     * returns the single non-hidden fragment in the tab frame. It fails if two are visible and
     * returns null if none is.
     */
    private static Fragment shownFragment(MainTabActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.framelayout && !fragment.isHidden()) {
                assertNull("one tab shown at a time", shown);
                shown = fragment;
            }
        }
        return shown;
    }
}

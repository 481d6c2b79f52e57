package com.dallavan.hlwyy.pub;

import com.dallavan.account.activity.LoginActivity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dallavan.baselib.util.DeviceUtils;
import com.dallavan.common.UserSession;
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

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static com.dallavan.hlwyy.pub.ShellTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tabs: switching tabs, the device registration, the forced logout when the API rejects the session. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private Application app;
    private HospitalApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        Glide.tearDown();
    }

    @Test
    public void threeTabsSwitchAndTheDeviceIsRegistered() throws Exception {
        TestApi.login("13800138000", "123456");
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);

        ViewGroup tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getChildCount());
        assertTrue(shownFragment(main) instanceof HomeFragment);
        tabs.getChildAt(1).performClick();
        assertTrue(shownFragment(main) instanceof MsgFragment);
        tabs.getChildAt(2).performClick();
        assertTrue(shownFragment(main) instanceof MyFragment);

        JSONArray devices = server.store().account("13800138000").getJSONArray("devices");
        TestApi.await(() -> devices.size() == 1);
        JSONObject device = devices.getJSONObject(0);
        assertEquals(DeviceUtils.getInstallationId(app), device.getString("deviceId"));
        assertEquals(JPushInterface.getRegistrationID(app), device.getString("channelId"));
        assertFalse(device.getString("channelId").isEmpty());
        assertEquals("2", device.getString("type"));
        assertEquals(Build.MODEL, device.getString("devicename"));
    }

    @Test
    public void rejectedSessionShowsTheForcedLogoutDialog() throws Exception {
        TestApi.login("13800138000", "123456");
        TestApi.restart();   // the API no longer knows the session's token: auth/* calls answer -501
        // the main tabs are the top screen (the system reports the caller's own task)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainTabActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);

        Dialog dialog = awaitDialog("退出");
        assertFalse(shadowOf(dialog).isCancelable());
        tap(dialog, true);   // "退出"

        assertFalse(UserSession.isLoggedIn());
        assertEquals(LoginActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        assertFalse(main.isFinishing());
        ViewGroup tabs = main.findViewById(R.id.tabLayout);
        tabs.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_tv).getVisibility());
    }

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

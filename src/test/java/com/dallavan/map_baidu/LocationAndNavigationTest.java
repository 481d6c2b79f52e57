/*
 * Tests the map_baidu helpers directly on a bare Activity, with no app screens involved.
 * LocationPermissionHelper asks for the fine location permission and calls its listener when a
 * result grants at least one of the permissions asked for; when all are denied it shows a toast
 * instead. When the map app is absent, BaiduMapNavigator shows a toast and starts no activity.
 */
package com.dallavan.map_baidu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** map_baidu: the location permission, and navigation without the map app (the screens that navigate test it with the app). */
@RunWith(RobolectricTestRunner.class)
public class LocationAndNavigationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thePermissionIsAskedAndItsResultForwarded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationPermissionHelper helper = new LocationPermissionHelper(activity);
        AtomicInteger granted = new AtomicInteger();
        helper.setOnLocationPermissionGrantedListener(granted::incrementAndGet);

        helper.requestLocationPermission();
        // The shadow records the last permission request, and its first entry is the fine location
        // permission.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertEquals(0, granted.get());

        // One granted entry among denied ones is enough to call the listener once.
        helper.onPermissionResult(456, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted.get());
        // With every entry denied the count stays at 1, and a toast points the user to the system
        // settings.
        helper.onPermissionResult(456, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, granted.get());
        assertEquals("定位权限被拒绝，您可以在系统设置中开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheMapAppNavigationSaysSo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationHelper helper = new LocationHelper();
        helper.start(app);   // no permission, no fix: the navigator still takes the helper's last location

        // Only the destination's coordinates and title are given; with no map app installed,
        // nothing is started.
        new BaiduMapNavigator(activity).openNavigation(helper.getLastLocation(), "30.25", "120.16", "医院");
        assertEquals("没有安装百度地图客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

package com.dallavan.map_baidu;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** map_baidu: the fix the helper keeps, the location permission and the hand-over to the map app. */
@RunWith(RobolectricTestRunner.class)
public class LocationAndNavigationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDevicesFixReachesTheHelper() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        LocationHelper helper = new LocationHelper();
        helper.start(app);
        assertEquals(30.27, helper.getLastLocation().getLatitude(), 1e-9);
        assertEquals(120.15, helper.getLastLocation().getLongitude(), 1e-9);
        helper.stop();
    }

    @Test
    public void thePermissionIsAskedAndItsResultForwarded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationPermissionHelper helper = new LocationPermissionHelper(activity);
        AtomicInteger granted = new AtomicInteger();
        helper.setOnLocationPermissionGrantedListener(granted::incrementAndGet);

        helper.requestLocationPermission();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertEquals(0, granted.get());

        helper.onPermissionResult(456, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted.get());
        helper.onPermissionResult(456, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, granted.get());
        assertEquals("定位权限被拒绝，您可以在系统设置中开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationGoesToTheMapAppOnlyWhenItIsInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationHelper helper = new LocationHelper();
        helper.start(app);   // no permission, no fix: the navigator still takes the helper's last location

        new BaiduMapNavigator(activity).openNavigation(helper.getLastLocation(), "30.25", "120.16", "医院");
        assertEquals("没有安装百度地图客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo map = new PackageInfo();
        map.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(map);
        new BaiduMapNavigator(activity).openNavigation(helper.getLastLocation(), "30.25", "120.16", "医院");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", started.getPackage());
        assertTrue(started.getDataString(), started.getDataString().startsWith("bdapp://map/direction?")
                && started.getDataString().contains("destination=latlng:30.25,120.16"));
    }
}

/*
 * Shows a pharmacy's self-pickup addresses, each with its phone number and a small map, and lets
 * the user call the pharmacy or start navigation to it. onCreate builds the list and then runs the
 * refresh listener, which fetches the addresses for the logged-in user's hospital and the injected
 * pharmacyId and fills the shared addresses list. Each bound row centres its map on that row's
 * coordinates; a tap on the map stores those coordinates in latitude and longitude and asks before
 * opening navigation. Navigation needs a location fix, which the locator starts after onStart
 * obtains location permission and stops again in onStop.
 */
package com.dallavan.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.dallavan.baselib.adapter.BaseRecyclerAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.adapter.wrapper.FooterAdapter;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.log.SwipeRefreshUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.common.util.PhoneCaller;
import com.dallavan.map_baidu.BaiduMapNavigator;
import com.dallavan.map_baidu.LocationHelper;
import com.dallavan.map_baidu.LocationPermissionHelper;
import com.dallavan.order.R;
import com.dallavan.order.model.HospAddressVo;
import com.dallavan.order.model.PharmacyVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自取说明
 * <p/>
 */
@Route(path = "/order/InstructionsOfTakeActivity")
public class InstructionsOfTakeActivity extends BaseActivity {
    /**
     * Filled by the ARouter injector from the "pharmacyId" intent extra and sent as a request
     * parameter on each refresh.
     */
    @Autowired(name = "pharmacyId")
    String pharmacyId;

    /**
     * Backing list of the row adapter; it is cleared and refilled in place so the adapter keeps
     * seeing the same list object.
     */
    private List<HospAddressVo> addresses = new ArrayList<>();
    private FooterAdapter<HospAddressVo> addressAdapter;
    private RecyclerView recyclerView;
    /**
     * Map views collected as rows are bound, so onDestroy can destroy each of them.
     */
    private List<TextureMapView> mapViews = new ArrayList<>();
    private double latitude;//纬度
    private double longitude;//经度
    /**
     * Created on the first confirmed navigation and reused after that.
     */
    private BaiduMapNavigator navigator;
    /**
     * Shared by all rows; created on the first phone tap and also handed permission results.
     */
    private PhoneCaller phoneDialog;
    /**
     * Location source, created and started once location permission is granted; its last location
     * is the start point for navigation.
     */
    private LocationHelper locator;
    private LocationPermissionHelper locationHelper;
    /**
     * Created in loadData, reused by every refresh and cancelled in onDestroy.
     */
    private ApiRequest httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity_instructions_of_take);
        initViews();
        // initViews must run first, because it creates mLoadViewHelper and addressAdapter, which
        // loadData and the response handler use.
        loadData();
    }

    private void loadData() {
        mLoadViewHelper.showLoading();
        if (httpClient == null) {
            httpClient = new ApiRequest();
        }
        // Calls the swipe listener directly, so the first load and pull-to-refresh share one
        // request path.
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The shared client gets its URL, parameters and listeners again on each refresh, and
            // only then is the GET sent.
            httpClient.setUrl("auth/getPharmacyAddress")
                    .addParam("hospitalCode", UserSession.getLoginUser().getHospitalCode())
                    .addParam("pharmacyId", pharmacyId)
                    .setSuccessListener((code, response, message) -> {
                        PharmacyVo pharmacyVo = JSON.parseObject(response, PharmacyVo.class);
                        // A null body, a missing list or an empty list all lead to the empty view,
                        // whose retry runs this same listener again.
                        if (pharmacyVo == null || pharmacyVo.pharmacyInfoList == null || pharmacyVo.pharmacyInfoList.size() <= 0) {
                            mLoadViewHelper.showEmpty(refreshListener);
                            return;
                        }
                        // The content view is shown only when there is at least one address.
                        mLoadViewHelper.showContent();
                        addresses.clear();
                        addresses.addAll(pharmacyVo.pharmacyInfoList);
                        addressAdapter.notifyDataSetChanged();
                    }).setFailListener((code, message) -> {
                ToastUtils.showShortToast(message);
                // Retry goes through loadData, so the loading view is shown again before the
                // request repeats.
                mLoadViewHelper.showError(view -> loadData());
            }).setFinishListener(() -> {
                mLoadViewHelper.hideLoading();
            }).get();
        }
    };

    private void initViews() {
        initToolbar("自取说明");

        // Each row shows the address followed by the pharmacy name, the phone number and a map,
        // and the adapter reads the addresses list directly.
        BaseRecyclerAdapter<HospAddressVo> adapter = new BaseRecyclerAdapter<HospAddressVo>(mContext, R.layout.order_item_hosp_address, addresses) {
            @Override
            protected void convert(ViewHolder holder, HospAddressVo hospAddressVo, int position) {
                holder.setText(R.id.address_tv, hospAddressVo.address + " " + hospAddressVo.pharmacyName);
                holder.setText(R.id.mobile_tv, hospAddressVo.telephone);
                // Each tap sets this row's number on the shared caller before the call dialog is
                // shown, so the dialog always uses the number of the row that was tapped.
                holder.setOnClickListener(R.id.mobile_tv, view -> {
                    if (phoneDialog == null) {
                        phoneDialog = new PhoneCaller(InstructionsOfTakeActivity.this);
                    }
                    phoneDialog.setPhoneNumber(hospAddressVo.telephone);
                    phoneDialog.showCallDialog();
                });
                // The map is set up anew on every bind, with the coordinates of the address now
                // shown in this row.
                TextureMapView mapView = holder.getView(R.id.map_view);
                mapViews.add(mapView);
                showHospitalMap(mapView, hospAddressVo);
            }
        };
        // Wraps the row adapter so a footer view can follow the address rows.
        addressAdapter = new FooterAdapter<>(adapter);

        //设置底部布局
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View footView = layoutInflater.inflate(R.layout.order_layout_foot, null);
        footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addressAdapter.addFooterView(footView);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(addressAdapter);

        //初始化SwipeRefreshLayout
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshUtils.setupSwipeRefresh(swipeRefreshLayout, refreshListener);
        // The load helper switches the swipe layout between the loading, empty, error and content
        // states used by the request listeners.
        mLoadViewHelper = new LoadViewHelper(swipeRefreshLayout);
        mLoadViewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    /**
     * Centres the row's map at zoom 18 on the address, places a marker there and wires map taps to
     * the navigation prompt. A row with either coordinate empty, unparsable or equal to 0 gets no
     * map setup. Example: latitude "abc" makes parseDouble throw, both values stay 0.0 and the
     * method returns after logging.
     */
    private void showHospitalMap(TextureMapView mapview, HospAddressVo addr) {
        if (TextUtils.isEmpty(addr.latitude) || TextUtils.isEmpty(addr.longitude)) return;
        double dbLatitude = 0.0d;
        double dbLongitude = 0.0d;
        try {
            dbLatitude = Double.parseDouble(addr.latitude);
            dbLongitude = Double.parseDouble(addr.longitude);
        } catch (Exception ex) {
            LogUtils.error("TAG", ex.getMessage());
        }
        // Zero is the value a failed parse leaves, so it marks a row without coordinates; a real
        // coordinate of exactly 0 is skipped as well.
        if (dbLatitude == 0.0 || dbLongitude == 0.0) {
            return;
        }
        //隐藏缩放控件
        mapview.showZoomControls(false);
        BaiduMap map = mapview.getMap();
        map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        LatLng latLng = new LatLng(dbLatitude, dbLongitude);
        MapStatus mapStatus = new MapStatus.Builder().target(latLng).zoom(18f).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
        map.setMapStatus(mapStatusUpdate);// 设置地图中心点及缩放级别 latLng - 地图新中心点

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.order_icon_hosp_location);
        OverlayOptions markerOptions = new MarkerOptions().position(latLng).icon(descriptor);
        map.addOverlay(markerOptions);

        // While a finger is down on the map the RecyclerView is told not to intercept touches, so
        // drags pan the map instead of scrolling the list; on ACTION_UP interception is allowed
        // again. Returning false leaves each event to the map itself.
        mapview.getChildAt(0).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                recyclerView.requestDisallowInterceptTouchEvent(false);
                recyclerView.performClick();
            } else {
                recyclerView.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
        // Navigation reads these fields when the user confirms. A tap on a map sets them to the
        // coordinates of that map's row.
        final double rowLatitude = dbLatitude;
        final double rowLongitude = dbLongitude;
        map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                latitude = rowLatitude;
                longitude = rowLongitude;
                new MessageDialog.AlertDialogBuilder(mContext)
                        .setMessage("确定打开百度地图导航到医院吗？")
                        .setCancelable(true)
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .setPositiveButton("确定", (dialog, which) -> {
                            dialog.dismiss();
                            // Without a locator or a last fix there is no start point, so the user
                            // is asked to wait for location instead.
                            if (locator == null || locator.getLastLocation() == null) {
                                ToastUtils.showLongToast("请等待定位完成");
                                return;
                            }
                            // A last location whose longitude equals Double.MIN_VALUE is handled
                            // as a failed fix, and the GPS settings prompt is shown instead of
                            // navigating.
                            if (locator.getLastLocation().getLongitude() == Double.MIN_VALUE) {
                                promptEnableGps();
                                return;
                            }
                            if (navigator == null)
                                navigator = new BaiduMapNavigator(mContext);
                            // The destination is passed as strings built from the coordinates that
                            // the map tap stored in the fields.
                            navigator.openNavigation(locator.getLastLocation(), String.valueOf(latitude), String.valueOf(longitude), getString(R.string.app_name));
                        }).create().show();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // POI taps do not open the navigation prompt.
                return false;
            }
        });
    }

    /**
     * Offers to open the system location source settings so the user can turn on GPS.
     */
    private void promptEnableGps() {
        new MessageDialog.AlertDialogBuilder(mContext)
                .setMessage("定位失败，无法导航，是否打开GPS完成定位？")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * Results go to the phone caller only if it exists, but always to the location permission
     * helper, which onStart creates before it asks for any permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //电话权限申请结果
        if (phoneDialog != null) {
            phoneDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        //定位权限申请结果
        locationHelper.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 设置Activity显示前，此方法在onResume之前被调用
        if (locationHelper == null) {
            locationHelper = new LocationPermissionHelper(this);
            locationHelper.setOnLocationPermissionGrantedListener(() -> {
                if (locator == null) {
                    // The locator is started with the application context and is created only
                    // once, so later grants restart the same instance.
                    locator = new LocationHelper();
                }
                locator.start(BaseApplication.getInstance());
            });
        }
        locationHelper.requestLocationPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location updates while the activity is hidden; the next onStart asks for
        // permission again and the grant listener restarts the locator.
        if (locator != null) {
            locator.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the address request if it is still pending.
        RequestCanceller.cancel(httpClient);
        if (mapViews.size() > 0) {
            // Each map view collected while binding rows is destroyed together with the activity.
            for (TextureMapView mapView : mapViews) {
                mapView.onDestroy();
            }
        }
    }
}

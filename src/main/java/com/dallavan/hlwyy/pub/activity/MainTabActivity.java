/*
 * Hosts three bottom tabs (home, a message fragment obtained by route, and my) in a
 * CommonTabLayout. On creation it marks the main tab as alive in the application, registers the
 * device for push, checks for an update and loads advertisements. Device registration and
 * advertisement loading run only for a logged-in user and are repeated when a LoginSuccessEvent
 * arrives. Permission results go to the third fragment, back exits the app, and destruction clears
 * the alive flag and cancels a running download.
 */
package com.dallavan.hlwyy.pub.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.advertisement.loader.AdvertisementLoader;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.DeviceUtils;
import com.dallavan.common.UserSession;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.log.ActivityUtils;
import com.dallavan.common.log.ExitUtils;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.fragment.HomeFragment;
import com.dallavan.hlwyy.pub.fragment.MyFragment;
import com.dallavan.hlwyy.pub.model.SimpleTabEntity;
import com.dallavan.update.NotificationDownloadThread;
import com.dallavan.update.UpdateChecker;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

@Route(path = "/app/MainTabActivity")
public class MainTabActivity extends BaseActivity {
    @BindView(R.id.tabLayout)
    CommonTabLayout mTabLayout;

    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * Read by index together with the three titles in initTabs, so both icon arrays must keep one
     * entry per tab in tab order.
     */
    private int[] unselectedIcons = {R.mipmap.app_icon_home_unselected, R.mipmap.app_icon_msg_unselected, R.mipmap.app_icon_my_unselected};
    private int[] selectedIcons = {R.mipmap.app_icon_home_selected, R.mipmap.app_icon_msg_selected, R.mipmap.app_icon_my_selected};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // List order sets the tab order and must match the titles and icons;
        // onRequestPermissionsResult depends on index 2.
        fragments.add(new HomeFragment());
        fragments.add((Fragment) ARouter.getInstance().build("/msg/MsgFragment").navigation());
        fragments.add(new MyFragment());

        setContentView(R.layout.app_activity_main);
        // Binding must follow setContentView so the tab layout exists, and precede initTabs, which
        // uses it.
        ButterKnife.bind(this);

        // Shared flag on the application instance, cleared again in onDestroy.
        BaseApplication.getInstance().isMainTabAlive=true;

        initTabs();
        submitDevice();
        checkUpdate();
        checkAd();
    }

    private void checkAd() {
        if(!UserSession.isLoggedIn())return;
        new AdvertisementLoader().loadAdvertisement();
    }

    private void checkUpdate() {
        new UpdateChecker(this).checkUpdate(true);
    }

    private void submitDevice() {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        // JPush registration ID, sent as channelId together with the installation ID and device
        // model and SDK version.
        String channelId = JPushInterface.getRegistrationID(getApplicationContext());
        LogUtils.debug("submitDevice","channelId===="+channelId);
        // The server's answer is only logged, and a failure is not retried.
        new ApiRequest()
                .setUrl("auth/device")
                .addParam("channelId", channelId)
                .addParam("deviceId", DeviceUtils.getInstallationId(mContext))
                .addIntParam("type", 2)
                .addParam("devicename", DeviceUtils.getDeviceModel())
                .addParam("devicesysversion", DeviceUtils.getSdkVersion())
                .setSuccessListener((result, message, data) -> {
                    LogUtils.debug("submitDevice","onSuccess: ");
                }).setFailListener((code, message) -> {
                    LogUtils.debug("submitDevice","onFail: ");
                }).get();
    }

    private void initTabs() {
        String[] titles = new String[]{getString(R.string.app_home), getString(R.string.app_msg), getString(R.string.app_my)};

        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new SimpleTabEntity(titles[i], selectedIcons[i], unselectedIcons[i]));
        }
        // Entities and fragments pair up by index; the tab layout shows the selected fragment in
        // R.id.framelayout.
        mTabLayout.setTabData(tabEntities, this, R.id.framelayout, fragments);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the third fragment, MyFragment, receives permission results.
        fragments.get(2).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and passed to ExitUtils rather than finishing this activity
            // directly.
            ExitUtils.exitApp(this);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().isMainTabAlive=false;
        // A running update download is cancelled when the main screen is destroyed.
        if(BaseApplication.getInstance().isDownloading){
            NotificationDownloadThread.setCancelled(true);
        }
    }

    @Override
    public void onSSOLoginEvent(Event event) {
        // Handled only when this activity is on top, so a main tab in the background does not
        // react as well.
        if(ActivityUtils.isTopActivity(MainTabActivity.class.getSimpleName())) {
            super.onSSOLoginEvent(event);
        }
    }

    @Override
    public void onCloseActivityEvent(Event event) {
        // event.data is unboxed to boolean; the activity finishes only for a CloseAllActivityEvent
        // whose data is true.
        if("CloseAllActivityEvent".equals(event.name) && (boolean) event.data){
            finish();
        }
    }
    @Override
    public void onEventBus(Event event) {
        switch (event.name) {
            case "LoginSuccessEvent":
                // Dismisses any logout dialog, then runs the two logged-in-only steps that
                // onCreate skipped while the user was logged out.
                if(mLogoutDialog!=null)mLogoutDialog.dismiss();
                submitDevice();
                checkAd();
                break;
            // LogoutEvent and UpdateMsgCountEvent are accepted but trigger nothing here.
            case "LogoutEvent":
                break;
            case "UpdateMsgCountEvent":
                break;
        }
    }

}

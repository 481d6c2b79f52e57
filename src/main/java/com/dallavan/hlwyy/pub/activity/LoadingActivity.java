/*
 * Shows a full-screen portrait splash whose root layout fades in over 1.5 seconds. Only when the
 * fade ends does it hand control to PermissionChecker, which asks for the needed permissions and
 * then leaves for the advertisement or main screen. Permission results come back through
 * onRequestPermissionsResult and go to that same checker. The checker is created at the end of the
 * animation, and the requests come from it, so results can only arrive after it exists.
 */
package com.dallavan.hlwyy.pub.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.helper.PermissionChecker;
import com.umeng.analytics.MobclickAgent;

@Route(path = "/app/LoadingActivity")
public class LoadingActivity extends AppCompatActivity {
    /**
     * Null until the fade-in ends, then set once in onAnimationEnd.
     */
    private PermissionChecker permissionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_activity_loading);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);

        playSplashAnimation();
    }

    private void playSplashAnimation(){
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.root_layout);
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        aa.setDuration(1500);
        linearLayout.startAnimation(aa);
        // The listener is attached after startAnimation; the end callback still fires because the
        // animation completes on a later frame.
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Permission checking starts only after the splash has fully faded in, so the
                // dialog never appears over a half-visible layout.
                permissionChecker = new PermissionChecker(LoadingActivity.this);
                permissionChecker.checkPermissions();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Relies on permissionChecker already being set; the only permission requests made here
        // come from that checker.
        permissionChecker.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so the base activity's key-down
        // handling, back included, does not run during the splash.
        return false;
    }
}

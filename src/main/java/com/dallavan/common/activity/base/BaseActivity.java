/*
 * Sets a white status bar with dark icons and locks portrait orientation for every subclass during
 * onCreate, and offers initToolbar for layouts containing the toolbar and title_tv ids. Both setup
 * steps are protected so that subclasses can override them.
 */
package com.dallavan.common.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dallavan.baselib.R;
import com.dallavan.baselib.util.StatusBarUtils;
import com.dallavan.baselib.util.ToolbarUtils;

/**
 * 父类Activity, 处理StatusBar
 */
public abstract class BaseActivity extends BaseLogoutActivity {

    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor();
        setScreenOrientation();
    }

    protected void setScreenOrientation() {
        //锁定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setStatusBarColor() {
        // The comparison is strict, so API 21 itself is skipped and only API 22 and above are
        // changed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.white));
            StatusBarUtils.enableStatusBarDarkMode(getWindow());
        }
    }

    /**
     * Must be called after setContentView because it looks views up; until then mToolbar stays
     * null, which WebActivity's back handling depends on.
     */
    protected void initToolbar(String title) {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        ToolbarUtils.setupToolbarWithTitle(this, mToolbar, titleView, title);
    }
}

/*
 * Sets a Toolbar up as the support action bar with a back arrow that finishes the activity, and
 * lays screens out under a transparent status bar. translucentStatusBar makes content draw beneath
 * the bar; addStatusBarPadding then moves the toolbar's content down by the bar height so it stays
 * clear of it.
 */
package com.dallavan.baselib.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Toolbar 与沉浸式状态栏.
 */
public class ToolbarUtils {

    /**
     * Makes the toolbar the support action bar without its own title; the back arrow finishes
     * the activity (screens may set their own navigation listener afterwards).
     */
    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The title is hidden because screens show it in their own view, as
            // setupToolbarWithTitle does.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Set last, so a screen's own setNavigationOnClickListener called afterwards replaces it.
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }

    /**
     * setupToolbar, with the title shown in the layout's own title view.
     */
    public static void setupToolbarWithTitle(AppCompatActivity activity, Toolbar toolbar, TextView titleView, String title) {
        setupToolbar(activity, toolbar);
        titleView.setText(title);
    }

    /**
     * Transparent status bar with the content drawn under it (Android 5.0 and later).
     */
    public static void translucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent flag is cleared because a transparent status bar colour needs
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS without it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Pushes the toolbar's content below a translucent status bar: the top padding grows by the
     * status bar height, and so does a fixed toolbar height.
     */
    public static void addStatusBarPadding(Activity activity, Toolbar toolbar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        int statusBarHeight = BarUtils.getStatusBarHeight();
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        // Only a fixed height grows; MATCH_PARENT and WRAP_CONTENT are negative, and a wrapped
        // toolbar grows from the padding alone. With a 168px toolbar and a 72px bar the height
        // becomes 240 and the top padding rises by 72; each call adds again.
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            toolbar.setLayoutParams(lp);
        }
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    public static void setNavigationIcon(Toolbar toolbar, int iconRes) {
        toolbar.setNavigationIcon(iconRes);
    }
}

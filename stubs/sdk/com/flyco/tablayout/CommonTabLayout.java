/*
 * Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout). The served FlycoTabLayout
 * 3.0.0 is built on AndroidX and cannot take the app's support-library Fragments, so this is a
 * stand-in written from the app's callers (MainTabActivity and its _ViewBinding), not from the
 * library's source. It is a working bottom tab bar: one tab per entry, each with its icon over its
 * title; tapping a tab shows that tab's fragment in the container and hides the others.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

/**
 * Row of equal-width tabs; the selected tab shows its selected icon and the darker title colour.
 */
public class CommonTabLayout extends LinearLayout {
    private static final int TEXT_SELECT_COLOR = Color.parseColor("#333333");
    private static final int TEXT_UNSELECT_COLOR = Color.parseColor("#999999");

    private ArrayList<CustomTabEntity> mTabEntitys = new ArrayList<>();
    private ArrayList<Fragment> mFragments;
    private FragmentManager mFragmentManager;
    private int mCurrentTab;

    public CommonTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * attrs reach only LinearLayout; no tl_ styling attributes are read, while the library's
     * CommonTabLayout takes its indicator, text and icon settings from them.
     */
    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds one tab per entry and puts the fragments (one per tab, same order) into the view
     * containerViewId of fa; the first tab is selected and only its fragment is shown.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntitys, FragmentActivity fa, int containerViewId,
                           ArrayList<Fragment> fragments) {
        mTabEntitys = tabEntitys;
        mFragments = fragments;
        mFragmentManager = fa.getSupportFragmentManager();
        mCurrentTab = 0;

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment fragment : mFragments) {
            transaction.add(containerViewId, fragment);
            transaction.hide(fragment);
        }
        transaction.show(mFragments.get(mCurrentTab));
        transaction.commit();

        removeAllViews();
        for (int i = 0; i < mTabEntitys.size(); i++) {
            addView(createTab(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabStyles();
    }

    private LinearLayout createTab(int position) {
        Context context = getContext();
        LinearLayout tabView = new LinearLayout(context);
        tabView.setOrientation(VERTICAL);
        tabView.setGravity(Gravity.CENTER);

        ImageView iconView = new ImageView(context);
        int iconSize = dp(24);
        tabView.addView(iconView, new LayoutParams(iconSize, iconSize));

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setText(mTabEntitys.get(position).getTabTitle());
        tabView.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        tabView.setOnClickListener(v -> setCurrentTab(position));
        return tabView;
    }

    /**
     * Private here and tells no listener; the library's CommonTabLayout has a public setCurrentTab
     * and reports taps through setOnTabSelectListener.
     */
    private void setCurrentTab(int position) {
        if (position == mCurrentTab) {
            return;
        }
        mFragmentManager.beginTransaction()
                .hide(mFragments.get(mCurrentTab))
                .show(mFragments.get(position))
                .commit();
        mCurrentTab = position;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tabView = (LinearLayout) getChildAt(i);
            ImageView iconView = (ImageView) tabView.getChildAt(0);
            TextView titleView = (TextView) tabView.getChildAt(1);
            boolean selected = i == mCurrentTab;
            CustomTabEntity entity = mTabEntitys.get(i);
            iconView.setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            titleView.setTextColor(selected ? TEXT_SELECT_COLOR : TEXT_UNSELECT_COLOR);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

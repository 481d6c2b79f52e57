/*
 * Builds a two-tab screen: two title texts sit above a ViewPager that holds one fragment per tab,
 * and subclasses supply the titles. initViews must run first because bindTabClicks and
 * setFragments use the views it finds. Tab clicks set the pager page, while the pager's listener
 * slides the indicator and makes the active tab bold. The fragments list is shared with the pager
 * adapter, which reads it each time it asks for a count or a page.
 */
package com.dallavan.pay.activity;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 双tab支付页父类
 */
public abstract class BaseTwoTabActivity extends BaseActivity {
    private TextView leftTab;
    private TextView rightTab;
    private RoundTextView indicatorView;//需要滑动的小圆点
    protected ViewPager viewPager;
    
    /**
     * Filled only by setFragments, which always leaves exactly two entries: left at index 0, right
     * at index 1.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Written by tab clicks; the page listener does not change it.
     */
    private int selectedIndex;

    /**
     * The content layout must already contain these ids, or the casts and setText calls that
     * follow fail.
     */
    protected void initViews() {
        leftTab = (TextView) findViewById(R.id.left_tv);
        rightTab = (TextView) findViewById(R.id.right_tv);
        indicatorView = (RoundTextView) findViewById(R.id.indicator_view);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        leftTab.setText(getLeftTitle());
        rightTab.setText(getRightTitle());

        // Starts with the left tab styled as selected, to match page 0 set in setFragments.
        leftTab.setSelected(true);
        leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // With only two pages, a limit of 1 keeps the page beside the current one alive, so both
        // fragments stay created.
        viewPager.setOffscreenPageLimit(1);
    }

    protected void bindTabClicks() {
        leftTab.setOnClickListener(view -> {
            selectedIndex = 0;
            // Passing false switches pages without the scroll animation; the page listener still
            // restyles the tabs.
            viewPager.setCurrentItem(selectedIndex, false);
        });

        rightTab.setOnClickListener(view -> {
            selectedIndex = 1;
            viewPager.setCurrentItem(selectedIndex, false);
        });
    }

    /**
     * 设置Viewpager
     */
    protected void setFragments(Fragment leftFragment, Fragment rightFragment) {
        // Clearing first keeps the list at two entries if this runs again, so getCount stays 2.
        fragments.clear();
        fragments.add(leftFragment);
        fragments.add(rightFragment);
        FragmentPagerAdapter fm = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };

        viewPager.setAdapter(fm);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        viewPager.setCurrentItem(0);
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * While page 0 is scrolling, the offset v runs from 0 to 1, so the indicator moves a
         * matching fraction of the dp_136 distance; at v = 0.5 it is halfway. On page 1 it is
         * pinned at the full distance.
         */
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            //小圆点滑动效果
            if (i == 0)
                indicatorView.setTranslationX(ResourceUtils.getDimensionPixels(R.dimen.dp_136) * v);
            if (i == 1)
                indicatorView.setTranslationX(ResourceUtils.getDimensionPixels(R.dimen.dp_136));
        }

        @Override
        public void onPageSelected(int i) {
            // Exactly one tab is selected and bold for page 0 or 1.
            leftTab.setSelected(i == 0);
            rightTab.setSelected(i == 1);

            leftTab.setTypeface(Typeface.defaultFromStyle(i == 0 ? Typeface.BOLD : Typeface.NORMAL));
            rightTab.setTypeface(Typeface.defaultFromStyle(i == 1 ? Typeface.BOLD : Typeface.NORMAL));
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * 获取左边标题
     */
    protected abstract String getLeftTitle();

    /**
     * 获取右边标题
     */
    protected abstract String getRightTitle();

    /**
     * 创建左边Fragment
     */
    protected abstract Fragment createLeftFragment();

    /**
     * 创建右边Fragment
     */
    protected abstract Fragment createRightFragment();
}

/*
 * Base screen with three text tabs over a ViewPager and a sliding indicator; subclasses supply the
 * titles, the fragments and the tab callback. A subclass needs a layout with the expected view ids
 * and must call initViews before bindTabClicks and setFragments, since both use the views it looks
 * up. Tab clicks jump the pager without animation. Every page change, by click or swipe, then goes
 * through PageChangeListener, which moves the indicator, restyles the tabs and calls
 * onTabSelected.
 */
package com.dallavan.order.activity;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.order.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 三个tab的公共界面
 */

public abstract class BaseThreeTabActivity extends BaseActivity {

    /**
     * Protected so subclasses can reach the pager after setFragments has attached the adapter.
     */
    protected ViewPager viewPager;
    private TextView leftTab, centerTab,rightTab;
    private RoundTextView indicator;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Written only by the tab click handlers; swiping the pager does not change it.
     */
    private int currentIndex;


    /**
     * The tab fields are null until initViews runs, so calling this earlier throws. Clicks only
     * move the pager; the tab styling follows from onPageSelected.
     */
    protected void bindTabClicks(){
        leftTab.setOnClickListener(v -> {
            currentIndex = 0;
            viewPager.setCurrentItem(currentIndex, false);
        });
        centerTab.setOnClickListener(v -> {
            currentIndex = 1;
            viewPager.setCurrentItem(currentIndex, false);
        });
        rightTab.setOnClickListener(v -> {
            currentIndex = 2;
            viewPager.setCurrentItem(currentIndex, false);
        });

    }

    protected void initViews() {
        leftTab = findViewById(R.id.left_tv);
        centerTab = findViewById(R.id.center_tv);
        rightTab = findViewById(R.id.right_tv);
        indicator = findViewById(R.id.indicator_view);
        viewPager = findViewById(R.id.viewpager);

        leftTab.setText(getLeftTabTitle());
        centerTab.setText(getCenterTabTitle());
        rightTab.setText(getRightTabTitle());
        // The first tab is styled as selected here, because styling otherwise changes only in
        // onPageSelected.
        leftTab.setSelected(true);
        leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

    }

    /**
     * Replaces the fragment list with exactly three pages, so getCount returns 3. The empty
     * destroyItem keeps pages from being removed when off screen. With an offscreen limit of 2,
     * all three pages stay alive from any position; from page 0, for example, pages 1 and 2 are
     * both kept.
     */
    protected void setFragments(Fragment fragment1, Fragment fragment2, Fragment fragment3) {
        fragments.clear();
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            }
        };
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);

    }



    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the indicator one dp_118 width per page, scaled by scroll progress. Halfway
            // from page 0 to page 1 gives offset 0.5, so it sits half a width from the start, and
            // at page 2 it sits two widths along.
            indicator.setTranslationX(ResourceUtils.getDimensionPixels(R.dimen.dp_118) * (positionOffset + position));
        }

        @Override
        public void onPageSelected(int position) {
            // Exactly one tab ends up selected and bold, and the subclass hook runs only after the
            // styling has been applied.
            leftTab.setSelected(position == 0);
            centerTab.setSelected(position == 1);
            rightTab.setSelected(position == 2);
            leftTab.setTypeface(Typeface.defaultFromStyle(position == 0 ? Typeface.BOLD : Typeface.NORMAL));
            centerTab.setTypeface(Typeface.defaultFromStyle(position == 1 ? Typeface.BOLD : Typeface.NORMAL));
            rightTab.setTypeface(Typeface.defaultFromStyle(position == 2 ? Typeface.BOLD : Typeface.NORMAL));
            onTabSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Called with the new page index, 0 to 2, each time the pager selects a page.
     */
    protected abstract void onTabSelected(int position);

    protected abstract String getLeftTabTitle();

    protected abstract String getCenterTabTitle();

    protected abstract String getRightTabTitle();

    protected abstract Fragment createFirstFragment();

    protected abstract Fragment createSecondFragment();

    protected abstract Fragment createThirdFragment();

}

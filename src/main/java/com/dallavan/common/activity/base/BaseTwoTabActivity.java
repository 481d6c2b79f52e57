/*
 * Builds a two-page screen with tab labels and a sliding indicator over a ViewPager. Subclasses
 * call initViews, initListeners and setFragments in that order after setting a layout with these
 * ids, because the later two use the views bound in initViews. Tab clicks move the pager.
 * PageChangeListener then keeps the bold and selected states and the indicator position in step
 * with the pager, whether the page changed by click or by swipe.
 */
package com.dallavan.common.activity.base;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.common.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTwoTabActivity extends BaseActivity {

    private TextView leftTab;
    private TextView rightTab;
    private RoundTextView indicatorView;
    private ViewPager viewPager;

    /**
     * Written only by tab clicks; swipes update the tabs through PageChangeListener without
     * changing it.
     */
    private int currentIndex;

    private List<Fragment> fragments = new ArrayList<>();

    protected void initViews() {
        leftTab = findViewById(R.id.left_tv);
        rightTab = findViewById(R.id.right_tv);
        indicatorView = findViewById(R.id.indicator_view);
        viewPager = findViewById(R.id.viewpager);

        //初始化标题
        leftTab.setText(getLeftTitle());
        rightTab.setText(getRightTitle());
        leftTab.setSelected(true);
        leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Keeps one page on each side alive, so with two pages neither fragment is torn down.
        viewPager.setOffscreenPageLimit(1);
    }

    protected void initListeners(){
        leftTab.setOnClickListener(v -> {
            currentIndex = 0;
            // false jumps without smooth scrolling; onPageSelected still fires and restyles the
            // tabs.
            viewPager.setCurrentItem(currentIndex, false);
        });

        rightTab.setOnClickListener(v -> {
            currentIndex = 1;
            viewPager.setCurrentItem(currentIndex, false);
        });
    }

    /**
     * Clearing first keeps exactly two entries, matching the indices 0 and 1 the tab logic uses;
     * each call adds another page listener.
     */
    protected void setFragments(Fragment leftFragment, Fragment rightFragment) {
        fragments.clear();
        fragments.add(leftFragment);
        fragments.add(rightFragment);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            leftTab.setSelected(position == 0);
            rightTab.setSelected(position == 1);
            leftTab.setTypeface(Typeface.defaultFromStyle(position == 0 ? Typeface.BOLD : Typeface.NORMAL));
            rightTab.setTypeface(Typeface.defaultFromStyle(position == 1 ? Typeface.BOLD : Typeface.NORMAL));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position == 0) {//第一页向右滑
                // Moves the indicator in proportion to the swipe: if the dimension is D pixels, an
                // offset of 0.25 shifts it D/4 and 0.5 shifts it D/2.
                indicatorView.setTranslationX(ResourceUtils.getDimensionPixels(R.dimen.dp_136) * positionOffset);
            }
            if (position == 1) {//停在第二页
                // Resting on the second page pins the indicator at the full distance D.
                indicatorView.setTranslationX(ResourceUtils.getDimensionPixels(R.dimen.dp_136));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    protected abstract String getLeftTitle();

    protected abstract String getRightTitle();

    protected abstract Fragment getLeftFragment();

    protected abstract Fragment getRightFragment();
}

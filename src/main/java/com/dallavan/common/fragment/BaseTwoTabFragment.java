/*
 * Shows two child fragments in a ViewPager under a pair of tab labels with a sliding indicator.
 * Subclasses call initViews, then setListeners, then setFragments. That order matters: initViews
 * fills the view fields from rootView, and the other two use those fields. Tab clicks switch the
 * page without animation. A TabPageChangeListener then reacts to page changes. It moves the
 * indicator and sets which tab is selected and bold. The fragments list is shared with the
 * adapter, which reads it live.
 */
package com.dallavan.common.fragment;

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

/**
 * Fragment基类,用于显示有双栏tab页的Fragment
 *
 */
public abstract class BaseTwoTabFragment extends BaseFragment {
    private TextView leftTab;
    private TextView rightTab;
    private RoundTextView indicatorView;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private int currentIndex;

    /**
     * Requires rootView to be inflated already with views whose ids are left_tv, right_tv,
     * indicator_view and viewpager. It must run before setListeners or setFragments, which
     * dereference these fields.
     */
    protected void initViews() {
        leftTab = rootView.findViewById(R.id.left_tv);
        rightTab = rootView.findViewById(R.id.right_tv);
        indicatorView = rootView.findViewById(R.id.indicator_view);
        viewPager = rootView.findViewById(R.id.viewpager);

        leftTab.setText(getLeftTitle());
        rightTab.setText(getRightTitle());
        // Marks the left tab as selected and bold so it matches page 0, which setFragments shows
        // first. After that, onPageSelected keeps the styles in step.
        leftTab.setSelected(true);
        leftTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // 设置预加载
        viewPager.setOffscreenPageLimit(1);
    }

    protected void setListeners() {
        /**
         * 点击tab切换ViewPager
         */
        leftTab.setOnClickListener(view -> {
            // Switches with smoothScroll false, so the page jumps instead of sliding. The
            // listener's onPageSelected still updates the tab styles.
            currentIndex = 0;
            viewPager.setCurrentItem(currentIndex, false);
        });

        /**
         * 点击tab切换ViewPager
         */
        rightTab.setOnClickListener(view -> {
            currentIndex = 1;
            viewPager.setCurrentItem(currentIndex, false);
        });
    }

    /**
     * 设置两个Tab的Fragment
     *
     * @param leftFragment  左边Tab的Fragment
     * @param rightFragment 右边Tab的Fragment
     */
    protected void setFragments(Fragment leftFragment, Fragment rightFragment) {
        // Clearing first keeps the list at exactly two entries, left at index 0 and right at index
        // 1, which the tab clicks and the listener assume.
        fragments.clear();
        fragments.add(leftFragment);
        fragments.add(rightFragment);
        // 设置适配器
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        // viewpager开始加载页面
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        // 默认显示第一页
        viewPager.setCurrentItem(0);
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While swiping between the two pages, position is 0 and positionOffset runs from 0 to
            // 1. The indicator therefore moves by the dp_136 dimension in pixels times the offset;
            // at offset 0.5 it sits halfway. Once position is 1, it is pinned at the full
            // distance.
            if (position == 0) {
                indicatorView.setTranslationX(ResourceUtils.getDimensionPixels(R.dimen.dp_136) * positionOffset);
            }
            if (position == 1) {
                indicatorView.setTranslationX(ResourceUtils.getDimensionPixels(R.dimen.dp_136));
            }
        }

        @Override
        public void onPageSelected(int position) {
            // For positions 0 and 1, exactly one tab ends up selected and bold, and the other ends
            // up unselected with normal weight.
            leftTab.setSelected(position == 0);
            rightTab.setSelected(position == 1);
            leftTab.setTypeface(Typeface.defaultFromStyle(position == 0 ? Typeface.BOLD : Typeface.NORMAL));
            rightTab.setTypeface(Typeface.defaultFromStyle(position == 1 ? Typeface.BOLD : Typeface.NORMAL));
        }
    }

    /**
     * 获取左边Tab的名称,请在子类中实现
     *
     * @return 左边Tab名称
     */
    protected abstract String getLeftTitle();

    /**
     * 获取右边Tab的名称,请在子类中实现
     *
     * @return 右边Tab名称
     */
    protected abstract String getRightTitle();

    /**
     * 获取左边的Fragment,请在子类中实现
     *
     * @return 左边的Fragment
     */
    protected abstract Fragment getLeftFragment();

    /**
     * 获取右边的Fragment,请在子类中实现
     *
     * @return 右边的Fragment
     */
    protected abstract Fragment getRightFragment();
}

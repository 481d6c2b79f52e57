/*
 * Keeps a row of indicator dots in step with the selected page. It also passes every paging event
 * on to an optional second listener.
 */
package com.bigkoo.convenientbanner.listener;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;

public class CBPageChangeListener implements ViewPager.OnPageChangeListener {

	private ArrayList<ImageView> pointViews;
	private int[] page_indicatorId;
	private ViewPager.OnPageChangeListener onPageChangeListener;

	/**
	 * resIds needs at least two entries, unselected first and selected second. indicatorViews
	 * needs one dot for each real item.
	 */
	public CBPageChangeListener(ArrayList<ImageView> indicatorViews, int resIds[]){
		this.pointViews = indicatorViews;
		this.page_indicatorId = resIds;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The second listener may be null at any time; every callback checks for it before
		// forwarding.
		if(onPageChangeListener != null){
			onPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(onPageChangeListener != null){
			onPageChangeListener.onPageScrolled(position,positionOffset,positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// page_indicatorId[1] marks the selected dot, page_indicatorId[0] all others; position must
		// be a real index into pointViews, not a looping page.
		for (int i = 0; i < pointViews.size(); i++) {
			pointViews.get(position).setImageResource(page_indicatorId[1]);
			if (position != i) {
				pointViews.get(i).setImageResource(page_indicatorId[0]);
			}
		}

		if(onPageChangeListener != null){
			// The dots are updated before the second listener hears of the selection.
			onPageChangeListener.onPageSelected(position);
		}
	}

	/**
	 * Replaces any earlier listener; null stops forwarding.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener){
		this.onPageChangeListener = pageChangeListener;
	}

}

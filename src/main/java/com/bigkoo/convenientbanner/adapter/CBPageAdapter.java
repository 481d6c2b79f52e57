/*
 * Feeds a CBLoopViewPager with pages whose views come from holders made by holderCreator and bound
 * to mDatas. When looping, the page count is the data count times MULTIPLE_COUNT, and
 * toRealPosition maps each page back to a data index by modulo. instantiateItem builds a fresh
 * view for every page through getView. After each update, finishUpdate moves the pager off the
 * outermost pages. setViewPager must be called before the pager first updates, because
 * finishUpdate reads viewPager directly.
 */
package com.bigkoo.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.R;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.List;

public class CBPageAdapter<T> extends PagerAdapter {

	/**
	 * The list is read live by getRealCount and getView, so a change to it shows only when the
	 * pager next asks for pages.
	 */
	protected List<T> mDatas;
	private CBLoopViewPager viewPager;
	private boolean canLoop = true;

	protected CBViewHolderCreator holderCreator;
	private final int MULTIPLE_COUNT = 300;

	public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> data) {
		this.holderCreator = holderCreator;
		this.mDatas = data;
	}

	/**
	 * Maps a virtual page to a data index, e.g. page 9 with 4 items gives 1; returns 0 for no data
	 * instead of dividing by zero.
	 */
	public int toRealPosition(int position) {
		int realCount = getRealCount();
		if (realCount == 0) return 0;
		// With 4 items, pages 1, 5 and 1197 all map to item 1.
		return position % realCount;
	}

	@Override
	public int getCount() {
		// Looping multiplies the real count by 300 so paging seems endless: 4 items give 1200
		// pages.
		return canLoop ? getRealCount() * MULTIPLE_COUNT : getRealCount();
	}

	public int getRealCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Passing a null view makes getView create a new holder and view for every page
		// instantiated.
		View view = getView(toRealPosition(position), null, container);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	@Override
	public void finishUpdate(ViewGroup container){
		// Moves off the first or last virtual page to the viewer's own start or end item without
		// animation; failures are ignored.
		int position = viewPager.getCurrentItem();
		// With 4 items and looping on, getCount is 1200, so only pages 0 and 1199 are redirected;
		// every page in between is left as it is.
		if (position == 0) {
			position = viewPager.getFristItem();
		} else if (position == getCount() - 1) {
			position = viewPager.getLastItem();
		}
		try {
			viewPager.setCurrentItem(position,false);
		} catch (IllegalStateException e) {
			// ignored
		}
	}

	/**
	 * Affects only getCount; toRealPosition maps by modulo whether or not looping is on.
	 */
	public void setCanLoop(boolean looping){
		this.canLoop = looping;
	}

	public void setViewPager(CBLoopViewPager viewPager){
		this.viewPager = viewPager;
	}

	public View getView(int position, View view, ViewGroup container) {
		Holder holder;
		if (view == null) {
			holder = (Holder) holderCreator.createHolder();
			view = holder.createView(container.getContext());
			// The holder rides in the view tag so a passed-in view reuses it.
			view.setTag(R.id.cb_item_tag,holder);
		} else {
			// A passed-in view must have been made by this method, or its tag holds no holder.
			holder = (Holder) view.getTag(R.id.cb_item_tag);
		}
		// With no data the view is still returned, but unbound.
		if (mDatas != null && !mDatas.isEmpty()) holder.UpdateUI(container.getContext(),position, mDatas.get(position));
		return view;
	}
}

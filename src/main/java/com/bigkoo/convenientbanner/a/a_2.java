package com.bigkoo.convenientbanner.a;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.R;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.view.CBLoopViewPager;

import java.util.List;

public class a_2<T> extends PagerAdapter {

	protected List<T> a;
	private CBLoopViewPager d;
	private boolean c = true;

	protected CBViewHolderCreator b;
	private final int e = 300;

	public a_2(CBViewHolderCreator holderCreator, List<T> data) {
		this.b = holderCreator;
		this.a = data;
	}

	/**
	 * Maps a virtual page to a data index, e.g. page 9 with 4 items gives 1; returns 0 for no data
	 * instead of dividing by zero.
	 */
	public int a(int position) {
		int realCount = a();
		if (realCount == 0) return 0;
		return position % realCount;
	}

	@Override
	public int getCount() {
		// Looping multiplies the real count by 300 so paging seems endless: 4 items give 1200
		// pages.
		return c ? a() * e : a();
	}

	public int a() {
		return a == null ? 0 : a.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = a(a(position), null, container);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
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
		int position = d.getCurrentItem();
		if (position == 0) {
			position = d.getFristItem();
		} else if (position == getCount() - 1) {
			position = d.getLastItem();
		}
		try {
			d.setCurrentItem(position,false);
		} catch (IllegalStateException e) {
			// ignored
		}
	}

	public void a(boolean looping){
		this.c = looping;
	}

	public void a(CBLoopViewPager viewPager){
		this.d = viewPager;
	}

	public View a(int position, View view, ViewGroup container) {
		Holder holder;
		if (view == null) {
			holder = (Holder) b.createHolder();
			view = holder.createView(container.getContext());
			// The holder rides in the view tag so a passed-in view reuses it.
			view.setTag(R.id.cb_item_tag,holder);
		} else {
			holder = (Holder) view.getTag(R.id.cb_item_tag);
		}
		// With no data the view is still returned, but unbound.
		if (a != null && !a.isEmpty()) holder.UpdateUI(container.getContext(),position, a.get(position));
		return view;
	}
}

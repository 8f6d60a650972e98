package com.calbedor.media.app.news.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over the caller's list of views. The caller may clear and refill that list and then call
 * notifyDataSetChanged: every page is then rebuilt from the list.
 */
public class TopPicPagerAdapter extends PagerAdapter {

	private List<View> mViews;

	public TopPicPagerAdapter(List<View> _views) {
		mViews = _views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View _view, Object _object) {
		return _view == _object;
	}

	@Override
	public void destroyItem(ViewGroup _container, int _position, Object _object) {
		// The list may have changed already, so the page given is removed, not the one at its position.
		_container.removeView((View) _object);
	}

	@Override
	public Object instantiateItem(ViewGroup _container, int _position) {
		View view = mViews.get(_position);
		_container.addView(view);
		return view;
	}

	@Override
	public int getItemPosition(Object _object) {
		return POSITION_NONE;
	}
}

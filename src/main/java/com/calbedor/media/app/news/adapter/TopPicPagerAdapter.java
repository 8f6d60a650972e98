package com.calbedor.media.app.news.adapter;

import android.view.View;

import com.calbedor.components.adapter.SimplePagerAdapter;

import java.util.List;

/**
 * Pages over the caller's list of views. The caller may clear and refill that list and then call
 * notifyDataSetChanged: every page is then rebuilt from the list.
 */
public class TopPicPagerAdapter extends SimplePagerAdapter {

	public TopPicPagerAdapter(List<View> _views) {
		super(_views);
	}

	@Override
	public int getItemPosition(Object _object) {
		return POSITION_NONE;
	}
}

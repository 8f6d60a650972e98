package com.calbedor.media.app.pic.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

import com.calbedor.media.app.news.adapter.TabsAdapter;

/**
 * The picture channels' tabs: one pager page per tab, as the reader's tabs.
 */
public class PicTabsAdapter extends TabsAdapter {

	public PicTabsAdapter(FragmentActivity _activity, TabHost _tabHost,
			ViewPager _pager, HorizontalScrollView _scrollView) {
		super(_activity, _tabHost, _pager, _scrollView);
	}
}

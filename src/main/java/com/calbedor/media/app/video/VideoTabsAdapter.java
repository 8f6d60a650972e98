package com.calbedor.media.app.video;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

import com.calbedor.media.app.tv.TVTabsAdapter;

/**
 * The channel tabs of the video screen: the same tab and pager pairing as TV's.
 */
public class VideoTabsAdapter extends TVTabsAdapter {

	public VideoTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager,
			HorizontalScrollView tabScroll) {
		super(activity, tabHost, pager, tabScroll);
	}
}

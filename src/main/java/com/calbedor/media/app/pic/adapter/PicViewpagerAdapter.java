package com.calbedor.media.app.pic.adapter;

import android.view.View;

import com.calbedor.media.app.news.adapter.TopPicPagerAdapter;

import java.util.List;

/**
 * The picture banner's pager: pages over the caller's list of views, as the reader's top pictures.
 */
public class PicViewpagerAdapter extends TopPicPagerAdapter {

	public PicViewpagerAdapter(List<View> _views) {
		super(_views);
	}
}

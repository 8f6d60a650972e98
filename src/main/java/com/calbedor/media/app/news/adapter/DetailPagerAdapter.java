/*
 * Pages through a fixed array of ImageViews, one page per element.
 */
package com.calbedor.media.app.news.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class DetailPagerAdapter extends PagerAdapter {
	
	private ImageView[] mImageViews;

	public DetailPagerAdapter(ImageView[] _imageViews) {
		mImageViews = _imageViews;
	}

	@Override
	public int getCount() {
		return mImageViews.length;
	}

	@Override
	public boolean isViewFromObject(View _view, Object _object) {
		return _view == _object;
	}
	
	@Override
	public void destroyItem(ViewGroup _container, int _position, Object _object) {  
        ((ViewPager)_container).removeView(mImageViews[_position]);
    }
	
	/**
	 * Adds the stored view for this position and returns that same view as the page key. This is
	 * why isViewFromObject compares by identity and destroyItem removes the same array element.
	 */
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager)container).addView(mImageViews[position]);
        return mImageViews[position];
    }
	
}

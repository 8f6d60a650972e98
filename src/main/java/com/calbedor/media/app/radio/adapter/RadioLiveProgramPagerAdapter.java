/*
 * Serves a fixed array of fragments to a view pager: page i is the array's element i and the page
 * count is the array length, so the array must be set before the pager asks for pages.
 */
package com.calbedor.media.app.radio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class RadioLiveProgramPagerAdapter extends FragmentPagerAdapter{
	
	private Fragment[] mFragments;
	
	public RadioLiveProgramPagerAdapter(FragmentManager _fm){
		super(_fm);
	}
	
	public RadioLiveProgramPagerAdapter(FragmentManager _fm, Fragment[] _fragments){
		this(_fm);
		this.mFragments = _fragments;
	}

	@Override
	public Fragment getItem(int _position) {
		return mFragments[_position];
	}

	@Override
	public int getCount() {
		return mFragments.length;
	}

}

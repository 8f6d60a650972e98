package com.calbedor.media.app.news.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.calbedor.xizang.voice.view.AutoRefreshFragment;

import java.util.ArrayList;

/**
 * Ties a TabHost to a ViewPager: each tab is one page holding a fragment made from its class and
 * arguments. Tabs are matched to pages by index, so tags may repeat. The selected tab is kept in
 * view in the scroll view, and a selected AutoRefreshFragment is told so through refresh().
 */
public class TabsAdapter extends FragmentPagerAdapter implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final HorizontalScrollView mScrollView;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Object mSelected;

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> _clss, Bundle _args) {
			clss = _clss;
			args = _args;
		}
	}

	/** Tab contents stay empty: the pager shows the fragments. */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context _context) {
			mContext = _context;
		}

		@Override
		public View createTabContent(String _tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public TabsAdapter(FragmentActivity _activity, TabHost _tabHost,
			ViewPager _pager, HorizontalScrollView _scrollView) {
		super(_activity.getSupportFragmentManager());
		mContext = _activity;
		mTabHost = _tabHost;
		mViewPager = _pager;
		mScrollView = _scrollView;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec _tabSpec, Class<?> _clss, Bundle _args, View _indicator) {
		_tabSpec.setIndicator(_indicator);
		_tabSpec.setContent(new DummyTabFactory(mContext));
		mTabs.add(new TabInfo(_clss, _args));
		notifyDataSetChanged();
		mTabHost.addTab(_tabSpec);
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int _position) {
		TabInfo info = mTabs.get(_position);
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public void setPrimaryItem(ViewGroup _container, int _position, Object _object) {
		super.setPrimaryItem(_container, _position, _object);
		// The page shown has changed: an auto-refreshing list now runs the refresh it holds back.
		if (_object != mSelected) {
			mSelected = _object;
			if (_object instanceof AutoRefreshFragment) {
				((AutoRefreshFragment) _object).refresh();
			}
		}
	}

	@Override
	public void onTabChanged(String _tabId) {
		int position = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(position);
		scrollToTab(position);
	}

	@Override
	public void onPageScrolled(int _position, float _positionOffset, int _positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int _position) {
		// Moving focus to the tab would scroll the pager's window; keep it where it is.
		TabWidget widget = mTabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mTabHost.setCurrentTab(_position);
		widget.setDescendantFocusability(oldFocusability);
		scrollToTab(_position);
	}

	@Override
	public void onPageScrollStateChanged(int _state) {
	}

	private void scrollToTab(int _position) {
		View tab = mTabHost.getTabWidget().getChildTabViewAt(_position);
		if (tab != null && mScrollView != null) {
			int x = tab.getLeft() - (mScrollView.getWidth() - tab.getWidth()) / 2;
			mScrollView.smoothScrollTo(x, 0);
		}
	}
}

package com.calbedor.media.app.tv;

import java.util.ArrayList;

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

/**
 * Pages of a ViewPager kept in step with the tabs of a TabHost. Each page is a fragment built
 * from its class and arguments. The selected tab is scrolled into view, and tab changes reach the
 * activity when it listens for them itself.
 */
public class TVTabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
		ViewPager.OnPageChangeListener {

	private final Context mContext;
	private final TabHost mTabHost;
	private final ViewPager mViewPager;
	private final HorizontalScrollView mTabScroll;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private boolean mAdding;
	private boolean mForwardPosted;

	static final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;

		TabInfo(Class<?> _class, Bundle _args) {
			clss = _class;
			args = _args;
		}
	}

	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public TVTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager,
			HorizontalScrollView tabScroll) {
		super(activity.getSupportFragmentManager());
		mContext = activity;
		mTabHost = tabHost;
		mViewPager = pager;
		mTabScroll = tabScroll;
		mTabHost.setOnTabChangedListener(this);
		mViewPager.setAdapter(this);
		mViewPager.setOnPageChangeListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args, View indicator) {
		tabSpec.setIndicator(indicator);
		tabSpec.setContent(new DummyTabFactory(mContext));
		mTabs.add(new TabInfo(clss, args));
		notifyDataSetChanged();
		// The first tab added selects itself. The activity hears of it once all tabs are there.
		mAdding = true;
		mTabHost.addTab(tabSpec);
		mAdding = false;
		if (!mForwardPosted) {
			mForwardPosted = true;
			mTabHost.post(new Runnable() {
				@Override
				public void run() {
					forwardTabChanged(mTabHost.getCurrentTabTag());
				}
			});
		}
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public void onTabChanged(String tabId) {
		int position = mTabHost.getCurrentTab();
		mViewPager.setCurrentItem(position);
		scrollToTab(position);
		if (!mAdding) {
			forwardTabChanged(tabId);
		}
	}

	private void forwardTabChanged(String tabId) {
		if (mContext instanceof TabHost.OnTabChangeListener) {
			((TabHost.OnTabChangeListener) mContext).onTabChanged(tabId);
		}
	}

	private void scrollToTab(int position) {
		View tab = mTabHost.getTabWidget().getChildTabViewAt(position);
		if (mTabScroll != null && tab != null) {
			int left = tab.getLeft() - (mTabScroll.getWidth() - tab.getWidth()) / 2;
			mTabScroll.smoothScrollTo(Math.max(0, left), 0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// TabHost's own widget would take the focus from the pager, so its descendants are
		// blocked while the tab is switched.
		TabWidget widget = mTabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mTabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

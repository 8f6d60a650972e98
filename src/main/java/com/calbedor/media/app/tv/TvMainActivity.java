/*
 * Hosts the TV section: a side-menu activity whose top tab bar switches among four fragments
 * through a ViewPager, with the tabs wired up by TVTabsAdapter. currentTabIndex tracks the
 * highlighted tab and survives recreation through the saved-state bundle. It lets onTabChanged
 * clear the old highlight before coloring the new one. After the first layout pass, titles that do
 * not fill the bar get extra side padding so they spread across its width. Side-menu rows open the
 * settings, search, collection and download screens, or clear the cache.
 */
package com.calbedor.media.app.tv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.components.clearcache.CacheCleaner;
import com.calbedor.components.collection.CollectionActivity;
import com.calbedor.components.download.DownloadActivity;
import com.calbedor.components.sidemenuactivity.SideMenuFragmentActivity;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.tv.fragment.TVLiveFrag;
import com.calbedor.media.app.tv.fragment.TVPeopleFrag;
import com.calbedor.media.app.tv.fragment.TVProgramFrag;
import com.calbedor.media.app.tv.fragment.TVRecommedFrag;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.util.AppConstants;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

public class TvMainActivity extends SideMenuFragmentActivity implements TabHost.OnTabChangeListener {
	
	//log tag
	private final String TAG = this.getClass().getSimpleName();
	
	//顶部菜单滚动
	private HorizontalScrollView mTabScroll;
	//TabHost对象
	private TabHost mTabHost;
	//页卡内容
	private ViewPager mPager;
	//当前标签索引
	private int currentTabIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv_main2);
		setMenuView(R.layout.tv_sidemenu);
		ImageView menuView = (ImageView) findViewById(R.id.tv_main_menu);
		setMenuClickView(menuView);
		
		//init back button action
		ImageView mBackBtn = (ImageView) findViewById(R.id.tv_back_main_btn);
		// The back arrow and the title logo both just close the activity.
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		View titleLogo = findViewById(R.id.tv_main_logo);
		titleLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//恢复currentTabIndex的值
		if (savedInstanceState != null) {
			// getInt returns 0 when the key is absent, which matches the field's initial value.
			this.currentTabIndex = savedInstanceState.getInt("currentTabIndex");
		}
		
		//初始化顶部菜单栏
		initTab();
		
	}

	/**
	 * Base-class hook for the side-menu rows; a single listener instance serves all five rows and
	 * tells them apart by view id.
	 */
	@Override
	protected void setMenuItemClickListener() {
		//侧边菜单选项按钮
		View mSettingLayout = this.findViewById(R.id.tv_menu_setting_layout);
		View mClearCacheLayout = this.findViewById(R.id.tv_menu_clearcache_layout);
		View mSearchLayout = this.findViewById(R.id.tv_menu_search_layout);
		View mCollectLayout = this.findViewById(R.id.tv_menu_collection_layout);
		View mDownloadLayout = this.findViewById(R.id.tv_menu_download_layout);
		
		MenuOnClickListener mOnClickListener = new MenuOnClickListener();
		mSettingLayout.setOnClickListener(mOnClickListener);
		mClearCacheLayout.setOnClickListener(mOnClickListener);
		mSearchLayout.setOnClickListener(mOnClickListener);
		mCollectLayout.setOnClickListener(mOnClickListener);
		mDownloadLayout.setOnClickListener(mOnClickListener);
		
	}
	
	private void initTab() {
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		//get mPager
		mPager = (ViewPager) findViewById(R.id.pager);
		//get mTabScroll
		mTabScroll = (HorizontalScrollView) findViewById(R.id.hscroll_view);
		// setup() must run before any tab is added when the TabHost is looked up by id rather than
		// hosted by a TabActivity.
		mTabHost.setup();
		
		// Each indicator is inflated with a null parent and handed to the adapter as a custom tab
		// indicator.
		LayoutInflater mInflater = LayoutInflater.from(this.getApplicationContext());
		// Tabs are added through this adapter in the order that defines tab indexes 0 to 3, the
		// values held in currentTabIndex.
		TVTabsAdapter mTabsAdapter = new TVTabsAdapter(this, mTabHost, mPager, mTabScroll);
		
		// One empty Bundle instance is shared as the argument bundle of every tab.
		Bundle bundle = new Bundle();
		//推荐 标题mRecommandTitle
		View mRecommandIndicator = mInflater.inflate(R.layout.top_navigation_item, null);
		TextView mRecommandTitle = (TextView)mRecommandIndicator.findViewById(R.id.navigation_title); 			
		mRecommandTitle.setText(R.string.tv_recommand);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tv_recommand"),
				TVRecommedFrag.class, bundle, mRecommandIndicator); 
		
		//直播 标题mLiveTitle
		View mLiveIndicator = mInflater.inflate(R.layout.top_navigation_item, null);
		TextView mLiveTitle = (TextView)mLiveIndicator.findViewById(R.id.navigation_title);
		mLiveTitle.setText(R.string.tv_live);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tv_live"), 
					TVLiveFrag.class, bundle, mLiveIndicator);
		
		//节目 标题mProgramTitle
		View mProgramIndicator = mInflater.inflate(R.layout.top_navigation_item, null);
		TextView mProgramTitle = (TextView)mProgramIndicator.findViewById(R.id.navigation_title);
		mProgramTitle.setText(R.string.tv_program);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tv_program"),
				TVProgramFrag.class, bundle, mProgramIndicator);
		
		//人物 标题mPersonTitle
		View mPersonIndicator = mInflater.inflate(R.layout.top_navigation_item, null);
		TextView mPersonTitle = (TextView)mPersonIndicator.findViewById(R.id.navigation_title);
		mPersonTitle.setText(R.string.tv_people);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tv_people"),
				TVPeopleFrag.class, bundle, mPersonIndicator);
		
		// Listed in tab order, so titleView[i] is the title of tab i.
		final TextView[] titleView = new TextView[]{mRecommandTitle, mLiveTitle, mProgramTitle, mPersonTitle};
		// Posted so it runs after layout, when mTabHost.getWidth() returns the real width instead
		// of 0.
		mTabHost.post(new Runnable() {
			@Override
			public void run() {
				//当tabhost长度有剩余时，从两侧平分剩余空位
				boolean needResizeTabWidth;
				//默认每个标题横向左右各多出10dp边距
				int defaultPadding = (int)(10 * MainActivity.density);
				
				//判断当前屏幕显示密度下带默认边距的标题总长度
				int defaultTextLenght = 0;
				// Adds up each title's drawn text width plus the default padding on both sides, at
				// the current screen density.
				for (int i = 0; i < titleView.length; i++) {
					TextView titlei = titleView[i];
					TextPaint mTextPaint = titlei.getPaint();
					//累计length长度时，每个迭代项都会补充padding
					defaultTextLenght += mTextPaint.measureText(titlei.getText().toString()) + defaultPadding * 2;
				}
				
				//标题总长度小于tab总长度，需要重设置边距
				needResizeTabWidth = (defaultTextLenght < mTabHost.getWidth()) ? true : false;
				//如果需要，就把剩余空间平分到每个标题的两侧
				if (needResizeTabWidth) {
					// The spare width is shared across four titles, two sides each. Example:
					// density 2 gives 20 px padding; four 60 px titles total 4 × (60 + 40) = 400;
					// on a 600 px bar each side gains 200 / 4 / 2 = 25, so the padding becomes 45.
					// Integer division drops any remainder. If the titles already fill the bar,
					// the padding stays as the layout set it.
					defaultPadding += (mTabHost.getWidth() - defaultTextLenght) / titleView.length / 2;
				}
				for (int i = 0; i < titleView.length; i++) {
					TextView mTitle = titleView[i];
					if (needResizeTabWidth) {
						mTitle.setPadding(defaultPadding, 0, defaultPadding, 0);
					}
				}
			}
		});
	}

	@Override
	public void onTabChanged(String tabId) {
		// Order matters: the old tab is cleared while currentTabIndex still points at it, and only
		// then does the field move to the new position.
		uncolorTab(this.currentTabIndex);
		int position = mTabHost.getCurrentTab();
		colorTab(position);
		this.currentTabIndex = position;
	}
	
	/**
	 * 选中页卡时调用，对标签内容变色显示
	 * @param position	将要标签从未选中状态变为选中状态的tab的索引（从0开始）
	 */
	private void colorTab(int position) {
		// Each tab view must contain navigation_title and navigation_line, which
		// top_navigation_item supplies.
		View currentTabVew = mTabHost.getTabWidget().getChildTabViewAt(position);
		TextView title = (TextView) currentTabVew.findViewById(R.id.navigation_title);
		ImageView line = (ImageView) currentTabVew.findViewById(R.id.navigation_line);
		title.setTextColor(this.getResources().getColor(R.color.channel_nv_title_select));
		line.setVisibility(View.VISIBLE);
	}
	
	private void uncolorTab(int position) {
		// Reads currentTabIndex directly; onTabChanged calls this method with that same value.
		View tabView = mTabHost.getTabWidget().getChildTabViewAt(currentTabIndex);
		TextView title = (TextView) tabView.findViewById(R.id.navigation_title);
		ImageView line = (ImageView) tabView.findViewById(R.id.navigation_line);
		title.setTextColor(this.getResources().getColor(R.color.channel_nv_title_unselect));
		line.setVisibility(View.GONE);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the highlight index after the activity is recreated.
		outState.putInt("currentTabIndex", this.currentTabIndex);
	}
	
	/**
	 * 侧边菜单选项点击监听器
	 */
	class MenuOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View _view) {
			// Rows are told apart by view id; an id that matches none of the five does nothing.
			int id = _view.getId();
			if(id == R.id.tv_menu_setting_layout){
				//设置
				Intent mIntent = new Intent();
				mIntent.setClass(TvMainActivity.this, TvSettingActivity.class);
				TvMainActivity.this.startActivity(mIntent);
			}else if(id == R.id.tv_menu_clearcache_layout){
				//清除缓存
				CacheCleaner mCacheCleaner = new CacheCleaner();
				// The success toast is shown as soon as clearCache returns.
				mCacheCleaner.clearCache(4, false);
				BoToast.makeToast(TvMainActivity.this.getApplicationContext(), R.string.cache_clear_success, Toast.LENGTH_LONG).show();
			}else if(id == R.id.tv_menu_search_layout){
				//搜索
				SearchActivity.show(TvMainActivity.this, SearchActivity.Type.TV);
				
				
			}else if(id == R.id.tv_menu_collection_layout){
				//收藏
				Log.i(TAG, "collection clicked");
				Intent mCollectionIntent = new Intent();
				mCollectionIntent.setClass(TvMainActivity.this, CollectionActivity.class);
				mCollectionIntent.putExtra("collection_module_type", AppConstants.ModuleType.TV);
				TvMainActivity.this.startActivity(mCollectionIntent);
				
			}else if(id == R.id.tv_menu_download_layout){
				//下载
				Intent mIntent = new Intent();
				mIntent.setClass(TvMainActivity.this, DownloadActivity.class);
				mIntent.putExtra("download_type", 1);
				TvMainActivity.this.startActivity(mIntent);
			}
		}
			
	}
}

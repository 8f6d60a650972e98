/*
 * Shows a side-menu screen whose channel tabs sit over a ViewPager of VideoFragment pages.
 * Channels come from JSON saved in the instance state when there is some, otherwise from a locally
 * stored copy and then from the remote service. The first non-empty channel list builds all tabs,
 * and each page selection broadcasts that channel's URL. A receiver registered in onCreate and
 * unregistered in onDestroy shows or hides the loading overlay on loading, loaded and error
 * broadcasts. The button handlers clear the cache, open search and open the download list.
 */
package com.calbedor.media.app.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.components.clearcache.CacheCleaner;
import com.calbedor.components.download.DownloadActivity;
import com.calbedor.components.sidemenuactivity.SideMenuFragmentActivity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.news.entity.Channel;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.log.Log;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoMainActivity extends SideMenuFragmentActivity {
	
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private VideoTabsAdapter mAdapter;
	private HorizontalScrollView mTabScrollView;
	/**
	 * Filled from the default display in onCreate; updateChannel reads its density to turn 10 dp
	 * of tab padding into pixels.
	 */
	private DisplayMetrics mMetrics = new DisplayMetrics();
	/**
	 * Raw channel JSON from the first-time callback. It is written to the saved state and read
	 * back in onCreate, so the tabs can be rebuilt without a network call.
	 */
	private String mChannelJson;
	/**
	 * True only until the first loadRemoteData call, which reads the local copy; later calls use
	 * loadJSON instead.
	 */
	private boolean mIsFirstTimeLoadData = true;
	/**
	 * Kept in tab order, so an index from the ViewPager maps straight to a channel in
	 * notifyFragmentChanged.
	 */
	private ArrayList<Channel> mChannelList = new ArrayList<Channel>();
	private View mLoadingView;
	private String mVideoChannelUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoChannelUrl = XizangVoiceApplication.getInstance().getWCMUrl(R.string.video_channel_path);
		
		if(savedInstanceState != null){
			mChannelJson = savedInstanceState.getString("channel");
		}
		
		// Metrics must be read before initData, because a restored channel JSON builds the tabs
		// right away and uses the density.
		Display dis = getWindowManager().getDefaultDisplay();
		dis.getMetrics(mMetrics);
		this.setContentView(R.layout.video_main);
		this.setMenuView(R.layout.video_menulayout);
		this.setMenuClickView(findViewById(R.id.btn_menu));
		
		// initChannelView has to run first: updateChannel relies on mAdapter and mTabHost
		// existing.
		this.initChannelView();
		this.initData();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calbedor.xizang.voice.action.data_load");
		filter.addAction("com.calbedor.xizang.voice.action.load_error");
		filter.addAction("com.calbedor.xizang.voice.action.loading");
		this.registerReceiver(mReceiver, filter);
		
		View btn = findViewById(R.id.btn_setting);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBtnSettingClick(v);
			}
		});
		
		btn = findViewById(R.id.btn_clearcache);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBtnClearCacheClick(v);
			}
		});
		
		btn = findViewById(R.id.btn_search);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBtnSearchClick(v);
			}
		});
		findViewById(R.id.btn_collection).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBtnCollectionClick(v);
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	private void initChannelView(){
		mTabHost = (TabHost) this.findViewById(R.id.tabhost);
		mViewPager = (ViewPager) this.findViewById(R.id.pager);
		mTabScrollView = (HorizontalScrollView) this.findViewById(R.id.hscroll_view);
		mLoadingView = this.findViewById(R.id.loading_layout);
		
		// A TabHost that is not hosted by a TabActivity must be set up before tabs are added.
		mTabHost.setup();
		// The anonymous subclass adds a page_selected broadcast each time the user lands on a
		// page.
		mAdapter = new VideoTabsAdapter(this, mTabHost, mViewPager, mTabScrollView) {
			
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				notifyFragmentChanged(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.i("VideoFragment", "onPageScrollStateChanged: " + state);
				super.onPageScrollStateChanged(state);
			}
		};
		// The overlay stays visible until a data_load broadcast or a callback error hides it.
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds the tabs only while the adapter is still empty. Any later channel list is ignored, so
	 * the first non-empty list that arrives fixes the tabs for the life of the activity.
	 */
	private void updateChannel(List<Channel> channelList) {
		// For example, a density of 2.0 gives 20 px on each side of a title.
		int hpadding = (int) (10 * mMetrics.density);
		if (mAdapter.getCount() == 0 && !channelList.isEmpty()) {
			mChannelList.clear();
			mChannelList.addAll(channelList);
			
			View[] tabView = new View[mChannelList.size()];
			int totalWidth = 0;
			for (int i = 0; i < mChannelList.size(); i++) {
				Channel c = mChannelList.get(i);
				View view = this.getLayoutInflater().inflate(R.layout.video_main_top_navigation_item, null);
				TextView txt = (TextView) view.findViewById(R.id.navigation_title);
				txt.setText(c.getName());
				tabView[i] = view;
				
				TextPaint tp = txt.getPaint();
				// Estimated tab width is the title's text width plus padding on both sides. The
				// float sum is truncated back to int by the compound assignment.
				totalWidth += tp.measureText(c.getName()) + hpadding * 2;
			}
			
			// getWidth() is 0 before the TabHost is laid out, so resize is false in that case.
			boolean resize = totalWidth < mTabHost.getWidth() ? true : false;
			if (resize) {
				// The spare width is shared evenly over both sides of every tab. For example,
				// width 720, total 480 and 4 channels give 240/4/2 = 30, so hpadding goes from 20
				// to 50 (integer division).
				hpadding += (mTabHost.getWidth() - totalWidth) / mChannelList.size() / 2;
			}
			
			for (int i = 0; i < mChannelList.size(); i++) {
				Channel c = mChannelList.get(i);
				View view = tabView[i];
				TextView txt = (TextView) view.findViewById(R.id.navigation_title);
				if(resize){
					txt.setPadding(hpadding, 0, hpadding, 0);
				}else{
					txt.setPadding(hpadding, 0, hpadding, 0);
				}
				txt.setText(c.getName());
				// Always VideoFragment, whatever the channel type.
				Class<?> clazz = this.getClass(c.getType());
				Bundle bundle = new Bundle();
				bundle.putString("json_url", c.getUrl());
				// Only channels of type 201 get has_header_img set to true.
				bundle.putBoolean("has_header_img", c.getType() == 201);
				mAdapter.addTab(mTabHost.newTabSpec(c.getName()), clazz, bundle, view);
			}
			mViewPager.setCurrentItem(0);
			mAdapter.notifyDataSetChanged();
			// The first channel's URL is broadcast directly, so the first page learns its URL even
			// if no page-selection callback fires.
			notifyFragmentChanged(mViewPager.getCurrentItem());
		}
	}
	
	/**
	 * index must be a valid position in mChannelList; listeners get that channel's URL in the
	 * json_url extra.
	 */
	private void notifyFragmentChanged(int index){
		Log.i("VideoFragment", "notify frame changed: " + index);
		Intent intent = new Intent("com.calbedor.xizang.voice.action.video.page_selected");
		intent.putExtra("json_url", mChannelList.get(index).getUrl());
		this.sendBroadcast(intent);
	}
	
	private Class<?> getClass(int type){
		return VideoFragment.class;
	}

	@Override
	protected void setMenuItemClickListener() {
	}

	/**
	 * If the saved JSON fails to parse, it is cleared and the method calls itself once more. That
	 * call takes the loadRemoteData branch, so the recursion stops there.
	 */
	private void initData() {
		if (mChannelJson != null) {
			try {
				this.updateChannel(this.parseChannel(mChannelJson));
			} catch (JSONException e) {
				mChannelJson = null;
				this.initData();
			}
		} else {
			this.loadRemoteData();
		}
	}

	private void loadRemoteData() {
		RemoteDataService rds = new RemoteDataService();
		if(mIsFirstTimeLoadData){
			// The callback takes the flag while it is still true, before the next line clears it.
			rds.loadLocalJSON(mVideoChannelUrl, new VideoDataAsyncCallback(this, mIsFirstTimeLoadData));
			mIsFirstTimeLoadData = false;
		}else{
			rds.loadJSON(mVideoChannelUrl, new VideoDataAsyncCallback(this, mIsFirstTimeLoadData));
		}
	}

	/**
	 * Every element must have cname, URL and type. One missing key throws JSONException and drops
	 * the whole list.
	 */
	private List<Channel> parseChannel(String _result) throws JSONException {
		JSONArray jsonArray = new TRSJSONArray(_result);
		List<Channel> channels = new ArrayList<Channel>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String name = jsonObject.getString("cname");
			String url = jsonObject.getString("URL");
			int type = jsonObject.getInt("type");
			channels.add(new Channel(name, type, url));
		}
		return channels;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved only after the first-time callback has stored a result.
		if(mChannelJson != null){
			outState.putString("channel", mChannelJson);
		}
		super.onSaveInstanceState(outState);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.calbedor.xizang.voice.action.data_load")){
				mLoadingView.setVisibility(View.GONE);
			}else if(intent.getAction().equals("com.calbedor.xizang.voice.action.load_error")){
				// On error the overlay stays up, but the progress bar is hidden and a no-network
				// message is shown.
				mLoadingView.findViewById(R.id.loadingbar).setVisibility(View.INVISIBLE);
				((TextView) VideoMainActivity.this.findViewById(R.id.text)).setText(R.string.internet_unavailable);
			}else if(intent.getAction().equals("com.calbedor.xizang.voice.action.loading")){
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
				((TextView) VideoMainActivity.this.findViewById(R.id.text)).setText(R.string.data_loading);
			}
		}
	};
	
	public void onBtnHomeClick(View view){
		this.finish();
	}
	
	public void onBtnSettingClick(View view){
	}
	
	public void onBtnClearCacheClick(View view){
		CacheCleaner cleaner = new CacheCleaner();
		cleaner.clearCache(3, false);
		// The toast is shown as soon as clearCache returns.
		BoToast.makeToast(this.getApplicationContext(), R.string.cache_clear_success, Toast.LENGTH_LONG).show();
	}
	
	public void onBtnSearchClick(View view) {
		SearchActivity.show(this, SearchActivity.Type.Video);
	}
	
	public void onBtnCollectionClick(View view)
	{
		Intent intent = new Intent();
		intent.setClass(this, DownloadActivity.class);
		intent.putExtra("download_type", 1);
		startActivity(intent);
	}
	
	private class VideoDataAsyncCallback extends MyIDataAsynCallback {

		/**
		 * Fixed when the callback is built: true only for the local read started by the first
		 * loadRemoteData call.
		 */
		private boolean mIsFirstTime;
		
		public VideoDataAsyncCallback(Activity activity, boolean isFirstTime) {
			super(activity);
			mIsFirstTime = isFirstTime;
		}

		@Override
		public void onDataReceived(String result, boolean isChanged)
				throws JSONException {
			Log.i("VideoFragment", "channel data received: ischanged: " + isChanged);
			// Only the first-time callback builds tabs and stores the JSON. The remote callback is
			// built with false, so it neither updates tabs nor starts another load.
			if(mIsFirstTime){
				updateChannel(parseChannel(result));
				mChannelJson = result;
			}
			// A remote fetch is started only when the first-time result reports isChanged as
			// false.
			if(!isChanged && mIsFirstTime){
				Log.i("VideoFragment", "is not changed and is first time receive, load remote data");
				loadRemoteData();
			}
		}

		@Override
		public void onNetworkError() {
			mLoadingView.findViewById(R.id.loadingbar).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.text)).setText(R.string.internet_unavailable);
			// The message is set, but the whole overlay is then hidden.
			mLoadingView.setVisibility(View.GONE);
		}

		@Override
		public void onParseError(Throwable t) {
			mLoadingView.findViewById(R.id.loadingbar).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.text)).setText(R.string.data_parse_wrong);
			// Unlike a network error, a parse error also shows a toast before the overlay is
			// hidden.
			BoToast.makeToast(
					VideoMainActivity.this, R.string.get_data_failed,
					Toast.LENGTH_LONG).show();
			mLoadingView.setVisibility(View.GONE);
		}
	}

}

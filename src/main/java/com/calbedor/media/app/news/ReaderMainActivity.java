/*
 * Shows a side-menu news reader whose tabs are built at runtime from a channel list fetched as
 * JSON. onCreate resolves the list URL and sets up the layout. initChannelView then ties the
 * TabHost, ViewPager and scroll strip into one TabsAdapter before initData starts the load. On
 * success, parseChannel builds Channel objects, getClazz picks a fragment class per channel type
 * and a tab is added for each. The four side-menu rows share one listener.
 */
package com.calbedor.media.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.calbedor.components.sidemenuactivity.SideMenuFragmentActivity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.news.adapter.TabsAdapter;
import com.calbedor.media.app.news.entity.Channel;
import com.calbedor.media.app.news.fragment.IconTitleAbstractFragment;
import com.calbedor.media.app.news.fragment.IconTitleTimeFragment;
import com.calbedor.media.app.news.fragment.TitleAbstractFragment;
import com.calbedor.media.app.news.fragment.TitleTimeFragment;
import com.calbedor.media.app.news.fragment.TopPicIconTitleAbstarctFragment;
import com.calbedor.media.app.news.fragment.TopPicIconTitleTimeFragment;
import com.calbedor.media.app.news.fragment.TopPicTitleAbstractFragment;
import com.calbedor.media.app.news.fragment.TopPicTitleTimeFragment;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.util.AppConstants;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReaderMainActivity extends SideMenuFragmentActivity {
	
	private final String TAG 	  = this.getClass().getSimpleName();
	private View mLoadingLayout;
	private HorizontalScrollView mChannelScrollView;
	private ViewPager mContentViewPager;
	private TabHost mTabHost;
	/**
	 * Every channel tab is added through this adapter, built in initChannelView.
	 */
	private TabsAdapter mTabsAdapter;	
	/**
	 * Address of the JSON channel list; set in onCreate before initData reads it.
	 */
	private String mReaderRootUrl;
	/**
	 * Starts as an empty list in initData and is replaced only after a whole response parses, so a
	 * failed parse leaves it empty.
	 */
	private List<Channel> mChannels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mReaderRootUrl = XizangVoiceApplication.getInstance().getWCMUrl(R.string.reader_root_path);
		setContentView(R.layout.reader_main_activity);
		setMenuView(R.layout.reader_sidemenu);
		
		ImageView menuView = (ImageView)findViewById(R.id.reader_top_menu_iv);
		setMenuClickView(menuView);
		
		// Both the back icon and the logo close the activity.
		ImageView backView = (ImageView)findViewById(R.id.reader_back_home_iv);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View _v) {
				ReaderMainActivity.this.finish();
			}
		});
		
		View logoView = findViewById(R.id.reader_top_logo_iv);
		logoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View _v) {
				ReaderMainActivity.this.finish();
			}
		});
		
		// initChannelView must run first, because the load callback in initData adds tabs through
		// mTabsAdapter and toggles mLoadingLayout and mContentViewPager.
		initChannelView();
		initData();
	}
	
	

	private void initChannelView() {
		mLoadingLayout = findViewById(R.id.reader_loading_layout);
		mChannelScrollView = (HorizontalScrollView) findViewById(R.id.reader_channel_layout); 
		mContentViewPager = (ViewPager) findViewById(R.id.reader_content_vp);
	
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);  
		// A TabHost found by id needs setup before any tab can be added to it.
		mTabHost.setup(); 
	    mTabsAdapter = new TabsAdapter(this, mTabHost, mContentViewPager,
	    		mChannelScrollView);
	}

	private void initData() {
		mChannels = new ArrayList<Channel>();
		RemoteDataService remoteDataService = new RemoteDataService();
		// onError only shows a toast, so the loading layout stays in place and no tabs are built.
		remoteDataService.loadJSON(mReaderRootUrl, new BaseDataAsynCallback() {
			
			@Override
			public void onError(String _result) {
				BoToast.makeToast(ReaderMainActivity.this, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onDataLoad(String _result) {
				// A null or empty response is ignored, leaving the loading view up; the pager is
				// made visible only after all tabs exist.
				if(!TextUtils.isEmpty(_result)) {
					try {
						mChannels = parseChannel(_result);
						// Horizontal padding of 15 density-independent units in pixels; at density
						// 2.0 this is 30 px, and the int cast truncates any fraction.
						int padding = (int)(15 * MainActivity.density);
                        
                        // Tabs follow the order of the JSON array, and since getClazz falls back
                        // to TitleTimeFragment, each parsed channel gets a tab carrying its URL
                        // under json_url.
                        for(Channel channel : mChannels) {
                            Class<?> clazz = getClazz(channel.getType());
                            if(clazz != null) {
                                View view = LayoutInflater.from(ReaderMainActivity.this).inflate(R.layout.top_navigation_item, null);
                                TextView titleView = (TextView)view.findViewById(R.id.navigation_title);
                                titleView.setText(channel.getName());
                                titleView.setPadding(padding, 0, padding, 0);
                                Bundle bundle = new Bundle();
                                bundle.putString("json_url", channel.getUrl());
                                mTabsAdapter.addTab(mTabHost.newTabSpec(channel.getName()), clazz, bundle, view);
                            }
                        }
                        
                        mLoadingLayout.setVisibility(View.GONE);
                        mContentViewPager.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, "Json解析出错");
					}
				}
				
			}
		});
		
	}


	/**
	 * Maps a channel type to the fragment class for its list: type 23 yields TitleAbstractFragment
	 * and 104 yields IconTitleTimeFragment. An unlisted value such as 5 logs a warning and keeps
	 * the TitleTimeFragment default, so the result is never null.
	 */
	private Class<?> getClazz(int _type) {
		Class<?> clazz = TitleTimeFragment.class;
        switch (_type) {
            case 2:
            	clazz = IconTitleAbstractFragment.class;
                break;
            case 7:
            	clazz = TopPicIconTitleAbstarctFragment.class;
                break;
            case 23:
            	clazz = TitleAbstractFragment.class;
                break;
            case 24:
            	clazz = TopPicTitleAbstractFragment.class;
                break;
            case 101:
            	clazz = TopPicTitleTimeFragment.class;
                break;
            case 102:
            	clazz = TitleTimeFragment.class;
                break;
            case 103:
            	clazz = TopPicIconTitleTimeFragment.class;
                break;
            case 104:
            	clazz = IconTitleTimeFragment.class;
                break;
            default:
            	Log.w(TAG, "Unknown info type: " + _type);
                break;
        }
        
        return clazz;
	}
	
	/**
	 * Reads an array of objects with keys cname, URL and type. One object with cname A, URL u and
	 * type 23 gives one Channel named A, type 23, URL u. An empty array gives an empty list, and a
	 * bad element ends the parse with JSONException.
	 */
	private List<Channel> parseChannel(String _result) throws JSONException {
		JSONArray jsonArray = new TRSJSONArray(_result);
		List<Channel> channels = new ArrayList<Channel>();
		for(int i=0; i<jsonArray.length(); i++) {
			TRSJSONObject jsonObject = (TRSJSONObject) jsonArray.getJSONObject(i);
			String name = jsonObject.getString("cname");
			String url  = jsonObject.getString("URL");
			int    type = jsonObject.getInt("type");
			channels.add(new Channel(name, type, url));
		}
		
		return channels;
	}

	@Override
	protected void setMenuItemClickListener() {
		View settingLayout = findViewById(R.id.reader_menu_setting_layout);
		View clearCacheLayout = findViewById(R.id.reader_menu_clearcache_layout);
		View searchLayout = findViewById(R.id.reader_menu_search_layout);
		View collectionLayout = findViewById(R.id.reader_menu_collection_layout);
		
		MenuOnClickListener l = new MenuOnClickListener();
		settingLayout.setOnClickListener(l);
		clearCacheLayout.setOnClickListener(l);
		searchLayout.setOnClickListener(l);
		collectionLayout.setOnClickListener(l);
	}
	
	/**
	 * Dispatches on the clicked view's id; ids other than the four menu rows do nothing.
	 */
	class MenuOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View _v) {
			int id = _v.getId();
			if(id == R.id.reader_menu_setting_layout) {
				Log.i(TAG, "setting clicked");
				Intent intent = new Intent();
				// ReaderSettingActivity checks only that this extra is present, then switches to
				// the reader header backgrounds.
				intent.putExtra("type", "news");
				intent.setClass(ReaderMainActivity.this, ReaderSettingActivity.class);
				startActivity(intent);
			} else if(id == R.id.reader_menu_clearcache_layout) {
				// Clears the cache with arguments 1 and false, then confirms with a toast.
				new CacheCleaner().clearCache(1, false);
				BoToast.makeToast(getApplicationContext(), R.string.cache_clear_success, Toast.LENGTH_LONG).show();
			} else if(id == R.id.reader_menu_search_layout) {
				SearchActivity.show(ReaderMainActivity.this, SearchActivity.Type.Reader);
			} else if(id == R.id.reader_menu_collection_layout) {
				Log.i(TAG, "collection clicked");
				Intent intent = new Intent();
				intent.setClass(ReaderMainActivity.this, CollectionActivity.class);
				intent.putExtra("collection_module_type", AppConstants.ModuleType.NEWS);
				startActivity(intent);
			}
		}
		
	}
}

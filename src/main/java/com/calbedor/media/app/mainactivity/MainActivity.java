/*
 * Home screen that shows a paged carousel of remote entries above a music control bar, with round
 * section buttons and a side menu. onCreate measures the display, works out the height left for
 * the carousel, restores the current track from the saved play position and registers an exit
 * receiver. Every onStart calls initData, which fetches JSON, parseData turns it into MainEntity
 * objects, and initViewPager builds the pages whose clicks go through Dispatcher. onResume
 * attaches a fresh MusicPlayControl and onPause detaches it. Section buttons fade in a halo and
 * open their activity when the fade ends, and touches are swallowed until then.
 */
package com.calbedor.media.app.mainactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.components.adapter.SimplePagerAdapter;
import com.calbedor.components.clearcache.CacheCleaner;
import com.calbedor.components.collection.CollectionActivity;
import com.calbedor.components.download.DownloadActivity;
import com.calbedor.components.sidemenuactivity.SideMenuActivity;
import com.calbedor.components.sidemenuactivity.SideMenuActivity.CacheUpdateListener;
import com.calbedor.media.UpdateManager;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher.DispatcherType;
import com.calbedor.media.app.mainactivity.Dispatcher.OnLoadingListener;
import com.calbedor.media.app.music.MusicMainActivity;
import com.calbedor.media.app.music.bottom.MusicPlayControl;
import com.calbedor.media.app.news.ReaderMainActivity;
import com.calbedor.media.app.pic.activity.PicMainActivity;
import com.calbedor.media.app.radio.RadioMainActivity;
import com.calbedor.media.app.tv.TvMainActivity;
import com.calbedor.media.app.video.VideoMainActivity;
import com.calbedor.media.search.SearchActivity;
import com.calbedor.music.MusicService2;
import com.calbedor.music.PlayListManager2;
import com.calbedor.music.types.AudioItem2;
import com.calbedor.util.AppConstants;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.view.BoToast;
import com.calbedor.xizang.voice.view.CustomLinearLayout;
import com.calbedor.xizang.voice.view.IndexCircleAnimation;
import com.calbedor.xizang.voice.view.PageControlView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MainActivity extends SideMenuActivity implements OnClickListener,
		OnLoadingListener, CacheUpdateListener {

	private String TAG = getClass().getSimpleName();
	private String mMainUrl;

	/**
	 * Public and static so any class can read them; they are filled from the display metrics in
	 * onCreate and are zero before that runs.
	 */
	public static float density;
	/**
	 * Set from the same display density value as density.
	 */
	public static float scaleDensity;
	public static int screenHeight, screenWidth;
	private List<MainEntity> mMainEntityList;
	private ViewPager mPager;
	private List<View> pagerViews;
	/**
	 * Number of carousel pages, and the minimum entry count initData needs before building them.
	 * initViewPager uses entries 0 to 3 as page images and starts text rows at the literal index
	 * 4, which matches this value.
	 */
	private final int PAGE_COUNT = 4;
	private RelativeLayout relate_level3;
	private ProgressBar playLoading;
	ImageView info_btn, broadcast_btn, tv_btn, music_btn, video_btn,
			pic_btn;
	private PageControlView pageControlView;
	private ImageView index_halo;
	private ImageView index_info_halo;
	private ImageView index_video_halo;
	private ImageView index_broadcast_halo;
	private ImageView index_tv_halo;
	private ImageView index_music_halo;
	private ImageView index_pic_halo;

	private ImageView index_menu;

	private Animation mLogoAnimation;

	private ImageView albumCover, playListView, play;
	private ImageView playNext;

	private TextView songNameView, singerNameView;
	private MusicPlayControl musicPlayControl;

	private String languageType;
	
	private ChangeLanguageReceiver mChangeLanguageReceiver;

	/**
	 * Sends one entry through a Dispatcher, passing this activity as the loading listener, so
	 * startLoading and stopLoading drive the bar's progress spinner while it works.
	 */
	class ViewPagerItemOnClickListener implements OnClickListener {
		private MainEntity mMainEntity;

		public ViewPagerItemOnClickListener(MainEntity _mainEntity) {
			mMainEntity = _mainEntity;
		}

		@Override
		public void onClick(View _v) {
			Dispatcher dispatcher = new Dispatcher(MainActivity.this,
					mMainEntity.getLink(), mMainEntity.getDispatcherType(),
					mMainEntity.getTitle(), MainActivity.this);
			dispatcher.dispatch();

			// 点击pager条目直接设置播放状态，未从播放器中获取
			if (mMainEntity.getDispatcherType() == DispatcherType.getType(3)
					|| mMainEntity.getDispatcherType() == DispatcherType
							.getType(4)
					|| mMainEntity.getDispatcherType() == DispatcherType
							.getType(5)) {
				// Types 3, 4 and 5 are the ones initListItemView marks with music or radio icons;
				// for them the bar shows the pause drawable and takes the entry title as the song
				// name.
				play.setBackgroundResource(R.drawable.bottom_music_play_pause);
				songNameView.setText(mMainEntity.getTitle());
			}
		}

	}

	private XizangVoiceApplication application = XizangVoiceApplication
			.getInstance();
	/**
	 * Read once when the activity is constructed; onBackPressed reads it again before using it.
	 */
	private boolean isPause = application.getMusicIsPause();

	/**
	 * True from the start to the end of a halo fade in showHalo; dispatchTouchEvent drops every
	 * touch while it is set.
	 */
	private boolean isClicking = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainUrl = XizangVoiceApplication.getInstance().getWCMUrl(
				R.string.main_path);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		density = dm.density;
		scaleDensity = dm.density;

		// 保持手机状态栏（Notification）高度时刻与屏幕分辨率匹配
		try {
			// Reads the status bar height through reflection; if any step throws,
			// mNotificationHeight keeps its default of 0 and the carousel height below uses no
			// status bar.
			Class<?> localClass = Class.forName("com.android.internal.R$dimen");
			Object object = localClass.newInstance();
			int x = Integer.parseInt(localClass.getField("status_bar_height")
					.get(object).toString());
			mNotificationHeight = getResources().getDimensionPixelOffset(x);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Bottom bar height in dp, taller when Tool.isChinese is false.
		int bottomHeight = 0;
		if (Tool.isChinese(this)) {
			bottomHeight = 53;
		} else {
			bottomHeight = 58;
		}

		// Height left for the carousel in pixels; the 15 is in pixels, not scaled. Example: 1920
		// px tall, density 3, status bar 72, Chinese: 1920 - 72 - 15 - (155 + 53 + 10) * 3 = 1179.
		mViewPagerHeight = (int) (screenHeight - mNotificationHeight - 15 - (155 + bottomHeight + 10)
				* density);

		setContentView(R.layout.mainview);
		setMenuView(R.layout.mainview_menu);

		setCacheUpdateListener(this);
		findViews();

		if (isPlayListNull()) {
			initMusicPlayList();
		}

		// Player bar views are kept in fields so onResume can hand them to a new MusicPlayControl
		// each time.
		albumCover = (ImageView) findViewById(R.id.player_imageView1);
		playListView = (ImageView) findViewById(R.id.player_playlist);
		play = (ImageView) findViewById(R.id.player_play);
		playNext = (ImageView) findViewById(R.id.player_next);
		songNameView = (TextView) findViewById(R.id.song_name);
		singerNameView = (TextView) findViewById(R.id.singer_name);

		Resources resource = this.getResources();
		Configuration curConf = resource.getConfiguration();
		languageType = curConf.locale.getLanguage();

		int playPosition;
		// Only "bo" keeps its own saved play position; every other language is treated as "zh".
		if ("bo".equals(languageType)) {
			languageType = "bo";
			playPosition = application.getBoPlayPosition();

		} else {
			languageType = "zh";
			playPosition = application.getZhPlayPosition();

		}

		if (application.isMusic()) {
			List<AudioItem2> itemList = PlayListManager2.getInstance().getAll(this);

			// The bounds check skips restoring when the saved position is past the list end, for
			// example a position of 3 with three items.
			if (itemList.size() > playPosition) {
				AudioItem2 item = itemList.get(playPosition);
				application.setCurrentMusic(item);
			}
		}
		
		// Listens for the exit action, not a language change; it is registered here and must be
		// unregistered in onDestroy.
		mChangeLanguageReceiver = new ChangeLanguageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calbedor.action.exit");
		registerReceiver(mChangeLanguageReceiver, filter);

		// 每次进入系统检查版本号
		new UpdateManager(this).checkUpdate(1);
	}

	/**
	 * Runs on every onStart, so the carousel is fetched and rebuilt each time the activity becomes
	 * visible.
	 */
	private void initData() {
		Log.i(TAG, "refresh main");
		RemoteDataService remoteDataService = new RemoteDataService();
		remoteDataService.loadJSON(mMainUrl, new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(String _result) {
				// An empty result changes nothing and the loading layout stays up.
				if (!TextUtils.isEmpty(_result)) {
					try {
						parseData(_result);
						// With fewer than PAGE_COUNT entries the pager is not rebuilt, but the
						// finally block still reveals it.
						if (mMainEntityList != null
								&& mMainEntityList.size() >= PAGE_COUNT) {
							initViewPager();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs after a parse failure as well, so the loader is hidden even when no
						// new pages were built.
						mLoadingLayout.setVisibility(View.GONE);
						mPager.setVisibility(View.VISIBLE);
						pageControlView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onError(String _url) {
				// Only a toast; the loading layout stays visible after a network error.
				BoToast.makeToast(MainActivity.this,
						R.string.internet_unavailable, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	private void initMusicPlayList() {
	}

	private void parseData(String _result) throws JSONException {
		// The field is replaced before parsing, so if a JSON call throws it keeps only the entries
		// read up to that element.
		mMainEntityList = new ArrayList<MainEntity>();

		TRSJSONArray jsonArray = new TRSJSONArray(_result);
		for (int i = 0; i < jsonArray.length(); i++) {
			TRSJSONObject object = (TRSJSONObject) jsonArray.getJSONObject(i);
			// Each element needs an integer "type" and string "title", "pic" and "link".
			DispatcherType type = DispatcherType.getType(object.getInt("type"));
			String title = object.getString("title");
			String pic = object.getString("pic");
			String link = object.getString("link");

			mMainEntityList.add(new MainEntity(type, title, pic, link));
		}
	}

	private void findViews() {

		relate_level3 = (RelativeLayout) findViewById(R.id.relate_level3);
		index_halo = (ImageView) findViewById(R.id.index_halo);

		index_menu = (ImageView) findViewById(R.id.index_menu);
		// Hands the menu icon to SideMenuActivity so tapping it opens the side menu.
		setMenuClickView(index_menu);

		index_info_halo = (ImageView) findViewById(R.id.index_info_halo);
		index_broadcast_halo = (ImageView) findViewById(R.id.index_broadcast_halo);
		index_video_halo = (ImageView) findViewById(R.id.index_video_halo);
		index_tv_halo = (ImageView) findViewById(R.id.index_tv_halo);
		index_music_halo = (ImageView) findViewById(R.id.index_music_halo);
		index_pic_halo = (ImageView) findViewById(R.id.index_pic_halo);

		info_btn = (ImageView) findViewById(R.id.info_btn);
		broadcast_btn = (ImageView) findViewById(R.id.broadcast_btn);
		tv_btn = (ImageView) findViewById(R.id.tv_btn);
		music_btn = (ImageView) findViewById(R.id.music_btn);
		video_btn = (ImageView) findViewById(R.id.video_btn);
		pic_btn = (ImageView) findViewById(R.id.pic_btn);

		mPager = (ViewPager) findViewById(R.id.vPager);
		mLoadingLayout = findViewById(R.id.loading_layout);
		playLoading = (ProgressBar) findViewById(R.id.music_play_loading_progress);
		pageControlView = (PageControlView) findViewById(R.id.dots_layout);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new control is built on each resume because onPause unregisters the old one and drops
		// it.
		musicPlayControl = new MusicPlayControl(this, albumCover, play,
				playNext, songNameView, singerNameView, playLoading,
				playListView);

		musicPlayControl.backRefresh();
		musicPlayControl.broadcast();
		// Starts the section-button circle animation over relate_level3 with a duration of 1000
		// ms.
		IndexCircleAnimation.startAnimationsIn(relate_level3, 1000);

		// Fades the centre halo from transparent to opaque over 2 seconds.
		mLogoAnimation = new AlphaAnimation(0f, 1.0f);
		mLogoAnimation.setDuration(2000);
		index_halo.startAnimation(mLogoAnimation);

	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	@Override
	protected void onPause() {
		// Unregisters before super.onPause and clears the field, so a second pause without a
		// resume skips this block.
		if (musicPlayControl != null) {
			musicPlayControl.unRegister();
			musicPlayControl = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mChangeLanguageReceiver);
		super.onDestroy();
	}

	private View mLoadingLayout;
	/**
	 * Set in onCreate from the screen and status bar sizes; initViewPager subtracts the image
	 * height from it.
	 */
	private int mViewPagerHeight = 0;
	/**
	 * Window in milliseconds within which a second back press is passed on to exit.
	 */
	public static final long MAX_DOUBLE_BACK_DURATION = 1500L;

	private void initViewPager() {
		pagerViews = new ArrayList<View>();

		// Example with 1080 px width and density 3: width 930, height (930 - 30) * 9 / 16 + 30 =
		// 536, so with 1179 px of carousel the list gets 643 px, which fits 643 / 99 = 6 rows of
		// 33 dp.
		int width = (int) (screenWidth - 50 * density);
		int height = (int) ((width - 10 * density) * 9f / 16f + 10 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

		int listViewHeight = mViewPagerHeight - height;
		int listItems = (int) (listViewHeight / (33 * density));
		// No page shows more than 7 text rows, however much room is left.
		if (listItems > 7) {
			listItems = 7;
		}

		LayoutInflater mInflater = getLayoutInflater();
		for (int i = 0; i < PAGE_COUNT; i++) {
			View indexPageViewItem = mInflater.inflate(
					R.layout.index_center_view, null);

			View indexImageLayout = indexPageViewItem
					.findViewById(R.id.index_center_img_layout);
			indexImageLayout.setLayoutParams(params);

			ImageView imageView = (ImageView) indexPageViewItem
					.findViewById(R.id.index_center_img);

			// Safe only because initData calls this when the list has at least PAGE_COUNT entries.
			MainEntity ImageEntity = mMainEntityList.get(i);

			// Loads the entry picture into the page image using the default picture options.
			new ImageDownloader.Builder()
					.setOptionsType(
							ImageDownloader.OptionsType.DEFAULT_PIC)
					.build(ImageEntity.getPic(), imageView).start();

			imageView.setOnClickListener(new ViewPagerItemOnClickListener(
					ImageEntity));
			TextView titleView = (TextView) indexPageViewItem
					.findViewById(R.id.main_viewpager_image_title);
			titleView.setText(ImageEntity.getTitle());

			ViewGroup linearLayout = (ViewGroup) indexPageViewItem
					.findViewById(R.id.indexPage_linearlayout);
			for (int j = 0; j < listItems; j++) {
				// Page i reads rows from 4 + i * listItems; with 6 rows page 0 uses entries 4 to 9
				// and page 1 uses 10 to 15. The loop stops at the list end, so later pages may get
				// fewer rows or none.
				int index = i * listItems + 4 + j;
				if (index >= mMainEntityList.size()) {
					break;
				}
				MainEntity textEntity = mMainEntityList.get(index);
				// The root of indexpage_list_item must be a CustomLinearLayout or this cast
				// throws.
				LinearLayout view = (CustomLinearLayout) mInflater.inflate(
						R.layout.indexpage_list_item, null);

				initListItemView(view, textEntity);
				linearLayout.addView(view);
			}

			pagerViews.add(indexPageViewItem);
		}

		// A new adapter replaces any pages built by an earlier load.
		mPager.setAdapter(new SimplePagerAdapter(pagerViews));
		mPager.setOnPageChangeListener(new IndexViewPageChangeListener());
		mPager.setCurrentItem(0);
	}

	/**
	 * Fills one text row and routes its clicks through the same dispatch path as the page images.
	 */
	private void initListItemView(View _view, MainEntity _mainEntity) {
		TextView itemView = (TextView) _view
				.findViewById(R.id.main_viewpager_itme_tv);
		ImageView iconView = (ImageView) _view
				.findViewById(R.id.main_viewpager_item_iv);

		// The icon is kept from taking clicks so taps reach the row's listener.
		iconView.setClickable(false);
		itemView.setText(_mainEntity.getTitle());
		OnClickListener listener = new ViewPagerItemOnClickListener(
				_mainEntity);
		_view.setOnClickListener(listener);

		// Picks an icon by dispatcher type index; 9, 11 and above fall to default and keep the
		// layout's own image.
		switch (_mainEntity.getDispatcherType().getIndex()) {
		case 0:
		case 1:
			iconView.setImageResource(R.drawable.main_video);
			break;
		case 2:
			iconView.setImageResource(R.drawable.main_news);
			break;
		case 3:
		case 8:
			iconView.setImageResource(R.drawable.main_music);

			break;
		case 4:
			iconView.setImageResource(R.drawable.main_radio);
			break;
		case 5:
			iconView.setImageResource(R.drawable.main_radio);
			break;
		case 6:
			iconView.setImageResource(R.drawable.main_picture);
			break;
		case 7:
			iconView.setImageResource(R.drawable.main_video);
			break;
		case 10:
			iconView.setImageResource(R.drawable.main_advertisement);
			break;
		default:
			break;
		}
	}

	/**
	 * Moves the pager to the page index given at construction.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	public class IndexViewPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the dot indicator in step with the page shown.
			pageControlView.setCurrentItem(arg0);
		}

	}

	private void destroyHalo(ImageView iv) {
		if (iv != null) {
			// Removes the halo image once its fade has finished.
			iv.setImageBitmap(null);
		}
	}

	/**
	 * Fades the halo to half opacity over 500 ms with deceleration; fill-after is off, so the view
	 * returns to full alpha when the fade ends. When it ends, touch blocking is lifted, the halo
	 * is cleared and clazz is started. With a null view nothing happens and no activity opens.
	 */
	private void showHalo(final ImageView iv, int drawable,
			final Class<?> clazz) {
		if (iv != null) {
			iv.setImageResource(drawable);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.5f);
			alphaAnimation.setDuration(500);
			alphaAnimation.setFillEnabled(true);
			alphaAnimation.setFillAfter(false);
			alphaAnimation.setInterpolator(new DecelerateInterpolator());
			alphaAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					isClicking = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isClicking = false;
					destroyHalo(iv);
					startActivity(new Intent(MainActivity.this, clazz));
				}
			});
			iv.startAnimation(alphaAnimation);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each section button to its halo drawable and target activity; other ids are
		// ignored.
		int id = v.getId();
		if (id == R.id.info_btn) {
			showHalo(index_info_halo, R.drawable.index_halo_info,
					ReaderMainActivity.class);

		} else if (id == R.id.broadcast_btn) {
			showHalo(index_broadcast_halo, R.drawable.index_halo_broadcast,
					RadioMainActivity.class);

		} else if (id == R.id.tv_btn) {
			showHalo(index_tv_halo, R.drawable.index_halo_tv,
					TvMainActivity.class);

		} else if (id == R.id.music_btn) {
			showHalo(index_music_halo, R.drawable.index_halo_music,
					MusicMainActivity.class);

		} else if (id == R.id.video_btn) {
			showHalo(index_video_halo, R.drawable.index_halo_video,
					VideoMainActivity.class);

		} else if (id == R.id.pic_btn) {
			showHalo(index_pic_halo, R.drawable.index_halo_pic,
					PicMainActivity.class);

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent _ev) {
		// 如果点击了的区域已经有其他View在做动画，则不产生其他View的任何响应
		if (isClicking) {
			// Returning true consumes the event; touches stay blocked until onAnimationEnd clears
			// the flag.
			return true;
		}
		return super.dispatchTouchEvent(_ev);
	};

	@Override
	protected void setMenuItemClickListener() {

		View settingLayout = findViewById(R.id.main_menu_setting_layout);
		View clearCacheLayout = findViewById(R.id.main_menu_clearcache_layout);
		View searchLayout = findViewById(R.id.main_menu_search_layout);
		View collectionLayout = findViewById(R.id.main_menu_collection_layout);
		View downloadLayout = findViewById(R.id.main_menu_download_layout);

		// One listener serves all five menu rows and branches on the clicked view's id.
		MenuOnClickListener listener = new MenuOnClickListener();

		settingLayout.setOnClickListener(listener);
		clearCacheLayout.setOnClickListener(listener);
		searchLayout.setOnClickListener(listener);
		collectionLayout.setOnClickListener(listener);
		downloadLayout.setOnClickListener(listener);

	}

	class MenuOnClickListener implements OnClickListener {

		@Override
		public void onClick(View _v) {
			int id = _v.getId();
			if (id == R.id.main_menu_setting_layout) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MainSettingActivity.class);
				startActivity(intent);
			} else if (id == R.id.main_menu_clearcache_layout) {
				Log.i(TAG, "clear cache clicked");
				CacheCleaner cacheCleaner = new CacheCleaner();
				// Clears the cache, refreshes the size label at once, then confirms with a toast.
				cacheCleaner.clearCache(0, false);
				updateCacheSize();
				BoToast.makeToast(getApplicationContext(),
						R.string.cache_clear_success, Toast.LENGTH_LONG).show();
			} else if (id == R.id.main_menu_search_layout) {
				SearchActivity.show(MainActivity.this,SearchActivity.Type.All);
			} else if (id == R.id.main_menu_collection_layout) {
				Log.i(TAG, "collection clicked");
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, CollectionActivity.class);
				intent.putExtra("collection_module_type",
						AppConstants.ModuleType.DEFAULT);
				startActivity(intent);
			} else if (id == R.id.main_menu_download_layout) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, DownloadActivity.class);
				// Opens the download list with a download_type of 0.
				intent.putExtra("download_type", 0);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super runs first; afterwards the application flags are reset only when music is paused,
		// and the current track is cleared.
		super.onBackPressed();
		isPause = application.getMusicIsPause();
		if (isPause) {
			application.setMusicIsPause(true);
			application.setMusic(true);
			application.setCurrentMusic(null);
		}
	}

	@Override
	public void startLoading() {
		// Called by Dispatcher; the visibility only changes when it differs, so repeated calls do
		// nothing.
		if (playLoading.getVisibility() != View.VISIBLE) {
			playLoading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void stopLoading() {
		if (playLoading.getVisibility() == View.VISIBLE) {
			playLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换语言
	 * 
	 * @param view
	 */
	public void onBtnSwitchLangClick(View view) {
		// 手动切换语言
		XizangVoiceApplication.getInstance().switchLanguage(this);
	}

	private boolean isPlayListNull() {
		// True when PlayListManager2 reports a count of zero for this context.
		return PlayListManager2.getInstance().getCount(this) == 0;
	}

	/**
	 * Stays 0 when the status bar height cannot be read in onCreate.
	 */
	private int mNotificationHeight = 0;

	@Override
	public void updateCacheSize() {
		TextView cacheSizeView = (TextView) findViewById(R.id.cache_clear_view);
		CacheCleaner cacheCleaner = new CacheCleaner();
		if (cacheCleaner.getCacheSize() != null
				&& cacheCleaner.getCacheSize().equals("0b")) {
			cacheSizeView.setText("");
		} else {
			cacheSizeView.setText(cacheCleaner.getCacheSize());
		}
	}
	

	/** 用于上次点击后退键的时间（毫秒） */
	private long lastBackKeyDownTick = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press, or one more than MAX_DOUBLE_BACK_DURATION after the last, only
		// records the time and shows a toast. Example: a press at 10000 ms toasts, and a press at
		// 11000 ms is 1000 ms later, so it reaches super and exits. Because the tick starts at 0,
		// the first press always toasts.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTick = System.currentTimeMillis();
			if (currentTick - lastBackKeyDownTick > MAX_DOUBLE_BACK_DURATION) {
				lastBackKeyDownTick = currentTick;
				BoToast.makeToast(this, getString(R.string.press_to_exit), Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class ChangeLanguageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On the exit action, marks music paused, clears the current track and stops
			// MusicService2.
			application.setMusicIsPause(true);
			application.setCurrentMusic(null);
			stopService(new Intent(MainActivity.this, MusicService2.class));
		}

	}
}

/*
 * Shows one news article loaded as JSON from the URL passed in the "url" extra. onCreate binds the
 * views, then getData fetches the JSON, and the success callback parses it into mDocumentDetail.
 * That callback then fills the title, source line and body, and shows either a swipeable picture
 * strip or a tappable video cover. The picture strip advances itself through a Handler loop and
 * keeps its row of dots in step. A slide-in menu offers sharing, collecting under the same URL,
 * and changing the body text size within two units of a language-dependent default.
 */
package com.calbedor.media.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.LayoutParams;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calbedor.app.TRSBaseActivity;
import com.calbedor.components.collection.CollectionManager;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.news.adapter.DetailPagerAdapter;
import com.calbedor.media.app.news.entity.DocumentDetail;
import com.calbedor.media.app.news.entity.Media;
import com.calbedor.media.app.news.entity.TopPic;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.video.player.VideoPlayerActivity;
import com.calbedor.media.app.video.player.VideoPlayerTask;
import com.calbedor.util.AppConstants.ModuleType;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.http.ImageDownloader.OptionsType;
import com.calbedor.xizang.voice.notifydialog.MobileNetworkNotifyDialog;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ReaderDetailActivity extends TRSBaseActivity implements OnPageChangeListener {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Default body text sizes; onCreate picks one by language and the font buttons keep the body
	 * within two units of it.
	 */
	private final int DEFAULT_CONTENT_SIZE_CN = 16;
	private final int DEFAULT_CONTENT_SIZE_BO = 14;
	private int mDefaultContentSize = DEFAULT_CONTENT_SIZE_CN;
	private ViewGroup mLoadingLayout;

	private ViewGroup mContentLayout;

	private TextView mTitleView;
	private TextView mSourceView;
	private TextView mContentView;
	private ViewGroup mImageLayout;
	private ViewGroup mMediaLayout;
	private ImageView mMediaImageView;
	private ViewPager mViewPager;
	private ViewGroup mDotsLayout;
	private ViewGroup mMenuLayout;
	/**
	 * Both arrays are built together in initImageViews, one entry per picture, so index i of each
	 * refers to the same picture.
	 */
	private ImageView[] mImageViews;
	private ImageView[] mDotViews;
	private DocumentDetail mDocumentDetail;
	/**
	 * Holds the article URL, used both to fetch the JSON and as the key under which the article is
	 * collected.
	 */
	private String mJsonUrl;

	/**
	 * Each flag makes its limit toast appear only once per activity instance, since nothing resets
	 * it.
	 */
	private boolean mShowSmallFlag;
	private boolean mShowBigFlag;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private View mShareView;
	private View mCollectionView;
	private View mFontIncreaseView;
	private View mFontDecreaseView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader_detail_activity);
		mDefaultContentSize = Tool.isChinese(this) ? DEFAULT_CONTENT_SIZE_CN : DEFAULT_CONTENT_SIZE_BO;
		initView();
		// getData runs after initView because its callbacks write into the views that initView
		// looks up.
		getData();
	}

	@Override
	protected void onDestroy() {
		// Ends the three-second auto-advance loop, which would otherwise keep re-posting itself
		// and moving the pager after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		initHeader();

		mLoadingLayout = (ViewGroup) findViewById(R.id.reader_detail_loadingview);
		// The loading view stays up and the content stays hidden until the load succeeds; the
		// error path leaves them this way.
		mLoadingLayout.setVisibility(View.VISIBLE);

		mContentLayout = (ViewGroup) findViewById(R.id.reader_detail_scrollview);
		mContentLayout.setVisibility(View.GONE);
		mImageLayout = (ViewGroup) findViewById(R.id.reader_detail_image_layout);
		mMediaLayout = (ViewGroup) findViewById(R.id.reader_detail_video_layout);
		mMediaImageView = (ImageView) findViewById(R.id.reader_detail_video_pic);
		mViewPager = (ViewPager) findViewById(R.id.reader_detail_images_vp);
		mDotsLayout = (ViewGroup) findViewById(R.id.reader_detail_dots_layout);
		mContentView = (TextView) findViewById(R.id.reader_detail_content_tv);
		mTitleView = (TextView) findViewById(R.id.reader_detail_title_tv);
		mSourceView = (TextView) findViewById(R.id.reader_detail_source_tv);

	}

	private void initHeader() {
		mMenuLayout = (ViewGroup) findViewById(R.id.reader_detail_menu_layout);
		ImageView backView = (ImageView) findViewById(R.id.reader_detail_back_iv);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mShareView = findViewById(R.id.reader_detail_menu_share_layout);
		mCollectionView = findViewById(R.id.reader_detail_menu_collection_layout);
		mFontIncreaseView = findViewById(R.id.reader_detail_menu_increase_fontsize_layout);
		mFontDecreaseView = findViewById(R.id.reader_detail_menu_decrease_fontsize_layout);

	}

	private void getData() {
		// The same string is the request URL and the collection key read later by initTopMenu and
		// the collection button.
		mJsonUrl = getIntent().getStringExtra("url");
		RemoteDataService remoteDataService = new RemoteDataService();
		remoteDataService.loadJSON(mJsonUrl, new BaseDataAsynCallback() {

			@Override
			public void onError(String _result) {
				BoToast.makeToast(ReaderDetailActivity.this,
						R.string.get_data_failed, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onDataLoad(String _result) {
				try {
					// Parsing runs first; a JSONException skips every later step in this block and
					// jumps to the catch, which shows the failure toast.
					parseDocumentDetail(_result);

					// Sets the collection icon before the menu can be opened, so it reflects
					// whether this URL is already collected.
					initTopMenu();
					
					ImageView menuView = (ImageView) findViewById(R.id.reader_detail_menu_iv);
					menuView.setOnClickListener(new MenuOnClickListener());
					
					mTitleView.setText(mDocumentDetail.getTitle());
					mContentView.setText(mDocumentDetail.getContent());
					mSourceView.setText(
							mDocumentDetail.getReltime() + "  " + mDocumentDetail.getSource() + "  " + mDocumentDetail.getAuthor());
					
					//显示图片
					if (mDocumentDetail.getPics() != null && mDocumentDetail.getPics().length > 0 && (mDocumentDetail.getMedias() == null || mDocumentDetail.getMedias().length == 0)) {
						// The picture strip is shown only when there is at least one picture and
						// no media; when any media exists, the video cover is used instead.
						mImageLayout.setVisibility(View.VISIBLE);
						initImageViews();
						initDotsLayout();
						mViewPager.setAdapter(new DetailPagerAdapter(mImageViews));
						mViewPager.setOnPageChangeListener(ReaderDetailActivity.this);
					} else {
						mImageLayout.setVisibility(View.GONE);
					}
					
					if (mDocumentDetail.getMedias() != null && mDocumentDetail.getMedias().length > 0) {
						mMediaLayout.setVisibility(View.VISIBLE);
						
						// Cover width is the screen width less 28 density units, with a 4:3
						// height; for example, a screen width of 1080 at density 3 gives 996 by
						// 747.
						int width = (int) (MainActivity.screenWidth - 28 * MainActivity.density);
						int height = width * 3 / 4;
						mMediaImageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
						
						// Only the first media entry is used, for both the cover image and the
						// player.
						ImageDownloader imgDownloader = new ImageDownloader.Builder().setOptionsType(OptionsType.DEFAULT_PIC).build(
								mDocumentDetail.getMedias()[0].getPic(),
								mMediaImageView);
						imgDownloader.start();
						
						mMediaImageView.setOnClickListener(new OnClickListener() {
							// A new task is built on every tap and kept in this field so the
							// dialog's confirm listener, created in the same tap, can play it.
							private VideoPlayerTask playTask;

							@Override
							public void onClick(View _v) {
								playTask = new VideoPlayerTask(mDocumentDetail.getTitle(), 0, 
										mDocumentDetail.getMedias()[0].getMasId(),
										mDocumentDetail.getMedias()[0].getDocId());
								playTask.setShareInfo(mDocumentDetail.getTitle(), mDocumentDetail.getWbContent(), mDocumentDetail.getWbUrl(), null);
								
								MobileNetworkNotifyDialog mobileNetworkNotifyDialog = new MobileNetworkNotifyDialog(
										ReaderDetailActivity.this, getString(R.string.net_alert_video_live),
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												VideoPlayerActivity.play(ReaderDetailActivity.this, playTask);
											}
										},
										new OnClickListener() {
											@Override
											public void onClick(View v) {
										}
									});
								// When the dialog is shown, playback starts only from its confirm
								// button; its cancel button does nothing.
								if (mobileNetworkNotifyDialog.needShow()) {
									// 显示网络切换提示对话框
									mobileNetworkNotifyDialog.show();
								} else {
									VideoPlayerActivity.play(ReaderDetailActivity.this, playTask);
								}
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "Json解析出错");
					BoToast.makeToast(ReaderDetailActivity.this,
							R.string.get_data_failed, Toast.LENGTH_LONG).show();
				}finally{
					// Runs whether or not parsing succeeded, so the loading view is always swapped
					// for the content area once a response arrives.
					mLoadingLayout.setVisibility(View.GONE);
					mContentLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 解析文章详情的json数据
	 * 
	 * @param _result
	 * @throws JSONException
	 */
	private void parseDocumentDetail(String _result) throws JSONException {

		// On null input nothing is parsed and mDocumentDetail keeps whatever value it had.
		if (_result != null) {
			// 把字符串解析为json对象
			TRSJSONObject jsonObject = new TRSJSONObject(_result);

			mDocumentDetail = new DocumentDetail();
			// 1.解析标题栏数据
			// 1.1　解析标题文本
			mDocumentDetail.setTitle(jsonObject.getString("title").trim());
			// n.1 解析短标题
			mDocumentDetail.setIndexTitle(jsonObject.getString("indexTitle").trim());
			// n.2 解析正文
			mDocumentDetail.setContent(jsonObject.getString("content"));

			// n.3 解析作者
			mDocumentDetail.setAuthor(jsonObject.getString("author").trim());
			// n.5解析来源
			mDocumentDetail.setSource(jsonObject.getString("source").trim());
			// n.6解析关键词
			mDocumentDetail.setKeyWord(jsonObject.getString("keyword").trim());
			// n.4 解析时间
			mDocumentDetail.setReltime(jsonObject.getString("reltime").trim());
			// 摘要
			mDocumentDetail.setAbstract(jsonObject.getString("abstract").trim());
			// 1.3点击数
			mDocumentDetail.setClickCount(jsonObject.getString("clickCount").trim());
			// n.8 编辑
			mDocumentDetail.setEdit(jsonObject.getString("edit").trim());
			// n.9 微博内容
			mDocumentDetail.setWbContent(jsonObject.getString("wbContent").trim());
			// n.10 微博URL
			mDocumentDetail.setWbUrl(jsonObject.getString("wbURL").trim());

			// N.解析展示图片
			JSONArray picsArray = jsonObject.getJSONArray("pics");
			// Stays null when no picture array is returned; otherwise each entry's title and URL
			// become one TopPic at the same index.
			TopPic[] pics = null;
			if (picsArray != null) {
				pics = new TopPic[picsArray.length()];
				for (int i = 0; i < picsArray.length(); i++) {
					TRSJSONObject pic = (TRSJSONObject) picsArray.getJSONObject(i);
					String title = pic.getString("title");
					String url = pic.getString("URL");
					pics[i] = new TopPic(title, url);
				}
			}
			mDocumentDetail.setPics(pics);

			// N.解析文档的id
			int docid = jsonObject.getInt("docid");

			// Every Media is given the article-level docid read just above, not an id taken from
			// the media object itself.
			JSONArray mediaArray = jsonObject.getJSONArray("medias");
			Media[] medias = null;
			if (mediaArray != null) {
				medias = new Media[mediaArray.length()];
				for (int i = 0; i < mediaArray.length(); i++) {
					TRSJSONObject mediaObject = (TRSJSONObject) mediaArray.getJSONObject(i);
					String iUrl = mediaObject.getString("iURL");
					String aUrl = mediaObject.getString("aURL");
					int masid = mediaObject.getInt("masid");
					String pic = mediaObject.getString("pic");

					medias[i] = new Media(iUrl, aUrl, masid, docid, pic);
				}
			}
			mDocumentDetail.setMedias(medias);

		}

	}
	
	/**
	 * A true argument shows the not-collected look (uncollection icon, normal color); false shows
	 * the collected look.
	 */
	private void changeCollectionViewState(boolean _isCollected) {
		ImageView collectionIV = (ImageView) findViewById(R.id.reader_detail_menu_collection_iv);
		TextView collectionTV = (TextView) findViewById(R.id.reader_detail_menu_collection_tv);
		
		if (_isCollected) {
			collectionIV.setImageResource(R.drawable.reader_detail_uncollection);
			collectionTV.setTextColor(getResources().getColor(R.color.reader_detail_menu_normal));
		} else {
			collectionIV.setImageResource(R.drawable.reader_detail_collection);
			collectionTV.setTextColor(getResources().getColor(R.color.reader_detail_menu_collection));
		}
		
	}
	
	private void initTopMenu() {
		CollectionManager collectionManager = new CollectionManager(this);
		boolean isCollected = collectionManager.isCollected(ModuleType.NEWS, mJsonUrl);
		
		// The stored state is negated to match changeCollectionViewState's argument; a collected
		// URL passes false and gets the collected look.
		changeCollectionViewState(! isCollected);
	}
	
	
	private void initImageViews() {
		// The pager uses the same width as the video cover but a 16:9 height; for example, 996
		// wide gives 996 * 9 / 16 = 560 high after integer division.
		int width = (int) (MainActivity.screenWidth - 28 * MainActivity.density);
		int height = width * 9 / 16;
		mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));		
		
		int size = mDocumentDetail.getPics().length;
		mImageViews = new ImageView[size];
		mDotViews = new ImageView[size];
		
		// Declared final because each picture's click listener reads it later to find the URL of
		// the current page.
		final ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> descriptions = new ArrayList<String>();
		DisplayImageOptions bigPicDisplayOptions = XizangVoiceApplication.bigPicDisplayOptions;
		for (int i = 0; i < size; i++) {
			urls.add(mDocumentDetail.getPics()[i].getUrl());
			// Names and descriptions are filled with single spaces, one per picture, so all three
			// lists keep the same length.
			names.add(" ");
			descriptions.add(" ");
			
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			// The 16:9 placeholder shows until the downloader replaces it.
			imageView.setImageResource(R.drawable.img_default_16_9);
			LayoutParams params = new LayoutParams();
			params.width =  LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			imageView.setLayoutParams(params);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View _v) {
					Intent intent = new Intent(ReaderDetailActivity.this, CircleViewFlowExample.class);
					// The picture tapped is the page shown, so the browser opens on that page's URL.
					intent.putExtra("mMainOther_URL_collection", urls.get(mViewPager.getCurrentItem()));
					startActivity(intent);
				}
			});
			
			TopPic url = mDocumentDetail.getPics()[i];
			mImageViews[i] = imageView;
			ImageDownloader imgDownloader = new ImageDownloader.Builder().setOptionsType(OptionsType.DEFAULT_PIC).build(
					url.getUrl(),
					imageView);
			imgDownloader.start();

			ImageView dotView = new ImageView(this);
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not density units.
			dotParams.leftMargin = 5;
			dotParams.rightMargin = 5;
			dotView.setLayoutParams(dotParams);
			dotView.setImageResource(R.drawable.common_small__top_dot_dark);

			mDotViews[i] = dotView;

		}
	}

	private void initDotsLayout() {
		// Clears any dots left from an earlier fill so they are not added twice.
		mDotsLayout.removeAllViews();
		// With a single picture no dots are shown and the auto-advance loop is never started.
		if (mImageViews.length > 1) {
			for (int i = 0; i < mImageViews.length; i++) {
				mDotsLayout.addView(mDotViews[i]);
			}

			drawPoint(0);
			// Starts the auto-advance loop at once; the handler then re-posts itself every three
			// seconds.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Resets every dot to dark, then lights only the one at position; position must be a valid
	 * index into mDotViews.
	 */
	private void drawPoint(int position) {
		for (int i = 0; i < mDotViews.length; i++) {
			mDotViews[i].setImageResource(R.drawable.common_small__top_dot_dark);
		}

		mDotViews[position].setImageResource(R.drawable.common_small__top_dot_light);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dots in step with both swipes and the automatic advances made by the handler.
		drawPoint(position);
	}

	// 每3秒自动切换到下一张图片
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Wraps past the last page to the first; with three pictures, page 2 goes to (2 + 1) %
			// 3 = 0.
			int nextItem = (mViewPager.getCurrentItem() + 1) % mImageViews.length;
			mViewPager.setCurrentItem(nextItem, true);
			// Re-posting from inside the handler keeps the loop running until onDestroy removes
			// all pending messages.
			handler.sendEmptyMessageDelayed(0, 3000);
		};
	};


	/**
	 * Toggles the menu. Opening attaches the button listeners and plays the in animation; closing
	 * plays the out animation and hides the layout.
	 */
	class MenuOnClickListener implements OnClickListener {

		@Override
		public void onClick(View _v) {
			if (mMenuLayout.getVisibility() == View.GONE) {
				Animation inAnimation = AnimationUtils.loadAnimation(ReaderDetailActivity.this, R.anim.reader_detail_menu_in);
				mMenuLayout.setVisibility(View.VISIBLE);

				// 分享
				mShareView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(TAG, "分享" + mDocumentDetail.getTitle());
						GoShare goShare = new GoShare(ReaderDetailActivity.this, mDocumentDetail.getTitle(),
								mDocumentDetail.getWbContent(), mDocumentDetail.getWbUrl(), null);
						goShare.shareStart();
					}
				});

				// 收藏
				mCollectionView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(TAG, "收藏" + mDocumentDetail.getTitle());
						
						CollectionManager collectionManager = new CollectionManager(ReaderDetailActivity.this);
						boolean isCollected = collectionManager.isCollected(ModuleType.NEWS, mJsonUrl);
						// The icon is updated from the state before the toggle below, so a
						// collected article switches to the not-collected look as it is cancelled,
						// and the reverse.
						changeCollectionViewState(isCollected);
						
						if (isCollected) {
							collectionManager.cancleCollection(ModuleType.NEWS, mJsonUrl);
						} else {
							collectionManager.collect(mDocumentDetail.getTitle(), mJsonUrl, ModuleType.NEWS, Dispatcher.DispatcherType.NEWS);
						}
						
					}
				});

				// 字体增大
				mFontIncreaseView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View _v) {
						// getTextSize returns pixels; dividing by the scaled density turns it back
						// into the sp units that setTextSize(float) expects.
						float size = mContentView.getTextSize();

						float scaleSize = size / (MainActivity.scaleDensity);
						// With a default of 16, the size steps up by 2 to 18; the next tap sees 18
						// >= 18 and only shows the maximum-size toast.
						if (scaleSize >= mDefaultContentSize + 2) {
							if (!mShowBigFlag) {
								mShowBigFlag = true;
								BoToast.makeToast(ReaderDetailActivity.this, R.string.reader_detail_menu_maxfont, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							scaleSize += 2;
							mContentView.setTextSize(scaleSize);
						}
					}
				});

				// 字体减小
				mFontDecreaseView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						float size = mContentView.getTextSize();
						float scaleSize = size / (MainActivity.scaleDensity);
						// With a default of 16, the size steps down by 2 to 14; the next tap sees
						// 14 <= 14 and only shows the minimum-size toast.
						if (scaleSize <= mDefaultContentSize - 2) {
							if (!mShowSmallFlag) {
								mShowSmallFlag = true;
								BoToast.makeToast(ReaderDetailActivity.this, R.string.reader_detail_menu_minfont, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							scaleSize -= 2;
							mContentView.setTextSize(scaleSize);
						}

					}
				});

				mMenuLayout.startAnimation(inAnimation);
			} else if (mMenuLayout.getVisibility() == View.VISIBLE) {
				Animation outAnimation = AnimationUtils.loadAnimation(ReaderDetailActivity.this,
						R.anim.reader_detail_menu_out);
				// Only the share and collection listeners are cleared on close; the two font-size
				// listeners stay attached.
				mShareView.setOnClickListener(null);
				mCollectionView.setOnClickListener(null);

				mMenuLayout.startAnimation(outAnimation);
				mMenuLayout.setVisibility(View.GONE);
			}
		}
	}
}

/*
 * Shows a set of pictures in a swipeable pager, with a name, a description and an "n/total"
 * counter for the current page, and a popup to download, collect or share that picture. The
 * pictures come from one of three places: lists passed in the intent, a single
 * "url&name&description" string, or JSON loaded from a URL. onCreate runs obtainPara, init,
 * setListener and initJsonData in that order. Network callbacks and worker threads post numbered
 * messages to the Handler, which does the UI work. Downloads run on their own thread and report
 * through notifications and an application-wide in-progress flag.
 */
package com.calbedor.media.app.pic.activity.picwatch;

import android.app.ActionBar;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.components.collection.CollectionManager;
import com.calbedor.components.share.GoShare;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.pic.activity.ShowLocalPic;
import com.calbedor.media.app.pic.activity.picwatch.piczoon.ImageZoomView;
import com.calbedor.media.app.pic.activity.picwatch.piczoon.SimpleZoomListener;
import com.calbedor.media.app.pic.activity.picwatch.piczoon.ZoomState;
import com.calbedor.media.app.pic.adapter.CircleDozenAdapter;
import com.calbedor.media.app.pic.adapter.CircleDozenSpecAdapter;
import com.calbedor.media.app.pic.adapter.CircleSingleAdapter;
import com.calbedor.util.AppConstants;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.picutil.ImageFetcher;
import com.calbedor.util.picutil.WCMPicInfo;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片详细信息界面
 */
public class CircleViewFlowExample extends TRSBaseActivity {
	/**
	 * Holds either the JSON URL to load or, in single-picture mode, the "&"-joined url, name and
	 * optional description that setListviewApapter splits apart.
	 */
	private String mDetailMainUrlStr;
	/**
	 * downloadPic saves files under this directory, and showNotification rebuilds the finished
	 * file's path from it plus the same name.
	 */
	private static final String mPicRoad = Environment
			.getExternalStorageDirectory() + "/XiZang/Download/Picture/";// 手机下载图片的路径

	private ImageView pic_Detailtitle;
	private View mLoadingLayout;
	private ViewPager mGallery;// 进行Itme展示样式调整
	private int picDetailTextviewBottomCount = 0;
	private RemoteDataService remoteDataService;
	private List<String> mNames;
	private String mCurrTime;
	/**
	 * Set on the main thread before a download starts. The download's timer task reads it to point
	 * the done notification at the saved file.
	 */
	private String mPicLocalName;

	private ProgressDialog progressDialog;

	private ZoomState mZoomState;
	private ImageZoomView mZoomView;
	private SimpleZoomListener mZoomListener;
	private ImageFetcher mImageFetcher;
	private RelativeLayout picDetailToplayout, picDetailBottomlayout;
	private TextView picDetailTextviewBottom, picDetailTextviewBottom_name,
			picDetailTextviewBottom_picnum;
	private ImageView pic_detail_backBtn;
	private PopupWindow popupWindow;
	private ListView pic_detail_listView;

	private NotificationManager mNotifacationManager;

	/**
	 * The activity itself, captured at construction and used for toasts, adapters and collection
	 * lookups.
	 */
	private Context mCurrContext = this;

	private XizangVoiceApplication mCurrApplication;

	@SuppressWarnings("unused")
	private String mOtherCallMainJson_url;

	/**
	 * When this extra is present and the URL extra is null, obtainPara switches to single-picture
	 * mode.
	 */
	private String mOtherCallMainJson_single;

	private CircleSingleAdapter circleSingleAdapter;

	// 头标题弹出框
	private LinearLayout pic_detail_layout;// 存放collectionText

	@SuppressWarnings("unused")
	private int clCount, clCountA = 0;// 收藏、取消收藏的次数

	/**
	 * Index into mUrls, mNames and mMsgs that the popup acts on. Page listeners update it, and it
	 * is 0 in single-picture mode.
	 */
	private int mPicDownposition = 0;// 当前显示图片的位置

	/**
	 * True only in single-picture mode. initJsonData then skips loading, and setListviewApapter
	 * parses mDetailMainUrlStr instead of using the lists.
	 */
	private boolean colFlag = false;
	private List<String> mMsgs;
	private List<String> mUrls;
	/**
	 * A 0-based start page taken from the extra minus one. A missing extra reads as 0, which gives
	 * -1 and selects the plain adapter. When the intent already carries urls, this field keeps its
	 * default of 0, so the positioned adapter is used and starts at page 0.
	 */
	private int mPicOrientation;
	/**
	 * Chooses the per-picture JSON key: "URL" when true, "url" otherwise.
	 */
	private boolean isFromNews = false;

	// 1:显示图片；6:获取数据失败；8:下载中；9:下载完毕
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 5, a parse failure, is consumed with nothing shown. Messages 8 and 9 flip
			// the flag that the download row checks before it starts another download.
			switch (msg.what) {
			case 1:
				setListviewApapter();
				break;
			case 5:
				break;
			case 6:
				BoToast.makeToast(mCurrContext, R.string.get_data_failed,
						Toast.LENGTH_LONG).show();
				break;
			case 8:
				mCurrApplication.setMisPicDownDone(false);
				break;
			case 9:
				mCurrApplication.setMisPicDownDone(true);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pic_trs_circle_pic);

		mLoadingLayout = (View) this.findViewById(R.id.picture_loading_layout);
		mCurrApplication = (XizangVoiceApplication) mCurrContext
				.getApplicationContext();
		obtainPara();
		init();
		setListener();
		initJsonData();
	}

	/**
	 * Takes one of three routes. Single-picture mode posts message 1 at once. Intent lists post
	 * message 1 with the bottom captions hidden. Otherwise the JSON is fetched and message 1 or 6
	 * is posted from the callback.
	 */
	public void initJsonData() {
		if (colFlag) {
			// A single picture needs no loading: the overlay goes at once.
			mLoadingLayout.setVisibility(View.GONE);
			Message msg = handler.obtainMessage(1);
			msg.sendToTarget();
		} else if (mUrls != null && mUrls.size() != 0) {
			picDetailTextviewBottom.setVisibility(View.GONE);
			picDetailTextviewBottom_name.setVisibility(View.GONE);
			picDetailTextviewBottom_picnum.setVisibility(View.GONE);
			Message msg = handler.obtainMessage(1);
			msg.sendToTarget();
		} else {
			RemoteDataService rds = new RemoteDataService();
			rds.loadJSON(mDetailMainUrlStr, new BaseDataAsynCallback() {

				@Override
				public void onError(String result) {
					Message handlerMsg = CircleViewFlowExample.this.handler
							.obtainMessage(6);
					handlerMsg.sendToTarget();
				}

				@Override
				public void onDataLoad(String result) {
					try {
						// Any exception while parsing posts message 5 instead of 1. The loading
						// overlay then stays visible and no adapter is set.
						parseDocumentDetail(result);// 解析
						mLoadingLayout.setVisibility(View.GONE);
						Message handlerMsg = CircleViewFlowExample.this.handler
								.obtainMessage(1);
						handlerMsg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						Message handlerMsg = CircleViewFlowExample.this.handler
								.obtainMessage(5);
						handlerMsg.sendToTarget();
					}
				}

			});
		}
	}

	/**
	 * getString and getJSONArray throw JSONException when a key is missing, so title, content,
	 * wbContent, wbURL and pics must all be present even though only pics is kept. The three lists
	 * are rebuilt together, so index i refers to the same picture in each.
	 */
	public void parseDocumentDetail(String result) throws JSONException {// url
																			// name
																			// msg
																			// 解析
		JSONObject jsonObj = new TRSJSONObject(result);

		@SuppressWarnings("unused")
		String title = jsonObj.getString("title");
		@SuppressWarnings("unused")
		String content = jsonObj.getString("content");
		@SuppressWarnings("unused")
		String wbContent = jsonObj.getString("wbContent");
		@SuppressWarnings("unused")
		String wbURL = jsonObj.getString("wbURL");
		JSONArray jsonArr = jsonObj.getJSONArray("pics");
		mUrls = new ArrayList<String>();
		mNames = new ArrayList<String>();
		mMsgs = new ArrayList<String>();
		String url = "url";
		if (isFromNews) {
			url = "URL";
		}
		for (int i = 0; i < jsonArr.length(); ++i) {
			mUrls.add(jsonArr.getJSONObject(i).getString(url));
			mNames.add(jsonArr.getJSONObject(i).getString("title"));
			mMsgs.add(jsonArr.getJSONObject(i).getString("desc"));
		}
	}

	/**
	 * A description may hold two variants separated by "|". When the application's isUseBoLang is
	 * true, the second variant is used if it exists. For example, "A|B" gives "B" with the flag
	 * and "A" without it, and "A" gives "A" either way.
	 */
	public String setPicDetail(int position) {

		String[] strArr = mMsgs.get(position).split("\\|");
		XizangVoiceApplication mApplication = (XizangVoiceApplication) mCurrContext
				.getApplicationContext();

		if (mApplication.isUseBoLang()) {
			if (strArr.length >= 2) {
				return strArr[1];
			} else {
				return strArr[0];
			}
		} else {
			return strArr[0];
		}
	}

	/**
	 * Same rule as the index version, applied to a raw description string. Single-picture mode
	 * uses it.
	 */
	public String setPicDetail(String msg) {

		String[] strArr = msg.split("\\|");
		XizangVoiceApplication mApplication = (XizangVoiceApplication) mCurrContext
				.getApplicationContext();

		if (mApplication.isUseBoLang()) {
			if (strArr.length >= 2) {
				return strArr[1];
			} else {
				return strArr[0];
			}
		} else {
			return strArr[0];
		}
	}

	public String getPicName(String url) {
		return url.split("/")[url.split("/").length - 1];
	}

	/**
	 * Runs on the UI thread through message 1. It installs the pager adapter that matches the mode
	 * and keeps the captions and mPicDownposition in step with the visible page.
	 */
	public void setListviewApapter() {
		if (colFlag) {
			String[] picMessage = mDetailMainUrlStr.split("&");
			String picUrl = picMessage[0];
			String picName;
			if (picMessage.length == 1) {
				picName = getPicName(picMessage[0]);
			} else {
				picName = picMessage[1];
			}
			String picMsg;
			if (picMessage.length == 2) {
				if (picMessage.length == 2) {
					picMsg = "";
				} else {
					picMsg = picMessage[2];
				}
			} else if (picMessage.length == 1) {
				picMsg = "";
			} else {
				picMsg = picMessage[2];
			}
			picDetailTextviewBottom_name.setText(picName);
			picDetailTextviewBottom.setText(setPicDetail(picMsg));
			picDetailTextviewBottom_picnum.setText("");
			mPicDownposition = 0;
			// The lists are rebuilt as one-element lists so that the popup adapter can read index
			// 0 like in the other modes.
			mUrls = new ArrayList<String>();
			mNames = new ArrayList<String>();
			mMsgs = new ArrayList<String>();
			mUrls.add(picUrl);
			mNames.add(picName);
			mMsgs.add(picMsg);
			circleSingleAdapter = new CircleSingleAdapter(mCurrContext,
					mDetailMainUrlStr, picDetailTextviewBottomCount,
					picDetailToplayout, picDetailBottomlayout);
			mGallery.setAdapter(circleSingleAdapter);
		} else {
			mGallery.setPageMargin(30);
			if (mPicOrientation != -1) {

				// Set before any page-change event so the popup acts on the start page straight
				// away. setCurrentItem must come after setAdapter for the pager to have that page.
				mPicDownposition = mPicOrientation;
				CircleDozenSpecAdapter circleDozenSpecAdapter = new CircleDozenSpecAdapter(
						mCurrContext, picDetailTextviewBottom,
						picDetailTextviewBottom_name,
						picDetailTextviewBottom_picnum, mUrls, mMsgs, mNames,
						picDetailTextviewBottomCount, picDetailToplayout,
						picDetailBottomlayout, mPicOrientation);
				mGallery.setAdapter(circleDozenSpecAdapter);
				mGallery.setCurrentItem(mPicOrientation);
				mGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int position) {
								mPicDownposition = position;
								picDetailTextviewBottom_picnum.setText((position + 1)
										+ "/" + mUrls.size());
								picDetailTextviewBottom
										.setText(setPicDetail(position));
								picDetailTextviewBottom_name.setText(mNames
										.get(position));
							}

							@Override
							public void onPageScrolled(int position, float positionOffset,
									int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
			} else {
				// No start page is given: the pager opens at page 0, which matches the initial
				// mPicDownposition of 0.
				CircleDozenAdapter circleDozenAdapter = new CircleDozenAdapter(
						mCurrContext, picDetailTextviewBottom,
						picDetailTextviewBottom_name,
						picDetailTextviewBottom_picnum, mUrls, mMsgs, mNames,
						picDetailTextviewBottomCount, picDetailToplayout,
						picDetailBottomlayout);
				mGallery.setAdapter(circleDozenAdapter);
				mGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int position) {
								mPicDownposition = position;
								picDetailTextviewBottom_picnum.setText((position + 1)
										+ "/" + mUrls.size());
								picDetailTextviewBottom
										.setText(setPicDetail(position));
								picDetailTextviewBottom_name.setText(mNames
										.get(position));
							}

							@Override
							public void onPageScrolled(int position, float positionOffset,
									int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});
			}

		}
	}

	/**
	 * Needs init to have run first, because both views are looked up there.
	 */
	public void setListener() {

		pic_Detailtitle.setOnClickListener(pic_detail_title);
		pic_detail_backBtn.setOnClickListener(backBtnLis);
	}

	private ArrayList<WCMPicInfo> mPicInfoList;
	private int mPicLocal;

	private ActionBar actionBar;

	@SuppressWarnings("unchecked")
	public void obtainPara() {
		mUrls = getIntent().getStringArrayListExtra("urls");
		mNames = getIntent().getStringArrayListExtra("names");// 与图片前面的Tag对应
		mMsgs = getIntent().getStringArrayListExtra("descriptions");
		if (mUrls == null || mUrls.size() == 0) {
			mPicInfoList = (ArrayList<WCMPicInfo>) getIntent()
					.getSerializableExtra("picAllData");
			mPicLocal = getIntent().getExtras().getInt("picLocal");
			mOtherCallMainJson_url = getIntent().getExtras().getString(
					"mMainOther_URL");
			mOtherCallMainJson_single = getIntent().getExtras().getString(
					"mMainOther_URL_collection");
			mPicOrientation = getIntent().getExtras().getInt("picOrientation") - 1;
			isFromNews = getIntent().getExtras().getBoolean("isFromNews");
			if (mOtherCallMainJson_url != null) {
				mDetailMainUrlStr = mOtherCallMainJson_url;
			} else if (mOtherCallMainJson_single != null) {
				// 单张图片
				mDetailMainUrlStr = mOtherCallMainJson_single;
				colFlag = true;
			} else {
				// Either of these two picLocal values selects the first entry of picAllData. Any
				// other value is used directly as the index.
				if (mPicLocal == 101010 || mPicLocal == 101011) {
					mDetailMainUrlStr = mPicInfoList.get(0).getUrl();
				} else {
					mDetailMainUrlStr = mPicInfoList.get(mPicLocal).getUrl();
				}
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			mCurrTime = sdf.format(new Date());
		}
	}

	public void init() {
		mZoomView = (ImageZoomView) findViewById(R.id.imgView);
		picDetailTextviewBottom = (TextView) findViewById(R.id.circle_textviewContent);// 图片的描述
		picDetailToplayout = (RelativeLayout) findViewById(R.id.circle_textviewID1);// 头部布局
		pic_Detailtitle = (ImageView) findViewById(R.id.pic_Detailtitle);// 弹出layout的按钮
		mGallery = (ViewPager) findViewById(R.id.pic_viewflow);
		remoteDataService = new RemoteDataService();
		pic_detail_backBtn = (ImageView) this.findViewById(R.id.pic_detail_backBtn);

		picDetailBottomlayout = (RelativeLayout) findViewById(R.id.circle_bottom_layput);
		picDetailTextviewBottom_name = (TextView) findViewById(R.id.circle_textviewContent_name);// 图片下部的名称
		picDetailTextviewBottom_picnum = (TextView) findViewById(R.id.circle_textviewContent_picnum);// 图片的序号/数量

		// The fetcher shows R.drawable.empty_photo while an image is loading.
		mImageFetcher = new ImageFetcher(this, 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 下载图片到本地
	public void downloadPic(final String url, final String name) {
		new Thread(new Runnable() {
			final RemoteDataService remoteDataService = new RemoteDataService();
			final String picRoad = mPicRoad + name;
			final String imageUrl = url;

			@Override
			public void run() {
				try {
					// The trailing separator stops a sibling directory whose name merely begins
					// with "Picture" from passing the prefix test.
					String baseDir = new File(mPicRoad).getCanonicalPath()
							+ File.separator;
					if (!new File(picRoad).getCanonicalPath().startsWith(baseDir)) {
						throw new IOException("Invalid picture name: " + name);
					}
					remoteDataService.loadImageFromUrl(picRoad, imageUrl);

					final Timer timer = new Timer();

					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							timer.cancel();
							showNotification(
									"download_done",
									getString(R.string.pic_downloading_success),
									mPicLocalName);
							Message handlerMsg = handler.obtainMessage(9);// 9:下载完毕；
							handlerMsg.sendToTarget();
						}
					};
					// The done notification and message 9 arrive 3000 ms after loadImageFromUrl
					// returns. The task cancels its own Timer so the timer thread ends.
					timer.schedule(timerTask, 3000);

				} catch (IOException e) {
					// Replaces the downloading notification with the error one. Message 9 then
					// allows a new download to start.
					showNotification("error",
							getString(R.string.pic_downloading_error), null);
					e.printStackTrace();
					Message handlerMsg = handler.obtainMessage(9);
					handlerMsg.sendToTarget();
				}
			}
		}).start();

	}

	View.OnClickListener pic_detail_title = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			int pic_height = pic_Detailtitle.getTop();
			pic_height = pic_Detailtitle.getBottom();
			pic_height = pic_height * 3 / 2 + 14;
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
			showPopupWindow(screenWidth, pic_height);// 以宽的中间为基准，长的话是top
		}
	};

	/**
	 * 点击title的弹出框
	 */

	public void showPopupWindow(int x, int y) {
		pic_detail_layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pic_detail_dialog, null);

		// 透明度设置
		int pic_detail_layout_bg = 153; // 0-255
		// An alpha of 153 out of 255 makes the popup background about 60% opaque.
		pic_detail_layout.getBackground().setAlpha(pic_detail_layout_bg);

		pic_detail_listView = (ListView) pic_detail_layout
				.findViewById(R.id.pic_detail_dialog);
		if (mUrls == null || mNames == null || mUrls.size() == 0) {
			BoToast.makeToast(mCurrContext, R.string.data_loading,
					Toast.LENGTH_SHORT).show();
		} else {
			pic_detail_listView.setAdapter(new Pic_detail_adapter(
					mPicDownposition, mUrls, mNames, mMsgs, y));
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0xEF7B15));// 背景颜色的设置
			popupWindow
					.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2 - 27);// 控制弹出框的大小
			float density = 0.5f;
			density = getResources().getDisplayMetrics().density;
			popupWindow.setHeight((int) (density * 45 * 3 - 32));// 控制弹出框的大小
			popupWindow.setOutsideTouchable(true); // 设置点击非listview区域，根据touch进行dismiss处理
			popupWindow.setFocusable(true);
			popupWindow.setContentView(pic_detail_layout);
			// Offset from the root's top-left corner. The extra 33 px moves the popup right of the
			// computed x.
			popupWindow.showAtLocation((View) this.findViewById(R.id.pic_detailAllID),
					Gravity.LEFT | Gravity.TOP, x + 33, y);

			// 点击后关闭弹出框
			pic_detail_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							popupWindow.dismiss();
							popupWindow = null;
						}
					});
		}
	}

	// 标题栏按钮
	View.OnClickListener backBtnLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 手势
	GestureDetector.OnGestureListener ges = new GestureDetector.SimpleOnGestureListener() {

		// 双击
		@Override
		public boolean onDoubleTap(MotionEvent e) {

			return true;
		}

	};

	/**
	 * 弹出框listView的内容：下载、收藏和分享
	 */
	class Pic_detail_adapter extends BaseAdapter {

		private String localUrl;
		private String localName;
		private String colUrl;
		private String localMsg;
		private String[] picStr;
		private int[] pic;
		private float mListHeight;

		public Pic_detail_adapter(int mPicDownposition, List<String> mUrls,
				List<String> mNames, List<String> mMsgs, float listHeight) {
			localUrl = mUrls.get(mPicDownposition);
			// An empty name falls back to the file name taken from the URL.
			localName = mNames.get(mPicDownposition).equals("") ? getPicName(localUrl)
					: mNames.get(mPicDownposition);
			localMsg = mMsgs.get(mPicDownposition);
			mListHeight = listHeight;
			colUrl = localUrl + "&" + localName + "&" + localMsg;
			// Entries 0 to 2 match the three row texts. Entry 3 is the icon for an
			// already-collected picture, reached as location+2 from row 1.
			pic = new int[] { R.drawable.sidemenu_download_icon,
					R.drawable.sidemenu_collection_icon,
					R.drawable.sidemenu_share_icon,
					R.drawable.pic_sidemenu_collection_icon };
			picStr = new String[] {
					getString(R.string.pic_detail_download),
					getString(R.string.pic_detail_collect),
					getString(R.string.pic_detail_share) };
		}

		public String getPicName(String url) {
			return url.split("/")[url.split("/").length - 1];
		}

		@Override
		public int getCount() {
			// 文字描述与数组下标相对应
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 每项的图片和文字
		@Override
		public View getView(int location, View convertView, ViewGroup parent) {

			RelativeLayout pic_detail_list_layout = (RelativeLayout) LayoutInflater
					.from(CircleViewFlowExample.this).inflate(
							R.layout.pic_detail_list, null);

			RelativeLayout relativeLayout = (RelativeLayout) pic_detail_list_layout
					.findViewById(R.id.pic_detail_list_layout);

			final ImageView imv = (ImageView) pic_detail_list_layout
					.findViewById(R.id.pic_detail_list_img);
			CollectionManager col = new CollectionManager(mCurrContext);
			// Row 1 is the collect row. An already-collected picture shows pic[3] instead of
			// pic[1].
			if (col.isCollected(AppConstants.ModuleType.PIC, colUrl) && location == 1) {
				imv.setBackgroundResource(pic[location + 2]);
			} else {
				imv.setBackgroundResource(pic[location]);
			}

			TextView tx = (TextView) pic_detail_list_layout
					.findViewById(R.id.pic_detail_list_textview);
			tx.setText(picStr[location]);
			if (tx.getText().equals(getString(R.string.pic_detail_download))) {
				relativeLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag is false from message 8 until message 9, so a second download
						// is refused with a toast while one is running.
						if (mCurrApplication.isMisPicDownDone()) {
							showNotification(
									"downloading",
									getString(R.string.pic_downloading),
									null);
							mPicLocalName = localName;
							// Message 8 goes first, so a download failing at once cannot have its
							// message 9 handled before it.
							Message handlerMsg = handler.obtainMessage(8);// 8：下载中；
							handlerMsg.sendToTarget();
							downloadPic(localUrl, localName);
						} else {
							Toast.makeText(
									mCurrContext,
									getString(R.string.pic_downloading_detail_1),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			if (tx.getText().equals(getString(R.string.pic_detail_collect))) {

				final CollectionManager cm = new CollectionManager(mCurrContext);
				// 这个地方要判断是否收藏来执行显示和背景功能
				relativeLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Checks the stored state on each click and toggles it, swapping the icon
						// to match.
						if (cm.isCollected(AppConstants.ModuleType.PIC, colUrl)) {
							imv.setBackgroundResource(R.drawable.sidemenu_collection_icon);// 取消

							cm.cancleCollection(AppConstants.ModuleType.PIC, colUrl);
							clCountA++;

						} else {
							imv.setBackgroundResource(R.drawable.pic_sidemenu_collection_icon);// 点击收藏
							cm.collect(localName, colUrl, AppConstants.ModuleType.PIC,
									Dispatcher.DispatcherType.PIC);
							clCountA++;

						}
					}
				});

			}
			if (tx.getText().equals(getString(R.string.pic_detail_share))) {
				relativeLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The picture URL is passed as both the link and the image.
						GoShare s = new GoShare(mCurrContext, "西藏之声图片分享", localName, localUrl, localUrl);
						s.shareStart();
					}
				});
			}

			return pic_detail_list_layout;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	public void showNotification(String which, String str, String picRoad) {
		if (mNotifacationManager == null) {
			mNotifacationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}

		Notification n;
		if (which.equals("downloading")) {
			n = new Notification(android.R.drawable.stat_sys_download, str,
					System.currentTimeMillis());
		} else {
			n = new Notification(R.drawable.stat_sys_download_anim0, str,
					System.currentTimeMillis());
		}

		if (which.equals("downloading")) {
			Intent m_Intent = new Intent(this, ShowLocalPic.class);
			PendingIntent m_PendingIntent = PendingIntent.getActivity(this, 0,
					m_Intent, 0);
			// 点击notification时:显示细节,要执行的pendingintent
			n.setLatestEventInfo(this,
					this.getString(R.string.pic_downloading_detail_0),
					this.getString(R.string.pic_downloading_detail_1),
					m_PendingIntent);

			n.flags = Notification.FLAG_NO_CLEAR;

		} else if (which.equals("download_done")) {

			Intent m_Intent = new Intent(Intent.ACTION_VIEW);
			m_Intent.addCategory(Intent.CATEGORY_DEFAULT);
			m_Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// picRoad is the file name, the same mPicLocalName that downloadPic wrote under
			// mPicRoad, so tapping the notification opens that file.
			final File file = new File(mPicRoad + picRoad);
			Uri uri = Uri.fromFile(file);
			m_Intent.setDataAndType(uri, "image/*");

			// 通知系统扫描下载的图片
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, Uri
							.parse("file://" + mPicRoad + picRoad)));
			PendingIntent m_PendingIntent = PendingIntent.getActivity(this, 0,
					m_Intent, 0);

			n.setLatestEventInfo(this,
					this.getString(R.string.pic_downloading_success_detail_0),
					this.getString(R.string.pic_downloading_success_detail_1),
					m_PendingIntent);
			n.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			Intent m_Intent = new Intent(this, ShowLocalPic.class);
			PendingIntent m_PendingIntent = PendingIntent.getActivity(this, 0,
					m_Intent, 0);
			n.setLatestEventInfo(this,
					this.getString(R.string.pic_downloading_error_detail_0),
					this.getString(R.string.pic_downloading_error_detail_1),
					m_PendingIntent);

			n.flags = Notification.FLAG_AUTO_CANCEL;

		}
		mNotifacationManager.notify(1, n);
	}

}

/*
 * Shows a banner carousel of topic pictures read from JSON held by the application, with one
 * indicator dot per page and a title line. The constructor parses the JSON into WCMPicInfo items
 * and one ImageView per item, starting an asynchronous image load for each. initView then builds
 * the pager, dots, touch handling and a background thread that advances the page. While isContinue
 * is true, the thread posts page indices to a Handler every five seconds; touching the pager
 * clears that flag and lifting the finger sets it again. The thread starts on creation and on
 * attach to a window and stops on detach; tapping a picture opens CircleViewFlowExample with that
 * item's URL.
 */
package com.calbedor.xizang.voice.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.pic.adapter.PicViewpagerAdapter;
import com.calbedor.util.picutil.WCMPicInfo;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Picviewpager extends RelativeLayout {

	private List<View> advPics;
	private List<View> advPics_spareWheel;
	private ImageView[] imageViews = null;
	private ImageView imgBg;
	private ImageView imageView = null;
	private ChildViewPager advPager = null;
	private int downX, downY; // 滑动开始坐标
	private int mScreenWidth, mPicIndex; // 屏幕宽度，图片索引
	// 展示文字
	private TextView iamgeWordsTextview;
	private Context mCurrContext;
	private List<WCMPicInfo> list;
	Map<Integer, String> mPicIndexMap;
	private XizangVoiceApplication mCurrApplication;
	// 官方提供的原子类（处理线程中初始化的数值为0的变量）
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * volatile because the scroll thread reads it while touch handling on the UI thread writes it.
	 */
	private volatile boolean isContinue = true;
	private boolean mNoData; // 无数据状态
	private Runnable mScrollRunnable;
	/**
	 * Identifies the running scroll thread; its loop exits once this field no longer refers to it,
	 * which is how stopAutoScroll ends it.
	 */
	private volatile Thread mScrollThread;

	public Picviewpager(final Context context) {
		super(context);
		mCurrContext = context;
		mCurrApplication = (XizangVoiceApplication) getContext()
				.getApplicationContext();

		// If parsing throws, the trace is printed and list or advPics stays null or incomplete;
		// initView then falls back to placeholder pages.
		try {
			getPicData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();

	}

	public void getPicData() throws JSONException {
		String mainJson = mCurrApplication.getmToppicData();
		// Expects an object with a topic_datas array; a missing key or malformed text throws.
		JSONArray jsonArr = new JSONObject(mainJson).getJSONArray("topic_datas");
		if (jsonArr.length() == 0) {
			// mNoData is set for an empty array, but an empty list is still created below.
			mNoData = true;
		}
		list = new ArrayList<WCMPicInfo>();
		for (int i = 0; i < jsonArr.length(); i++) {
			WCMPicInfo obj = new WCMPicInfo();
			// Absent or JSON-null fields become empty strings, so later equals calls on the title
			// never see null.
			obj.setTitle(jsonArr.getJSONObject(i).isNull("title") ? ""
					: jsonArr.getJSONObject(i).getString("title"));
			obj.setPic(jsonArr.getJSONObject(i).isNull("pic") ? ""
					: jsonArr.getJSONObject(i).getString("pic"));
			obj.setUrl(jsonArr.getJSONObject(i).isNull("url") ? ""
					: jsonArr.getJSONObject(i).getString("url"));
			list.add(obj);
		}
		// 加载图片集合
		advPics = new ArrayList<View>();
		mPicIndexMap = new HashMap<Integer, String>();
		for (int i = 0; i < list.size(); i++) {
			ImageView mImageViewItem = new ImageView(getContext());
			mImageViewItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The tag is the item index; picClickLis reads it back to find the clicked item.
			mImageViewItem.setTag(i);
			// Placeholder shown until the download replaces it.
			mImageViewItem.setImageResource(R.drawable.img_default_16_9);
			// 异步加载网络图片
			new ImageDownloader.Builder()
					.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
					.build(list.get(i).getPic(), mImageViewItem).start();
			// 图片索引值 mPicIndexMap
			mPicIndexMap.put(i, list.get(i).getUrl());
			advPics.add(mImageViewItem);
		}
	}

	/**
	 * 加载界面所有控件
	 */
	public void initView() {
		
		
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.pic_viewpager, null);
		imgBg = (ImageView) view.findViewById(R.id.pic_viewpager_blowbg);
		if (mNoData) {
			imgBg.setVisibility(View.GONE);
		}
		imgBg.setVisibility(View.GONE);
		advPager = (ChildViewPager) view.findViewById(R.id.adv_pager);
		ViewGroup group = (ViewGroup) view.findViewById(R.id.viewGroup);
		iamgeWordsTextview = (TextView) view.findViewById(R.id.viewWord);
		// Four placeholder pages replace the real ones when parsing did not finish (advPics or
		// list null, or their sizes differ). With a valid but empty array both sizes are 0, so no
		// pages and no dots are built.
		if (advPics == null || list == null || advPics.size() != list.size()) {
			advPics = new ArrayList<View>();
			System.gc();
			for (int i = 0; i < 4; i++) {
				ImageView mImageViewItem = new ImageView(getContext());
				mImageViewItem.setTag(i);
				mImageViewItem.setBackgroundResource(R.drawable.xzdefault);
				advPics.add(mImageViewItem);
			}
			imageViews = new ImageView[4];
		} else {
			imageViews = new ImageView[advPics.size()];
		}
		for (int i = 0; i < advPics.size(); i++) {
			// Every page, placeholders included, shares one listener; picClickLis ignores taps
			// whose tag has no matching entry in list.
			advPics.get(i).setOnClickListener(picClickLis);
		}
		for (int i = 0; i < advPics.size(); i++) {
			imageView = new ImageView(getContext());
			// 15x15 pixel dot; the first starts light and the rest dark, matching page 0.
			imageView.setLayoutParams(new LayoutParams(15, 15));
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.common_small__top_dot_light);
				iamgeWordsTextview
						.setText(list != null && i < list.size() && list.get(i) != null
								&& !list.get(i).getTitle().equals("") ? list
								.get(i).getTitle() : "");
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.common_small__top_dot_dark);
			}
			group.addView(imageViews[i]);
		}
		advPager.setAdapter(new PicViewpagerAdapter(advPics));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Returning false leaves the event to the pager so swiping still works. Down and move
		// pause auto-scroll, while up and any other action, such as cancel, resume it.
		advPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		mScrollRunnable = new Runnable() {
			@Override
			public void run() {
				// The loop runs until stopAutoScroll clears mScrollThread.
				while (mScrollThread == Thread.currentThread()) {
					if (isContinue) {
						// The current index is sent before whatOption advances it and sleeps. With
						// 3 pages the sequence is 0, 1, 2, 0, with each step five seconds after
						// the last.
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		};
		// Called here and again on attach; the null check in startAutoScroll prevents a second
		// thread from being created.
		startAutoScroll();

		// 添加整体布局
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.bottomMargin = 16;
		addView(view, params);
	}

	/**
	 * viewpage handler
	 */
	private final Handler viewHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that constructs this view, so
		// setCurrentItem runs there and not on the scroll thread.
		public void handleMessage(Message msg) {
			advPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	private void startAutoScroll() {
		// Does nothing while a thread is running, or before initView has created the runnable.
		if (mScrollThread == null && mScrollRunnable != null) {
			mScrollThread = new Thread(mScrollRunnable);
			mScrollThread.start();
		}
	}

	private void stopAutoScroll() {
		// Clearing the field first makes the loop condition fail; interrupt wakes the thread from
		// its five-second sleep so it exits without waiting. Pending page messages are then
		// dropped.
		Thread t = mScrollThread;
		mScrollThread = null;
		if (t != null) {
			t.interrupt();
		}
		viewHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoScroll();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopped on detach so the thread does not keep posting to a view that is off screen.
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	private void whatOption() {
		what.incrementAndGet();
		// Wraps after the last dot: with 3 pages the index goes 1, 2, then 3 is reset to 0.
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片索引监听
	 * 
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int position) {
			// Syncs the auto-scroll index with a manual swipe. The thread's next message then
			// repeats this page, and advancing continues from here.
			what.getAndSet(position);
			// Lights the selected dot, darkens the others and shows that page's title, or empty
			// text when list has no entry for it.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.common_small__top_dot_light);
				iamgeWordsTextview.setText(list != null && position < list.size() ? list.get(position).getTitle() : "");
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.common_small__top_dot_dark);
				}
			}
		}
	}

	/**
	 * 图集监听
	 */
	OnClickListener picClickLis = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 图集URL
			if (list == null || (Integer) v.getTag() >= list.size()) return;
			String mPicTopMainUrl = list.get((Integer) v.getTag()).getUrl();
			Intent m2PicWatchIntent_circle = new Intent(getContext(),
					CircleViewFlowExample.class);
			Bundle bundle = new Bundle();
			bundle.putInt("picLocal", 0 + 101011);
			WCMPicInfo obj = new WCMPicInfo();
			obj.setUrl(mPicTopMainUrl);
			// A one-item list holding only the clicked URL is passed as picAllData; this local
			// shadows the field named list.
			ArrayList<WCMPicInfo> list = new ArrayList<WCMPicInfo>();
			list.add(obj);

			bundle.putSerializable("picAllData", list);
			m2PicWatchIntent_circle.putExtras(bundle);
			getContext().startActivity(m2PicWatchIntent_circle);
		}
	};
}

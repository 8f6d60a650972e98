/*
 * Shows a channel's picture items as a pull-to-refresh list and opens a full-screen viewer on tap.
 * onCreateView fetches JSON from the "url" argument, stores it in the application as top-picture
 * data, builds the list and adapter, then runs a ContentTask that parses the same JSON into
 * WCMPicInfo items and hands them to StaggeredAdapter. Refresh and load-more fetch the JSON again
 * through AddItemToContainer, but mRefreshFlag lets only the first finished task add items.
 * Pressing an image records its position and down time, and a GestureDetector fed by the list
 * turns a confirmed single tap into the viewer launch.
 */
package com.calbedor.media.app.pic.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.pic.entity.waterfall.Constants;
import com.calbedor.media.app.pic.entity.waterfall.Helper;
import com.calbedor.media.app.pic.entity.waterfall.widget.ScaleImageView;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.picutil.ImageFetcher;
import com.calbedor.util.picutil.WCMPicInfo;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.view.PicXListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicFHaveTopPicFrag extends Fragment implements
		PicXListView.IXListViewListener {
	private ImageFetcher mImageFetcher;
	public PicXListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private int currentPage = 0;
	private String mMainJsonStr;
	private String mNewUrl;
	private List<WCMPicInfo> picList;
	/**
	 * Snapshot of every adapter item, rebuilt on each getView call and passed whole to the viewer
	 * as "picAllData".
	 */
	private ArrayList<WCMPicInfo> mPicMsg = null;
	private XizangVoiceApplication mCurrApplication;

	/**
	 * Position and down time of the last image press; onSingleTapConfirmed opens the viewer only
	 * for a tap whose down time matches the recorded one.
	 */
	private int mPicPosition = 0;
	private long mPicDownTime = 0;
	/**
	 * Set true by the first ContentTask that reaches its adding step; after that, refresh and
	 * load-more tasks only stop their spinners and add nothing.
	 */
	private boolean mRefreshFlag = false;
	/**
	 * Built during construction, before the fragment is attached, so getActivity() here returns
	 * null; the guard below checks the task of the latest load.
	 */
	ContentTask task = new ContentTask(getActivity(), 2);

	/**
	 * Created anew on each image press, so it is null until the first press; mGestureTouchLis is
	 * attached to the list only at that press, so it never sees a null detector.
	 */
	private GestureDetector gestureDetector;
	View.OnTouchListener mGestureTouchLis = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			gestureDetector.onTouchEvent(event);
			// Returns false so the list still scrolls and handles its own touches while the
			// detector watches.
			return false;
		}
	};

	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap whose down event was not recorded by an image press is ignored, e.g. a tap on
			// empty list space after an earlier image press has attached this listener.
			if (e.getDownTime() != mPicDownTime) {
				return false;
			}
			Intent m2PicWatchIntent_circle = new Intent(getActivity(),
					CircleViewFlowExample.class);
			Bundle bundle = new Bundle();
			bundle.putInt("picLocal", mPicPosition);
			bundle.putSerializable("picAllData", mPicMsg);
			m2PicWatchIntent_circle.putExtras(bundle);
			getActivity().startActivity(m2PicWatchIntent_circle);
			return false;
		}
	};

	/**
	 * The framework recreates fragments through this no-argument constructor; all real set-up
	 * happens in onCreateView.
	 */
	public PicFHaveTopPicFrag() {

	}

	/**
	 * Stores the given top-picture data in the application right away; onCreateView later
	 * overwrites it with the JSON it loads.
	 */
	public PicFHaveTopPicFrag(String topPicData, Context mContext) {
		mCurrApplication = (XizangVoiceApplication) mContext
				.getApplicationContext();
		mCurrApplication.setmToppicData(topPicData);
	}

	/**
	 * Stores the text as-is in mMainJsonStr, which parseNewsJSON reads as JSON text rather than as
	 * an address; the load in onCreateView replaces it.
	 */
	public void setmMainJsonUrl(String mMainJsonUrl) {
		this.mMainJsonStr = mMainJsonUrl;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final FrameLayout layout = new FrameLayout(getActivity());
		// Replaces the task built when no activity was attached with one bound to this activity;
		// type 2 makes the first items go to the end of the still-empty list.
		task = new ContentTask(getActivity(), 2);
		mCurrApplication = (XizangVoiceApplication) getActivity().getApplicationContext();
		// Requires an arguments Bundle carrying "url"; the JSON is fetched from it. The list is
		// built once it is here, so the top-picture banner of its header reads this channel's JSON.
		mNewUrl = getArguments().getString("url");
		// The FrameLayout is returned empty and the list is inflated into it only inside this
		// callback; if it never fires, the task stays pending and AddItemToContainer never starts
		// another load.
		new RemoteDataService().loadJSON(mNewUrl, new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(String result) {
				mCurrApplication.setmToppicData(result);
				mAdapterView = (PicXListView) inflater.inflate(R.layout.pic_filmfraghavetoplayout,
						layout).findViewById(R.id.pic_firstFram_list);

				mAdapterView.setPullLoadEnable(true);
				mAdapterView.setXListViewListener(PicFHaveTopPicFrag.this);
				mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
				mImageFetcher = new ImageFetcher(getActivity(), 240);
				mImageFetcher.setLoadingImage(R.drawable.empty_photo);
				mAdapterView.setAdapter(mAdapter);
				// The task parses mMainJsonStr, so it must be set before execute.
				mMainJsonStr = result;
				task.execute("");
			}
		});
		return layout;
	}

	private void AddItemToContainer(int pageindex, int type) {
		// An AsyncTask runs only once, so each load makes a new ContentTask; while one is pending
		// or running, further requests are dropped, although currentPage has already been
		// increased.
		if (task.getStatus() == AsyncTask.Status.FINISHED) {
			String url = "";
			Log.d("MainActivity", "current url:" + url);
			task = new ContentTask(getActivity(), type);
			RemoteDataService remoteDataService = new RemoteDataService();
			remoteDataService.loadJSON(mNewUrl, new BaseDataAsynCallback() {
				// 调用网络获取json结果后的回调函数
				@Override
				public void onDataLoad(String result) {
					mMainJsonStr = result;
					// The new task parses the newly fetched JSON, but onPostExecute adds its items
					// only if mRefreshFlag is still false.
					task.execute("");
				}

				@Override
				public void onError(String msg) {
					// The task still runs, on the data already shown, so the spinner stops and the
					// next load is let through.
					task.execute("");
				}
			});
		}

	}

	@Override
	public void onRefresh() {
		// Type 1 puts parsed items at the top of the list; onLoadMore's type 2 appends them.
		AddItemToContainer(++currentPage, 1);
	}

	@Override
	public void onLoadMore() {
		AddItemToContainer(++currentPage, 2);
	}

	public class StaggeredAdapter extends BaseAdapter {

		private Context mContext;
		private PicXListView mListView;
		private LinkedList<WCMPicInfo> mInfos;

		public StaggeredAdapter(Context context, PicXListView xListView) {
			mContext = context;
			mInfos = new LinkedList<WCMPicInfo>();
			mListView = xListView;
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView contentView;
			TextView pic_author;
			TextView pic_count;
			ImageView timeTj;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final WCMPicInfo duitangInfo = mInfos
					.get(position);
			// Copies all items on each call so the tap handler always passes the viewer the full
			// current list; mPicMsg is replaced, not changed in place.
			mPicMsg = new ArrayList<WCMPicInfo>();
			for (WCMPicInfo obj : mInfos) {
				mPicMsg.add(obj);
			}

			// Views are inflated once and reused; the holder kept in the tag spares further
			// findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.pic_infos_list, null);
				final ViewHolder holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.pic_author = (TextView) convertView
						.findViewById(R.id.pic_author);
				holder.pic_count = (TextView) convertView
						.findViewById(R.id.pic_count);
				holder.timeTj = (ImageView) convertView
						.findViewById(R.id.news_tj);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// A count of 1 hides the multi-picture marker and blanks the count text; any other
			// count, e.g. 5, shows the marker and "5P", and a missing count, parsed as 0, shows
			// "0P".
			if (duitangInfo.getCount() == 1) {
				holder.timeTj.setVisibility(View.GONE);
			} else {
				holder.timeTj.setVisibility(View.VISIBLE);
			}
			holder.imageView.setImageWidth(duitangInfo.getWidth());
			holder.imageView.setImageHeight(duitangInfo.getHeight());
			holder.contentView.setText(duitangInfo.getTitle());
			holder.pic_author.setText(duitangInfo.getCBuider());
			String countStr = duitangInfo.getCount() == 1 ? "" : duitangInfo
					.getCount() + "P";
			holder.pic_count.setText(countStr);

			// Starts an image load of the item's pic address into the reused image view on every
			// call.
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
					.build(duitangInfo.getPic(), holder.imageView).start();

			final int position_ = position;
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN is recorded: position, down time and a fresh detector, and
					// the list gets the listener that feeds it; returning false lets the event go
					// on.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mPicPosition = position_;
						mPicDownTime = event.getDownTime();
						gestureDetector = new GestureDetector(getActivity(),
								onGestureListener);
						mAdapterView.setOnTouchListener(mGestureTouchLis);
						break;
					}
					return false;
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void addItemLast(List<WCMPicInfo> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * addFirst in a loop reverses the batch: adding [a, b, c] to [x] gives [c, b, a, x].
		 */
		public void addItemTop(List<WCMPicInfo> datas) {
			for (WCMPicInfo data : datas) {
				mInfos.addFirst(data);
			}
		}
	}

	/**
	 * 
	 * 获取图片信息
	 * 
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, List<WCMPicInfo>> {
		private Context mContext;
		/**
		 * 1 for refresh, which puts items at the top; 2 for load-more and the first load, which
		 * put them at the end.
		 */
		private int mType = 1;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<WCMPicInfo> doInBackground(String... params) {
			List<WCMPicInfo> picinfos;
			try {
				picinfos = parseNewsJSON(params[0]);
				return picinfos;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On IOException the result is null, and that null is what onPostExecute receives.
			return null;
		}

		@Override
		protected void onPostExecute(List<WCMPicInfo> result) {
			// Goes on when no activity is attached or the activity is not finishing; it stops only
			// while the activity is finishing.
			if (PicFHaveTopPicFrag.this.getActivity() == null
					|| !PicFHaveTopPicFrag.this.getActivity().isFinishing()) {

				if (mType == 1) {
					if (!mRefreshFlag) {
						mAdapter.addItemTop(result);
						mAdapter.notifyDataSetChanged();
						mRefreshFlag = true;
					}
					// The header spinner stops on every refresh, whether or not items were added.
					mAdapterView.stopRefresh();
					// When the fragment is attached the hint comes from string resources;
					// otherwise getString cannot be used, so the text is picked by the
					// application's isUseBoLang setting.
					if (PicFHaveTopPicFrag.this.isAdded()) {
						mAdapterView.mHeaderView.mHintTextView.setText(getString(R.string.pic_no_data_more));
					} else {
						if (mCurrApplication.isUseBoLang()) {
							mAdapterView.mHeaderView.mHintTextView.setText("\u0f42\u0f5e\u0f53\u0f0b\u0f58\u0f7a\u0f51\u0f0d");
						} else {
							mAdapterView.mHeaderView.mHintTextView.setText("没有更多数据");
						}

					}
				} else if (mType == 2) {
					if (!mRefreshFlag) {
						mAdapter.addItemLast(result);
						mAdapter.notifyDataSetChanged();
						mRefreshFlag = true;
					}
					// The footer spinner stops on every load-more, and its hint follows the same
					// choice as the header's.
					mAdapterView.stopLoadMore();
					if (PicFHaveTopPicFrag.this.isAdded()) {
						mAdapterView.mFooterView.mHintView.setText(getString(R.string.pic_no_data_more));
					} else {
						if (mCurrApplication.isUseBoLang()) {
							mAdapterView.mFooterView.mHintView.setText("\u0f42\u0f5e\u0f53\u0f0b\u0f58\u0f7a\u0f51\u0f0d");
						} else {
							mAdapterView.mFooterView.mHintView.setText("没有更多数据");
						}
					}
				}
			}
		}

		/**
		 * The url argument is not read; the data comes from mMainJsonStr, also without a
		 * connection.
		 */
		public List<WCMPicInfo> parseNewsJSON(String url) throws IOException {
			// picList is a fragment field, replaced by a new list on every parse.
			picList = new ArrayList<WCMPicInfo>();
			String json = mMainJsonStr;
			if (Helper.checkConnection(mContext)) {
				try {
					json = mMainJsonStr;
				} catch (Exception e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return picList;
				}
			}
			Log.d("MainActiivty", "json:" + json);
			// A null mMainJsonStr yields an empty list.
			if (json != null) {
				try {
					// Expects an object with "page_info", itself JSON text, and a "data" array; a
					// missing key throws JSONException and ends the parse.
					JSONObject jsonObject = new TRSJSONObject(json);
					JSONObject TRSJSONObjectPage = new TRSJSONObject(
							jsonObject.getString("page_info"));
					// Both values are read but not kept, so their only effect is that a missing
					// key fails the parse.
					TRSJSONObjectPage.getString("page_count");
					TRSJSONObjectPage.getString("page_index");
					JSONArray jsonArrayData = new TRSJSONArray(
							jsonObject.getString("data")); // 数据集合数组
					for (int i = 0; i < jsonArrayData.length(); i++) {
						JSONObject jsonObj = jsonArrayData.getJSONObject(i);

						WCMPicInfo picInfo = new WCMPicInfo();
						// Null or absent fields get defaults: count 0, empty strings, and height
						// Constants.DEFAULT_PIC_HEIGHT; width is not set from the JSON here.
						picInfo.setCount(jsonObj.isNull("count") ? 0
								: Integer.parseInt(jsonObj.getString("count")));
						picInfo.setUrl(jsonObj.isNull("url") ? "" : jsonObj
								.getString("url"));
						picInfo.setTitle(jsonObj.isNull("title") ? "" : jsonObj
								.getString("title"));
						picInfo.setContent(jsonObj.isNull("content") ? ""
								: jsonObj.getString("content"));
						picInfo.setCBuider(jsonObj.isNull("CBuider") ? ""
								: jsonObj.getString("CBuider"));
						picInfo.setPic(jsonObj.isNull("pic") ? "" : jsonObj
								.getString("pic"));
						picInfo.setHeight(jsonObj.isNull("height") ? Constants.DEFAULT_PIC_HEIGHT
								: Integer.parseInt(jsonObj.getString("height")));
						// 添加信息数据
						picList.add(picInfo);
					}
				} catch (JSONException | NumberFormatException e) {
					// Items parsed before a bad entry stay in picList and are returned; e.g. a
					// non-numeric height in the third entry returns the first two items.
					e.printStackTrace();
				}
			}
			return picList;
		}
	}
}

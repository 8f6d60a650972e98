/*
 * Shows the pictures described by a JSON string in a refreshable staggered list, and opens a
 * full-screen viewer when an image is tapped. onCreateView checks the JSON's data array. When it
 * is non-empty, it starts a ContentTask that parses the entries into WCMPicInfo objects on a
 * worker thread and hands them to StaggeredAdapter. Refresh and load-more start the same task with
 * type 1 (prepend) or 2 (append), but the shared mRefreshFlag lets only the first result into the
 * adapter. Image taps are tracked through fields shared by the adapter's per-image touch listener,
 * the list's touch listener and the gesture listener.
 */
package com.calbedor.media.app.pic.fragment;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.pic.entity.waterfall.Helper;
import com.calbedor.media.app.pic.entity.waterfall.widget.ScaleImageView;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.picutil.ImageFetcher;
import com.calbedor.util.picutil.WCMPicInfo;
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

/**
 * 
 * 更换新的图库----有头图的讯息
 */

public class PicfilmFragHaveTopPic extends Fragment implements PicXListView.IXListViewListener{
	private PicXListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private ImageFetcher mImageFetcher;
	private int currentPage = 0;
	private ArrayList<WCMPicInfo> mPicMsg = null;
	private int mPicPosition = 0;
	private long mPicDownTime = 0;
	private boolean mRefreshFlag = false;
	/**
	 * Built while no activity is attached, so getActivity() gives null here; it stays PENDING,
	 * which lets the first AddItemToContainer call pass its RUNNING check and replace it.
	 */
	ContentTask task = new ContentTask(getActivity(), 2);
	private GestureDetector gestureDetector;
	private View mNodataLayout;
    /**
     * Replaced by a new list on each parseNewsJSON call, and that same list is what the task
     * returns.
     */
    private List<WCMPicInfo> picList; 
    //---当前从何处传入之参数
    private String mMainJsonStr;
	@SuppressLint("ValidFragment")
	public PicfilmFragHaveTopPic(String mainjson,Context context) {
		mMainJsonStr  = mainjson;
    	//保存在应用程序存储数据
    	mCurrApplication = (XizangVoiceApplication) context.getApplicationContext();
    	mCurrApplication.setmToppicData(mainjson);
	}
	/**
	 * Leaves mMainJsonStr null until setmMainJsonUrl supplies the text.
	 */
	public PicfilmFragHaveTopPic(){
		
	}
	/**
	 * The value is parsed as JSON by onCreateView and parseNewsJSON, so it must be set before the
	 * view is created.
	 */
	public void setmMainJsonUrl(String mainJsonUrl){
		mMainJsonStr = mainJsonUrl;
	}
	private  XizangVoiceApplication mCurrApplication;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pic_filmfraghavetoplayout, container, false);
		mAdapterView = (PicXListView) v.findViewById(R.id.pic_firstFram_list);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(this);
		mNodataLayout = v.findViewById(R.id.picture_loading_layout);
		mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
		mImageFetcher = new ImageFetcher(getActivity(), 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mAdapterView.setAdapter(mAdapter);
		 //--第一步---判断获取Json数据返回是否为空--，如果为空的话，就显示"暂无数据"的提示--
		try {
				JSONObject data = new TRSJSONObject(mMainJsonStr);
				JSONArray mainListData = new TRSJSONArray(data.getString("data"));
				// An empty "data" array shows the no-data layout. Any parse failure is
				// printed and also shows the no-data layout.
				if (mainListData.length() == 0) {
					mNodataLayout.setVisibility(View.VISIBLE);
				} else {
					// currentPage is still 0 here, and type 2 makes this first batch go to the end
					// of the empty adapter.
					AddItemToContainer(currentPage, 2);
				}
		} catch (Exception e) {
			e.printStackTrace();
			mNodataLayout.setVisibility(View.VISIBLE);
		}
		

		return v;
	}

	
	/**
	 * mType 1 prepends the parsed rows (refresh) and 2 appends them (load more); parsing runs off
	 * the UI thread and adapter changes happen in onPostExecute.
	 */
	private class ContentTask extends AsyncTask<String, Integer, List<WCMPicInfo>> {
		private Context mContext;
		private int mType = 1; 

		public ContentTask(Context context, int type) {
			super();
			this.mContext = context;
			this.mType = type;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected List<WCMPicInfo> doInBackground(String... params) {
			List<WCMPicInfo> duitangs = null;
			try {
				// parseNewsJSON reads mMainJsonStr and does not use params[0].
				duitangs = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return duitangs;
		}

		@Override
		protected void onPostExecute(List<WCMPicInfo> result) {
			// The update runs when no activity is attached or when the attached activity is not
			// finishing.
			if (getActivity() == null || !getActivity().isFinishing()) {
				if (mType == 1) {
					// mRefreshFlag is never reset in this class, so only the first completed task
					// adds rows; later refreshes and load-mores only stop the indicator and show
					// the no-more-data hint.
					if (!mRefreshFlag) {
						mAdapter.addItemTop(result);
						mAdapter.notifyDataSetChanged();
						mRefreshFlag = true;
					}
					mAdapterView.stopRefresh();
					if(isAdded()){
						mAdapterView.mHeaderView.mHintTextView.setText(getString(R.string.pic_no_data_more));
					}
					
				} else if (mType == 2) {
					if (!mRefreshFlag) {
						mAdapter.addItemLast(result);
						mAdapter.notifyDataSetChanged();
						mRefreshFlag = true;
					}
					mAdapterView.stopLoadMore();
					if(isAdded()){
						mAdapterView.mFooterView.mHintView.setText(getString(R.string.pic_no_data_more));
					}
				}
			}
		}

		public List<WCMPicInfo> parseNewsJSON(String url) throws IOException {
			JSONObject data;
			JSONObject map;
			picList = new ArrayList<WCMPicInfo>();
			String json = mMainJsonStr;
			// Either branch leaves json equal to mMainJsonStr, so the connection check does not
			// change what is parsed.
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
			if (json != null) {
				try {
					data = new TRSJSONObject(json);
					// page_count and page_index are read and discarded; they share the try with
					// the loop, so a JSONException from them skips every item.
					JSONObject pageInfo = new TRSJSONObject(data.getString("page_info"));
					pageInfo.getString("page_count");
					pageInfo.getString("page_index");
					JSONArray mainListData = new TRSJSONArray(data.getString("data"));

					for (int i = 0; i < mainListData.length(); i++) {
						map = mainListData.getJSONObject(i);
						WCMPicInfo newsData = new WCMPicInfo();
						// Null fields fall back to count 0, empty text and height 200. A
						// non-numeric count or height throws NumberFormatException, which ends the
						// loop but keeps earlier items: for three entries where the second has
						// height "abc", one item is returned.
						newsData.setCount(map.isNull("count") ? 0 : Integer.parseInt(map.getString("count")));
						newsData.setUrl(map.isNull("url") ? "" : map.getString("url"));
						newsData.setTitle(map.isNull("title") ? "" : map.getString("title"));
						newsData.setContent(map.isNull("content") ? "" : map.getString("content"));
						newsData.setCBuider(map.isNull("CBuider") ? "" : map.getString("CBuider"));
						newsData.setPic(map.isNull("pic") ? "" : map.getString("pic"));
						newsData.setHeight(map.isNull("height") ? 200 : Integer.parseInt(map.getString("height")));
						picList.add(newsData);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return picList;
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param pageindex
	 * @param type
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// While a task is running the call does nothing, so overlapping refresh and load-more
		// requests are dropped.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			String url = null;
			// The URL is only logged and passed to the task; parsing does not use it.
			url = "http://www.duitang.com/album/1733789/masn/p/" + pageindex + "/24/";
			Log.d("MainActivity", "current url:" + url);
			task = new ContentTask(getActivity(), type);
			task.execute(url);
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The pre-increment shares currentPage with onLoadMore, so the first pull after the
		// initial load asks for page 1.
		AddItemToContainer(++currentPage, 1);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		AddItemToContainer(++currentPage, 2);
	}

	/**
	 * ListView 适配器
	 * 
	 * 
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * A LinkedList lets batches be added cheaply at either end.
		 */
		private LinkedList<WCMPicInfo> mInfos;
		private PicXListView mListView;

		public StaggeredAdapter(Context context, PicXListView xListView) {
			mContext = context;
			mInfos = new LinkedList<WCMPicInfo>();
			mListView = xListView;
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
			// Every row reports id 0.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			final ViewHolder holder;
			final WCMPicInfo duitangInfo = mInfos.get(position);
			// Rebuilt on every bind as a copy of all rows; the tap handler passes it to the
			// viewer, so it reflects the adapter at the latest bind.
			mPicMsg = new ArrayList<WCMPicInfo>();
			for (WCMPicInfo img : mInfos) {
				mPicMsg.add(img);
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pic_infos_list, null);
				holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
				holder.pic_author = (TextView) convertView.findViewById(R.id.pic_author);
				holder.pic_count = (TextView) convertView.findViewById(R.id.pic_count);
				holder.timeTj = (ImageView) convertView.findViewById(R.id.news_tj);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A count of 1 hides the marker and the count text; any other count, 0 included, shows
			// the marker and text such as "5P".
			if (duitangInfo.getCount() == 1) {
				holder.timeTj.setVisibility(View.GONE);
			} else {
				holder.timeTj.setVisibility(View.VISIBLE);
			}
			holder.imageView.setImageWidth(duitangInfo.getWidth());
			holder.imageView.setImageHeight(duitangInfo.getHeight());
			holder.contentView.setText(duitangInfo.getTitle());
			holder.pic_author.setText(duitangInfo.getCBuider());
			holder.pic_count.setText((duitangInfo.getCount() != 1) ? duitangInfo.getCount() + "P" : "");
				
			// A new image load starts on each bind, including rebinds of recycled views.
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
			.build(duitangInfo.getPic(),holder.imageView).start();

			
			final int itemPosition = position;
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN is handled: it records which row was touched and when, then
					// installs a fresh GestureDetector behind the list's touch listener. Returning
					// false lets the list keep receiving the gesture.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mPicPosition = itemPosition;
						mPicDownTime = event.getDownTime();

						gestureDetector =	new GestureDetector(getActivity(), onGestureListener);
						mAdapterView.setOnTouchListener(mGestureTouchLis);
						break;
					}
					return false;
				}
			});


			return convertView;
		}

		class ViewHolder {
			ScaleImageView imageView;//定义当前图片View
			TextView contentView;//定义当前讯息内容
			TextView pic_author;//定义显示上传者讯息
			TextView pic_count;//定义显示图片数量讯息
			ImageView timeTj;
		}
		public void addItemLast(List<WCMPicInfo> datas) {
			mInfos.addAll(datas);
		}
		public void addItemTop(List<WCMPicInfo> datas) {
			// Each item goes to the front in turn, so a batch [a, b, c] ends up as c, b, a ahead
			// of the existing rows.
			for (WCMPicInfo info : datas) {
				mInfos.addFirst(info);
			}

		}
	}
	/**
	 * Installed on the list only after an image's ACTION_DOWN has created gestureDetector, so that
	 * field is set before any event arrives here; returning false leaves the list's own scrolling
	 * untouched.
	 */
	View.OnTouchListener mGestureTouchLis = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			//把事件交给GestureDetector解析
			gestureDetector.onTouchEvent(event);

			return false;
		}
	};
	/**
	 * 手势监听类
	 */
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {

			// Returning true keeps the detector tracking the gesture so that a single tap can be
			// confirmed.
			return true;
		}
		// 单击
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Only a tap whose down time matches the last image touch opens the viewer; a later
			// tap on the list outside any image carries a different down time and is ignored.
			if (e.getDownTime() != mPicDownTime) {
				return false;
			}
			Intent m2PicWatchIntent_circle = new Intent(getActivity(),CircleViewFlowExample.class);
			Bundle bundle = new Bundle();
			// The viewer receives the tapped row index and the copy of rows made in getView.
			bundle.putInt("picLocal", mPicPosition);
			bundle.putSerializable("picAllData", mPicMsg);
			m2PicWatchIntent_circle.putExtras(bundle);
			if(getActivity()!=null){
			getActivity().startActivity(m2PicWatchIntent_circle);
			}
			return false;
		}
	};
}

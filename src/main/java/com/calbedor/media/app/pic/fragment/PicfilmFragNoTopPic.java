/*
 * Shows a pull-to-refresh, load-more list of picture entries and opens a full-screen viewer when a
 * picture is tapped. onCreateView builds the list and adapter and asks AddItemToContainer for the
 * first page; the RemoteDataService callback hands the JSON to initData, which parses it into
 * WCMPicInfo items and passes them to putData2WaterPull to replace or extend the adapter's
 * contents. Parse and network failures post messages 2 and 3 to the handler, which stops the list
 * indicators and shows a toast. currentPage, mAllPageNum and mRefreshFlag are shared by the
 * request, parse and display steps and decide which URL the next request uses.
 */
package com.calbedor.media.app.pic.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.pic.entity.PicInfo;
import com.calbedor.media.app.pic.entity.waterfall.widget.ScaleImageView;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Utils;
import com.calbedor.util.picutil.ImageFetcher;
import com.calbedor.util.picutil.WCMPicInfo;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.view.BoToast;
import com.calbedor.xizang.voice.view.PicXListView;
import com.calbedor.xizang.voice.view.PicamongXListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicfilmFragNoTopPic extends Fragment implements PicXListView.IXListViewListener{
	private GestureDetector gestureDetector;
	private PicamongXListView mAdapterView = null;
	private StaggeredAdapter_among mAdapter = null;
	/**
	 * Raised before each refresh or load-more request, then overwritten by page_index from each
	 * response, and stepped back by one when a request fails.
	 */
	private int currentPage = 0;
	private ArrayList<WCMPicInfo> mPicMsg = null;//点击图片时，将当前所有的图片信息传给下一页面
	private int mPicPosition = 0;	//点击图片的位置，将位置传给下一页面
	/**
	 * Down time of the last press that began on a picture; a confirmed tap opens the viewer only
	 * if its down time matches this one.
	 */
	private long mPicDownTime = 0;
	private boolean mRefreshFlag = false;		//是否已完成首次加载
	private String mNewUrl;//此fragment的新闻数据请求的url
	private String mMainJsonStr;//父容器传入的数据
	private ImageFetcher mImageFetcher;		//加载图片的具体实现类
	private XizangVoiceApplication mCurrApplication;
	private List<PicInfo> duitangs;
	private int mScreenWidth;				//屏幕宽度
	private List<WCMPicInfo> picList;
	/**
	 * page_count from the latest response; load-more stops requesting once currentPage reaches it.
	 */
	private int mAllPageNum;

	/**
	 * The URL is also put in the arguments, so onCreate reads the same value back after the
	 * framework recreates the fragment.
	 */
	public PicfilmFragNoTopPic(String mMainJsonStr, String mNewUrl) {
		this.mMainJsonStr = mMainJsonStr;
		this.mNewUrl = mNewUrl;
		Bundle args = new Bundle();
		args.putString("url", mNewUrl);
		setArguments(args);
	}
	/**
	 * The framework recreates fragments through this no-arg constructor, in which case
	 * mMainJsonStr stays null and onCreate reads mNewUrl back from the arguments.
	 */
	public PicfilmFragNoTopPic() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pic_filmfragnotoplayout, container, false);
		mAdapterView = (PicamongXListView) view.findViewById(R.id.pic_amongFrag_list);
		mAdapterView.setPullLoadEnable(true);       
		mAdapterView.setXListViewListener(this);
		mAdapter = new StaggeredAdapter_among(getActivity(), mAdapterView);
		mImageFetcher = new ImageFetcher(getActivity(), 240);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mAdapterView.setAdapter(mAdapter); 
		// The adapter is new, so the list loads again from its first page, at mNewUrl itself.
		mRefreshFlag = false;
		// Because mRefreshFlag is false at this point, the page number is ignored and the request
		// goes to mNewUrl unchanged.
		AddItemToContainer(currentPage, 2);//加载第一页
		return view;
	}

	public void setmMainJsonUrl(String mMainJsonUrl) {
		this.mMainJsonStr = mMainJsonUrl;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments come from the first constructor, or are restored by the framework when it
		// recreates the fragment.
		mNewUrl = getArguments().getString("url");

	}
	/**
	 * 请求一页数据，加载完成后添加到列表
	 * @param pageindex 页码
	 * @param type 1为下拉刷新，2为加载更多
	 */
	private void AddItemToContainer(final int pageindex, final int type){
		// Example: after a first response with page_index 1 and page_count 3, onLoadMore raises
		// currentPage to 2 and the request goes to mNewUrl + "documents_2.json". A pull-to-refresh
		// always requests mNewUrl itself.
		String localNewUrl = mNewUrl;
		if(mRefreshFlag){//首次加载之后才按页请求
			if (type == 1){//下拉刷新
				localNewUrl = mNewUrl ;
			}else if (type == 2){//加载更多，如果当前页比总页数还多，显示无数据更多
				// Past the last page the footer shows the no-more-data hint and nothing is
				// requested.
				if(currentPage >= mAllPageNum){
					localNewUrl = mNewUrl + "documents_"+ currentPage +".json";
					mAdapterView.stopLoadMore();
		            mAdapterView.stopRefresh();
		            mAdapterView.mFooterView.mHintView.setText(getString(R.string.pic_no_data_more));
		            return ;
				}else{
					localNewUrl = mNewUrl + "documents_"+ currentPage +".json";
				}
			}		
		}
			
		RemoteDataService remoteDataService = new RemoteDataService();
		// The callback parses the result. A JSONException or NumberFormatException from the parse
		// becomes message 2, so the indicators stop and a short toast appears.
		remoteDataService.loadJSON(localNewUrl ,
				new BaseDataAsynCallback() {
					public void onDataLoad(String result) {
						try {
							initData(result,type);
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
							handler.obtainMessage(2).sendToTarget();
						}
					}

					public void onError(String url) {
						super.onError(url);
						// This undoes the increment made by onRefresh or onLoadMore, so the next
						// attempt asks for the same page again. A page index of 0 leaves
						// currentPage as it is.
						if (pageindex > 0) {
							currentPage = pageindex - 1;
						}
						// Message 3 stops the indicators and shows a long toast through the handler.
						Message msg = handler.obtainMessage(3);
						msg.sendToTarget();
					}
				});

	}
	/**
	 * A null response still produces an empty list, which is passed on so the indicators stop.
	 * Missing or null fields fall back to count 0, empty strings and height 200. Non-numeric
	 * count, height or page_count values throw NumberFormatException to the caller.
	 */
	public void initData(String response,int type) throws JSONException {   
		List<WCMPicInfo> picListLocal = new ArrayList<WCMPicInfo>();
		if (response != null) {
			JSONObject jsonObject = new TRSJSONObject(response);
			//解析json中,页面信息
			JSONObject TRSJSONObjectPage = new TRSJSONObject(jsonObject.getString("page_info"));
			mAllPageNum = Integer.parseInt(TRSJSONObjectPage.getString("page_count"));
			// The server's page index replaces the locally incremented value, so later load-more
			// URLs follow the index the server reports.
			currentPage = TRSJSONObjectPage.getInt("page_index");
			// 解析json中，新闻数据部分
			JSONArray jsonArrayData = new TRSJSONArray(jsonObject.getString("data"));
			for (int i = 0; i < jsonArrayData.length(); i++) {
				JSONObject jsonObj = jsonArrayData.getJSONObject(i);
				WCMPicInfo picInfo =  new WCMPicInfo();
				picInfo.setCount(jsonObj.isNull("count") ? 0 : Integer.parseInt(jsonObj.getString("count")));
				picInfo.setUrl(jsonObj.isNull("url") ? "" : jsonObj.getString("url"));
				picInfo.setTitle(jsonObj.isNull("title") ? "" : jsonObj.getString("title"));
				picInfo.setContent(jsonObj.isNull("content") ? "" : jsonObj.getString("content"));
				picInfo.setCBuider(jsonObj.isNull("CBuider") ? "" : jsonObj.getString("CBuider"));
				picInfo.setPic(jsonObj.isNull("pic") ? "" : jsonObj.getString("pic"));
				picInfo.setHeight(jsonObj.isNull("height") ? 200 : Integer.parseInt(jsonObj.getString("height")));
				picListLocal.add(picInfo);
			}
		}
		putData2WaterPull(picListLocal,type);//获取数据成功

	}
	/**
	 * Message 1 does nothing. Message 2 reports a parse failure with a short toast. Message 3
	 * reports a failed request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
				BoToast.makeToast(getActivity(), R.string.data_parse_wrong,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
				BoToast.makeToast(getActivity(), R.string.get_data_failed,
						Toast.LENGTH_LONG).show();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * 瀑布流，图文列表展示数据
	 * @param picList（当页）数据
	 * @param mType 加载更多（加载）or 下拉刷新（刷新）
	 */
	public void putData2WaterPull(List<WCMPicInfo> picList,final int mType){
		// Skips the update while the activity is finishing. A fragment with no activity still goes
		// on to update the list.
		if(getActivity()!=null&&getActivity().isFinishing()){
			return;
		}
		if(mType == 1){//下拉刷新
			mAdapterView.stopRefresh();
			mAdapterView.stopLoadMore();
			// A refresh replaces the whole list with the returned page instead of adding to it.
			mAdapter.addItemTop(picList);
			mAdapter.notifyDataSetChanged();
		}else if(mType == 2){//加载更多
			// The first load shows the no-more-data hint if the page is empty. It then sets
			// mRefreshFlag, so later requests use paged URLs.
			if(!mRefreshFlag){	//首次加载
				if(picList.size() == 0){
					if(isAdded())
						mAdapterView.mFooterView.mHintView.setText(getString(R.string.pic_no_data_more));
				}
				mAdapter.addItemLast(picList);
				mAdapter.notifyDataSetChanged();
				mRefreshFlag = true;
			}else{
				mAdapterView.stopRefresh();
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(picList);
				mAdapter.notifyDataSetChanged();
			}

		}
	}
	@Override
	public void onRefresh() {
		// The page number is raised here even though a refresh requests mNewUrl. The response's
		// page_index then resets it.
		AddItemToContainer(++currentPage, 1);
	}
	@Override
	public void onLoadMore() {
		//加载更多
		AddItemToContainer(++currentPage, 2);
	}

	/**
	 * 瀑布流适配器,显示图文信息
	 */
	public class StaggeredAdapter_among extends BaseAdapter {
		private Context mContext;
		private ArrayList<WCMPicInfo> mInfos;
		private PicamongXListView mListView;

		public StaggeredAdapter_among(Context context,
				PicamongXListView xListView) {
			mContext = context;
			mInfos = new ArrayList<WCMPicInfo>();
			mListView = xListView;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call copies the full item list into mPicMsg, so a tap hands the viewer every
			// item loaded so far.
			final int touchPosition = position;
			WCMPicInfo duitangInfo = mInfos.get(position);
			mPicMsg = new ArrayList<WCMPicInfo>();
			for (WCMPicInfo obj : mInfos) {
				mPicMsg.add(obj);
			}
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate( R.layout.pic_infos_list, null);
				holder = new ViewHolder();
				holder.timeTj = (ImageView) convertView.findViewById(R.id.news_tj);
				holder.imageView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView.findViewById(R.id.news_title);
				holder.pic_author = (TextView) convertView.findViewById(R.id.pic_author);
				holder.pic_count = (TextView) convertView.findViewById(R.id.pic_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An entry with count 1 hides the marker image and count text. For example, count 5
			// shows the marker and "5P".
			if(duitangInfo.getCount() == 1){
				holder.timeTj.setVisibility(View.GONE);
			}else{
				holder.timeTj.setVisibility(View.VISIBLE);
			}
			holder.imageView.setImageWidth(duitangInfo.getWidth());
			holder.imageView.setImageHeight(duitangInfo.getHeight());
			holder.contentView.setText(duitangInfo.getTitle());
			holder.pic_author.setText(duitangInfo.getCBuider());
			holder.pic_count.setText(duitangInfo.getCount()==1?"":duitangInfo.getCount()+"P");		

			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC).build(duitangInfo.getPic(), holder.imageView).start();
			// Pressing a picture only records its position and down time, then builds a new
			// detector. Returning false lets the event reach the list, whose touch listener feeds
			// that detector.
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mPicPosition = touchPosition;	
						mPicDownTime = event.getDownTime();
						gestureDetector = new GestureDetector(getActivity(), onGestureListener );
						mAdapterView.setOnTouchListener(mGestureTouchLis);		
						break;
					default:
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
		 * Clears the list before copying, so only the given page remains.
		 */
		public void addItemTop(List<WCMPicInfo> datas) {
			mInfos.clear();
			for (int i = 0; i < datas.size(); i++) {
				mInfos.add(datas.get(i));
			}
		}
		class ViewHolder {
			ImageView timeTj;
			ScaleImageView imageView;
			TextView contentView;
			TextView pic_author;
			TextView pic_count;
			ViewPager viewpager;
		}
	}
	/**
	 * 将列表的触摸事件交给手势检测，用于识别单击
	 */
	View.OnTouchListener mGestureTouchLis = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// This listener is installed only on the first press on a picture, after
			// gestureDetector has been created. Returning false leaves scrolling and pull gestures
			// to the list.
			gestureDetector.onTouchEvent(event);		    
			return false;
		}
	};
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@SuppressLint({ "NewApi", "CommitPrefEdits" })
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A tap whose press did not start on a picture is ignored, such as a later tap on a
			// title after an earlier picture press.
			if (e.getDownTime() != mPicDownTime) {
				return false;
			}
			// The viewer receives the tapped position and the copied item list. It is started only
			// while the fragment still has an activity.
			Intent m2PicWatchIntent_circle = new Intent(Utils.Context, CircleViewFlowExample.class); 
			Bundle bundle = new Bundle();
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

/*
 * Shows a paged, pull-to-refresh news list fetched as JSON from the "url" extra, and opens an
 * item's detail page on tap. initData makes the first request. On success it builds the adapter
 * and attaches a DefaultXListViewListener, which receives this activity as its IDataUpdateCallback
 * for later pages and refreshes. Every response goes through parseData, which appends items to
 * mNewsList and updates the page counters. So refresh empties the list first, while loadMore
 * relies on appending.
 */
package com.calbedor.media.app.tv;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSBaseActivity;
import com.calbedor.media.app.tv.adapter.TvNewsListAdapter;
import com.calbedor.media.app.tv.entity.News;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.widget.xlistview.DefaultXListViewListener;
import com.calbedor.widget.xlistview.IDataUpdateCallback;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 电视App节目新闻列表页面
 */
public class TvNewsListActivity extends TRSBaseActivity implements IDataUpdateCallback{

	//log tag
	private final String TAG = this.getClass().getSimpleName();
	
	private XListView mListView;
	private View mLoadingView;
	private TvNewsListAdapter mListAdapter;
	/**
	 * Backing list shared with the adapter; after the adapter exists it is changed in place and
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	private List<News> mNewsList;
	
	//分页信息
	private int mPageCount;
	/**
	 * Zero-based index of the latest parsed page, compared with mPageCount to detect the last
	 * page.
	 */
	private int mPageIndex;
	
	//请求列表的url
	private String mUrl;
	
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.tv_program_news_activity);
		Intent mIntent = getIntent();
		String mTitle = mIntent.getStringExtra("title");
		mUrl = mIntent.getStringExtra("url");
		//标题
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(mTitle);
		//get mLoadingView
		mLoadingView = findViewById(R.id.loading_layout);
		//初始化列表
		mListView = (XListView) this.findViewById(R.id.news_listview);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(new NewsListItemOnClickListener());
		
		ImageView mBackBtn = (ImageView) this.findViewById(R.id.tv_back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				finish();
			}
		});
		//填充数据
		initData(mUrl);
		
	}

	private void initData(String _url) {
		//数据集合
		mNewsList = new ArrayList<News>();
		// The first request only fills the list. An empty result leaves the loading view showing;
		// an error shows a message and a tap on the loading view retries.
		RemoteDataService mRemoteDataService = new RemoteDataService();
		mRemoteDataService.loadJSON(_url, new BaseDataAsynCallback(){

			@Override
			public void onDataLoad(String _result) {
				if(!TextUtils.isEmpty(_result)){
					// Any exception while parsing or building the list is only logged, and the
					// loading view stays in place.
					try {
						//填充数据源
						parseData(_result);
						mLoadingView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						
						mListAdapter = new TvNewsListAdapter(TvNewsListActivity.this, mNewsList);
						mListView.setAdapter(mListAdapter);
						//设置监听器
						DefaultXListViewListener xListener = new DefaultXListViewListener(getApplicationContext(), mUrl, TvNewsListActivity.this);
						mListView.setXListViewListener(xListener);
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "json 解析错误");
					}
				}
			}

			@Override
			public void onError(String _result) {
				BoToast.makeToast(TvNewsListActivity.this, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
				mLoadingView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _v) {
						// The tap listener removes itself first, so further taps start no extra
						// requests while this one runs.
						mLoadingView.setOnClickListener(null);
						initData(mUrl);
					}
				});
			}
		});
	}
	
	/**
	 * 解析列表数据
	 * @param _result
	 * @throws JSONException
	 */
	private void parseData(String _result) throws JSONException {
		TRSJSONObject obj = new TRSJSONObject(_result);

		TRSJSONObject _pageInfoObj = (TRSJSONObject)obj.getJSONObject("page_info");
		mPageCount = _pageInfoObj.getInt("page_count");
		mPageIndex = _pageInfoObj.getInt("page_index");
		//设置已加载所有数据
		if(mPageCount == mPageIndex+1){
			mListView.setFooterText(this.getResources().getString(R.string.no_more_data));
		}
		
		JSONArray _array = obj.getJSONArray("datas");
		// Items are appended, never replaced; the caller decides whether the list was cleared
		// first.
		for(int i=0; i<_array.length(); i++){
			TRSJSONObject _sobj = (TRSJSONObject)_array.getJSONObject(i);
			String mTitle = _sobj.getString("title");
			String mImgUrl = _sobj.getString("pic");
			String mDate = _sobj.getString("date");
			String mItemUrl = _sobj.getString("url");
			mNewsList.add(new News(mTitle, mDate, mImgUrl, mItemUrl));
		}
	}


	/*新闻列表项点击监听器*/
	class NewsListItemOnClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> _parent, View _view,
				int _position, long _id) {
			// List positions run one ahead of mNewsList, so position 1 opens the first item.
			News mNews = mNewsList.get(_position-1);
			Intent mIntent = new Intent(TvNewsListActivity.this, TvPlaysDetailActivity.class);
			//将新闻的详情页url传给详情页
			mIntent.putExtra("url", mNews.getUrl());
			TvNewsListActivity.this.startActivity(mIntent);
		}
	}

	/* IDataUpdateCallback回调接口实现 */
	/**
	 * 加载完成后调用
	 */
	@Override
	public void loadMore(String _result) {
		if(_result != null){
			//填充数据
			try {
				// New items are appended to the current list. stopLoadMore runs on both success
				// and parse failure, so the footer always leaves its loading state.
				parseData(_result);
				mListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "加载更多Json解析出错");
				mListView.stopLoadMore();
			}
		}else{
			//没有更多数据
			mListView.stopLoadMore();
			mListView.setFooterText(this.getResources().getString(R.string.no_more_data));
		}
	}

	@Override
	public void loadFailed() {
		// Both failure callbacks show the same network toast and only stop their own spinner; the
		// list is left unchanged.
		BoToast.makeToast(this, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
		mListView.stopLoadMore();
	}

	@Override
	public void refresh(String _result) {
		if(_result != null){
			// Snapshot taken before clearing, because parseData appends and may fail partway
			// through.
			List<News> oldNews = new ArrayList<News>(mNewsList);
			mNewsList.clear();
			//填充数据
			try {
				parseData(_result);
				mListAdapter.notifyDataSetChanged();
				mListView.setRefreshTime(Tool.getCurrentTime());
				mListView.stopRefresh();
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "刷新Json解析出错");
				// Clearing again drops any items a failed parse already appended before the
				// snapshot is restored.
				mNewsList.clear();
				mNewsList.addAll(oldNews);
				mListAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}
		}else{
			// A null refresh result keeps the current items and only stamps the refresh time.
			mListView.setRefreshTime(Tool.getCurrentTime());
			mListView.stopRefresh();
		}
	}

	@Override
	public void refreshFailed() {
		BoToast.makeToast(this, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
		mListView.stopRefresh();
	}

	@Override
	public int getPageCount() {
		// Latest page_count set by parseData; it stays 0 until the first response is parsed.
		return mPageCount;
	}
}

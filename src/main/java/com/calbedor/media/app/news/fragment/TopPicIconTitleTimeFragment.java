/*
 * Shows a news list under a swipeable header of top pictures, loaded from the JSON URL passed in
 * the fragment arguments. onCreateView inflates the list and header and calls getData. When that
 * load succeeds, the code parses the pictures and list items into two document lists, builds the
 * header pager and its dots, and attaches the adapters and click handlers. The fragment is
 * registered as the IDataUpdateCallback for pull-to-refresh and load-more: refresh replaces both
 * lists, while loadMore appends list items only. Both paths use the adapters created in
 * onDataLoad, so that load must have succeeded first.
 */
package com.calbedor.media.app.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.news.ReaderDetailActivity;
import com.calbedor.media.app.news.ReaderDetailWebActivity;
import com.calbedor.media.app.news.adapter.TopPicIconTitleTimeListAdapter;
import com.calbedor.media.app.news.adapter.TopPicPagerAdapter;
import com.calbedor.media.app.news.entity.Document;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.widget.xlistview.DefaultXListViewListener;
import com.calbedor.widget.xlistview.IDataUpdateCallback;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.view.AutoRefreshFragment;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TopPicIconTitleTimeFragment extends AutoRefreshFragment implements ViewPager.OnPageChangeListener, IDataUpdateCallback{

	
	/**声明变量*/
	private TopPicIconTitleTimeListAdapter mAdapter;
	private TopPicPagerAdapter mPicPagerAdapter;
	private View mTopPicView;
	private View mLoadingLayout;
	/**
	 * mDocuments feeds the list rows, while mTopPicDocuments, mImageViews and mDotViews run in
	 * parallel, so index i of each belongs to the same header picture.
	 */
	private List<Document> mDocuments;
	private List<ImageView> mDotViews;
	private List<View> mImageViews;
	private List<Document> mTopPicDocuments;
	private ViewGroup mDotsLayout;
	private String mUrl;
	/**
	 * Zero-based index of the last parsed page; together with mPageCount it detects the final
	 * page.
	 */
	private int mPageIndex;
	private int mPageCount;
	private final String TAG = getClass().getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reader_content_list_fragment, null);
		mListView = (XListView)view.findViewById(R.id.reader_listview);
		mLoadingLayout = view.findViewById(R.id.reader_loading_layout);
		mTopPicView = inflater.inflate(R.layout.top_pic_layout,null);
		// The header is added here, before the adapter is set in onDataLoad, since older ListView
		// versions reject addHeaderView after setAdapter.
		mListView.addHeaderView(mTopPicView);
		//加载数据所需属性以及listview下拉刷新与加载更多属性
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// The load runs asynchronously, so mAdapter and mPicPagerAdapter stay null until
		// onDataLoad has parsed the first result.
		getData();
		
		return view;
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		//创建列表集合
		mDocuments = new ArrayList<Document>();
		// The lists are recreated on each call, so a recreated view starts with empty data.
		mTopPicDocuments = new ArrayList<Document>();
		mImageViews = new ArrayList<View>();
		
		//获取传入的URL参数
		mUrl = getArguments().getString("json_url");
		// The URL is read from the arguments under json_url; a fragment created without arguments
		// gets null from getArguments() and throws here.
		RemoteDataService remoteDataService = new RemoteDataService();
		remoteDataService.loadLocalJSON(mUrl, new AutoRefreshDataAsynCallback() {
			
			@Override
			public void onError(String result) {
				//加载不到数据时显示Toast提示
				if (getActivity() != null) {
					BoToast.makeToast(getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onDataLoad(String result) {
				// The callback can arrive after the fragment has left its activity, and the toasts
				// and resources used below need a live activity.
				if (getActivity() != null) {
					try {
						//获取到数据后隐藏正在加载提示
						mLoadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						//解析数据
						parseDocuments(result);
						//初始化顶部图片部分
						initTopImages();
						initTopPicLayout();
						//为结果list赋我们封装好的adapter
						mAdapter = new TopPicIconTitleTimeListAdapter(getActivity(), mDocuments);
						mListView.setAdapter(mAdapter);
						//设置下拉刷新与加载更多的事件监听
						mListView.setXListViewListener(new DefaultXListViewListener(getActivity(),mUrl,TopPicIconTitleTimeFragment.this));
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// The first two list positions are header rows, one of them the
								// top-picture view, so position 2 maps to mDocuments index 0;
								// footer rows fall outside the range and are ignored.
								int index = position - 2;
								if (index < 0 || index >= mDocuments.size()) {
									return;
								}
								Intent intent = new Intent(getActivity(),ReaderDetailWebActivity.class);
								// List rows always open the web detail view, unlike header taps,
								// which depend on the language.
								intent.putExtra("url",((Document)mDocuments.get(index)).getUrl());
								startActivity(intent);
							}
						});
					} catch (JSONException e) {
						// By this point the loading view is already hidden, so a parse error
						// leaves the list shown without an adapter and only a toast is displayed.
						Log.e(TAG, e.getMessage());
						BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * 解析Json数据
	 * @param result JSON字符串
	 * @throws JSONException
	 */
	private void parseDocuments(String result) throws JSONException {
		//将json数据解析后存入集合中
		TRSJSONObject jsonObject = new TRSJSONObject(result);
		TRSJSONObject page_info = (TRSJSONObject) jsonObject.getJSONObject("page_info");
		mPageCount = page_info.getInt("page_count");
		mPageIndex = page_info.getInt("page_index");
		// page_index counts from zero: with page_count 5, page_index 4 is the last page and the
		// footer shows the no-more-data text.
		if(mPageCount == mPageIndex+1){ //总页数等于当前页数说明该页时最后一页
			mListView.setFooterText(getResources().getString(R.string.no_more_data));
		}
		
		//顶部图片部分json
		JSONArray topJSONArray = jsonObject.getJSONArray("topic_datas");
		// Header entries read the pic key and carry no abstract.
		for(int i=0;i<topJSONArray.length();i++){
			TRSJSONObject topJSONObject = (TRSJSONObject) topJSONArray.getJSONObject(i);
			String title = topJSONObject.getString("title");
			String pv = topJSONObject.getString("pv");
			String date = topJSONObject.getString("date");
			String pic = topJSONObject.getString("pic");
			String url = topJSONObject.getString("url");
			String _abstract = null;
			Document document = new Document(title, pv, date, pic, url, _abstract);
			mTopPicDocuments.add(document);
		}
		
		//中间列表部分json
		JSONArray jsonArray = jsonObject.getJSONArray("datas");
		for(int i=0;i<jsonArray.length();i++){
			TRSJSONObject jsonObject2 = (TRSJSONObject) jsonArray.getJSONObject(i);
			String title = jsonObject2.getString("title");
			String pv = jsonObject2.getString("pv");
			String date = jsonObject2.getString("date");
			// List rows take their image from the spic key, not from pic.
			String pic = jsonObject2.getString("spic");
			String url = jsonObject2.getString("url");
			String _abstract = jsonObject2.getString("abstract");
			Document document = new Document(title, pv, date, pic, url, _abstract);
			mDocuments.add(document);
		}
	}

	/**
	 * 初始化顶部图片部分内容
	 */
	private void initTopImages() {
		// mImageViews is cleared again because refresh also calls this method; mDotViews is
		// replaced with a new list instead.
		mImageViews.clear();
		mDotViews = new ArrayList<ImageView>();
		//图片加载所需配置
		DisplayImageOptions options = XizangVoiceApplication.bigPicDisplayOptions;
		//加载
		ImageLoader loader = ImageLoader.getInstance();
		//初始化imageview,并添加到变量list中
		for (int i = 0; i < mTopPicDocuments.size(); i++) {
			Document document = mTopPicDocuments.get(i);
			ImageView imageView = new ImageView(getActivity());
			mImageViews.add(imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// The image loads asynchronously into the view, so the pager can show the views before
			// their pictures arrive.
			loader.displayImage(document.getSpic(), imageView, options,new SimpleImageLoadingListener());
			
			ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(imageParams);
			
			ImageView dotImage = new ImageView(getActivity());
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Layout-param margins are in pixels, giving a fixed 4 px gap between dots whatever
			// the screen density.
			dotParams.leftMargin = 2;
			dotParams.rightMargin = 2;
			dotImage.setLayoutParams(dotParams);

			// Every dot starts dark, and drawPoint lights the one for the current page.
			dotImage.setImageResource(R.drawable.common_small__top_dot_dark);
			
			mDotViews.add(dotImage);
		}
	}
	
	/**
	 * 顶部图片ViewPager的初始化
	 */
	private void initTopPicLayout() {
		ViewPager viewPager = (ViewPager) mTopPicView.findViewById(R.id.top_pic_vp);
		// 0.5625 is 9/16, a 16:9 banner; a 1080 px wide screen gives 607 px, since the cast
		// truncates 607.5.
		int height = (int)(MainActivity.screenWidth*0.5625);
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
		mPicPagerAdapter = new TopPicPagerAdapter(mImageViews);
		viewPager.setAdapter(mPicPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// A tap opens the current picture's URL, using the native reader for the Tibetan language
		// setting and the web reader otherwise.
		viewPager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currentItem = viewPager.getCurrentItem();
				Document document = mTopPicDocuments.get(currentItem);
				boolean tibet = XizangVoiceApplication.getInstance().getCachedLangType() == XizangVoiceApplication.LangType.Tibet;
				Class<?> clazz = tibet ? ReaderDetailActivity.class : ReaderDetailWebActivity.class;
				Intent intent = new Intent(getActivity(),clazz);
				intent.putExtra("url", document.getUrl());
				startActivity(intent);
			}
		});
		
		// The dot container lives inside the header view, so it is looked up from mTopPicView.
		mDotsLayout = (ViewGroup) mTopPicView.findViewById(R.id.dot_layout);
		initDotsLayout();
	}

	private void initDotsLayout() {
		// Clearing first matters because refresh calls this again; without it the old dots would
		// stay next to the new ones.
		mDotsLayout.removeAllViews();
		// With a single picture no dots are shown, and the title is still set.
		if(mImageViews.size()>1){
			for (int i = 0; i < mImageViews.size(); i++) {
				mDotsLayout.addView(mDotViews.get(i));
			}
			drawPoint(0);
		}
		//没有顶部图片时不显示标题
		if(!mTopPicDocuments.isEmpty()){
			drawTitle(0);
		}
	}
	
	private void drawPoint(int index) {
		for (int i = 0; i < mDotViews.size(); i++) {
			ImageView dotView = mDotViews.get(i);
			dotView.setImageResource(R.drawable.common_small__top_dot_dark);
		}
		// index must be below mDotViews.size(); the pager positions match it because both lists
		// are built in the same loop.
		mDotViews.get(index).setImageResource(R.drawable.common_small__top_dot_light);
	}
	
	private void drawTitle(int index){
		TextView title = (TextView) mTopPicView.findViewById(R.id.top_title);
		// The title is trimmed so that surrounding whitespace from the feed is not displayed.
		String titleStr = mTopPicDocuments.get(index).getTitle().trim();
		title.setText(titleStr);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dots and the header title in step with the page the user swiped to.
		drawPoint(position);
		drawTitle(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	//刷新加载回调方法
	@Override
	public void refresh(String result) {
		// A null result is treated as nothing new to show: the refresh time is updated and the
		// spinner stops.
		if (result != null) {
			//如果存在可以刷新的内容，结果Json解析并刷新相关数据
			mDocuments.clear();
			mTopPicDocuments.clear();
			mImageViews.clear();
			try {
				//解析数据
				parseDocuments(result);
				//初始化顶部图片部分
				initTopImages();
				// The pager and its adapter are reused; only the dots and title are rebuilt, then
				// both adapters are notified.
				initDotsLayout();
				//更新ViewPager Adapter,原理差不多与List Adapter相同
				mPicPagerAdapter.notifyDataSetChanged();
				//List Adapter更新
				mAdapter.notifyDataSetChanged();
				//设置更新时间
				mListView.setRefreshTime(Tool.getCurrentTime());
				//停止刷新
				mListView.stopRefresh();
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "刷新Json解析出错");
				// A parse error may leave partly filled lists, and the adapters are still notified
				// so the views match whatever was parsed.
				mPicPagerAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}
		} else {
			mListView.setRefreshTime(Tool.getCurrentTime());
			mListView.stopRefresh();
		}
	}

	//刷新失败回调方法
	@Override
	public void refreshFailed() {
		// The activity check also guards stopRefresh, so a refresh failing after detach leaves the
		// list untouched.
		if (getActivity() != null) {
			BoToast.makeToast(getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
			mListView.stopRefresh();
		}
	}

	//加载更多失败方法
	@Override
	public void loadFailed() {
		if (getActivity() != null) {
			BoToast.makeToast(getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
			mListView.stopLoadMore();
		}
	}

	//加载更多回调
	@Override
	public void loadMore(String result) {
		// A null result ends paging: the spinner stops and the footer says there is no more data.
		if (result != null) {
			try {
				//解析加载更多返回数据
				parseListData(result);
				mAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "加载更多Json解析出错");
				mAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			}
		} else {
			mListView.stopLoadMore();
			mListView.setFooterText(getResources().getString(R.string.no_more_data));
		}
	}

	/**
	 * 解析中间列表部分
	 * @param result 返回的数据
	 * @throws JSONException
	 */
	private void parseListData(String result) throws JSONException {
		//将json数据解析后存入集合中
		TRSJSONObject jsonObject = new TRSJSONObject(result);
		
		// page_info is re-read on every page, so mPageIndex and mPageCount track the most recent
		// page loaded.
		TRSJSONObject page_info = (TRSJSONObject) jsonObject.getJSONObject("page_info");
		mPageCount = page_info.getInt("page_count");
		mPageIndex = page_info.getInt("page_index");
		if(mPageCount == mPageIndex+1){ //总页数等于当前页数说明该页时最后一页
			mListView.setFooterText(getResources().getString(R.string.no_more_data));
		}
		
		JSONArray jsonArray = jsonObject.getJSONArray("datas");
		for(int i=0;i<jsonArray.length();i++){
			TRSJSONObject jsonObject2 = (TRSJSONObject) jsonArray.getJSONObject(i);
			String title = jsonObject2.getString("title");
			String pv = jsonObject2.getString("pv");
			String date = jsonObject2.getString("date");
			String pic = jsonObject2.getString("spic");
			String url = jsonObject2.getString("url");
			String _abstract = jsonObject2.getString("abstract");
			Document document = new Document(title, pv, date, pic, url, _abstract);
			mDocuments.add(document);
		}
	}

	//当前总页数
	@Override
	public int getPageCount() {
		// Returns the count from the latest parse, or 0 before any data has arrived.
		return mPageCount;
	}
}

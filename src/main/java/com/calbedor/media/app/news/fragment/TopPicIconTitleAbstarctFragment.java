/*
 * Shows a news list whose header is a swipeable strip of top pictures with indicator dots and a
 * title, filled from a JSON feed whose address comes from the fragment's "json_url" argument.
 * onCreateView adds the header and calls getData, whose load callback parses the feed into two
 * document lists, builds one ImageView and one dot per top picture, and wires the pager, the list
 * adapter and item clicks. Pull-to-refresh and load-more results then arrive through the
 * IDataUpdateCallback methods: refresh clears and rebuilds everything, while loadMore only appends
 * list documents. The page_info values parsed each time decide the "no more data" footer and are
 * returned by getPageCount.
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
import com.calbedor.media.app.news.adapter.TopPicIconTitleAbstractListAdapter;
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

/**
 * Serves as its own pager listener, so page changes redraw the dots and title, and as the data
 * callback handed to DefaultXListViewListener.
 */
public class TopPicIconTitleAbstarctFragment extends AutoRefreshFragment
		implements ViewPager.OnPageChangeListener, IDataUpdateCallback  {

	private final String TAG = this.getClass().getSimpleName();
	
	
	private View mLoadingLayout;
	
	private TopPicIconTitleAbstractListAdapter mAdapter;
	
	// 为了列表中加载更多准备的变量
	private List<Document> mDocuments;
	/**
	 * Pager pages, one ImageView per entry of mTopPicDocuments and in the same order, so a pager
	 * index is also an index into that list.
	 */
	private List<View> mImageViews;
	/**
	 * Indicator dots kept parallel to mImageViews; a new list is made on each call of
	 * initTopImages.
	 */
	private List<ImageView> mDotViews;

	private int mPageCount;
	/**
	 * Zero-based, as the last-page check compares page_count with page_index + 1.
	 */
	private int mPageIndex;

	// 头视图
	private View mTopPicView;
	private ViewGroup mDotsLayout;
	private List<Document> mTopPicDocuments;
	private TopPicPagerAdapter mPicPagerAdapter;

	private String mUrl;

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
			Bundle _savedInstanceState) {
		View view = _inflater.inflate(R.layout.reader_content_list_fragment, null);

		//找出List布局
		mListView = (XListView) view.findViewById(R.id.reader_listview);
		mLoadingLayout = view.findViewById(R.id.reader_loading_layout);
		//为 List添加头View
		mTopPicView = _inflater.inflate(R.layout.top_pic_layout, null);
		// The picture header is added here, before onDataLoad sets the list adapter.
		mListView.addHeaderView(mTopPicView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		
		getData();
		return view;
	}

	private void getData() {
		//创建 承装如ImageView，承装Document内容的 ArrayList准备之后的  FragmentAdapter使用
		mDocuments = new ArrayList<Document>();
		mTopPicDocuments = new ArrayList<Document>();
		mImageViews = new ArrayList<View>();
		
		// Requires the fragment to be created with an arguments Bundle holding "json_url".
		mUrl = getArguments().getString("json_url");
		/* 加载Json */
		RemoteDataService dataService = new RemoteDataService();
		dataService.loadLocalJSON(this.mUrl,
				new AutoRefreshDataAsynCallback() {
					@Override
					public void onError(String _result) {
						// The callback can run after the fragment has left its activity, so
						// nothing is shown without one.
						if (getActivity() != null) {
							BoToast
									.makeToast(getActivity(),
											R.string.internet_unavailable,
											Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onDataLoad(String _result) {
						if (getActivity() != null) {
							try {
								mLoadingLayout.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								// Order matters: parsing fills mTopPicDocuments, which
								// initTopImages turns into views, which initTopPicLayout then
								// hands to the pager.
								parseDocuments(_result);

								initTopImages();
								initTopPicLayout();

								mAdapter = new TopPicIconTitleAbstractListAdapter(
										getActivity(), mDocuments);
								
								mListView.setAdapter(mAdapter);
								// 为列表加载监听
								mListView.setXListViewListener(new DefaultXListViewListener(
										getActivity(), mUrl,TopPicIconTitleAbstarctFragment.this));
								mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent i = new Intent(getActivity(),
												ReaderDetailWebActivity.class);
										// The offset of two treats the first two list positions as
										// non-document rows, one of them the top picture header;
										// anything before or past the documents is ignored.
										if (position < 2 || position - 2 >= mDocuments.size()) {
											return;
										}
										String url = mDocuments
												.get(position - 2).getUrl();
										i.putExtra("url", url);
										startActivity(i);
									}
								});
							} catch (JSONException e) {
								Log.e(TAG, e.getMessage());
								BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	private void parseDocuments(String _result) throws JSONException {
		// Appends to the document lists without clearing them, so refresh clears them first.
		TRSJSONObject result = new TRSJSONObject(_result);
		// 包含pagecount，pageindex元素的JsonObject
		TRSJSONObject pageInfoObject = (TRSJSONObject) result
				.getJSONObject("page_info");

		mPageCount = pageInfoObject.getInt("page_count");
		mPageIndex = pageInfoObject.getInt("page_index");
		// With page_count 3 and page_index 2 the loaded page is the last, so the footer shows "no
		// more data".
		if(mPageCount == mPageIndex +1){
			mListView.setFooterText(getResources().getString(R.string.no_more_data));
		}
		// ---topic_datas
		JSONArray topPicArr = result.getJSONArray("topic_datas");
		for (int i = 0; i < topPicArr.length(); i++) {
			TRSJSONObject obj = (TRSJSONObject) topPicArr.getJSONObject(i);
			String title = obj.getString("title");
			String pv = obj.getString("pv");
			String date = obj.getString("date");
			String pic = obj.getString("pic");
			String url = obj.getString("url");
			// Top picture items carry no abstract, so null is stored.
			String abst = null;

			Document doc = new Document(title, pv, date, pic, url, abst);
			mTopPicDocuments.add(doc);

		}

		// ---datas
		JSONArray documentArr = result.getJSONArray("datas");
		for (int i = 0; i < documentArr.length(); i++) {
			TRSJSONObject obj = (TRSJSONObject) documentArr.getJSONObject(i);
			String title = obj.getString("title");
			String pv = obj.getString("pv");
			String date = obj.getString("date");
			// List items take their picture from "spic", while top items use "pic".
			String pic = obj.getString("spic");
			String url = obj.getString("url");
			String abst = obj.getString("abstract");

			Document doc = new Document(title, pv, date, pic, url, abst);
			mDocuments.add(doc);

		}
	}

	private void initTopImages() {
		// Also runs from refresh, so old pages are dropped before rebuilding.
		mImageViews.clear();
		mDotViews = new ArrayList<ImageView>();
		DisplayImageOptions options = XizangVoiceApplication.bigPicDisplayOptions;
		ImageLoader imageLoader = ImageLoader.getInstance();

		for (int i = 0; i < mTopPicDocuments.size(); i++) {
			Document doc = mTopPicDocuments.get(i);
			ImageView imageView = new ImageView(getActivity());
			mImageViews.add(imageView);
			// 设置 ImageView的ScaleType
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 开始载入图片
			imageLoader.displayImage(doc.getSpic(), imageView, options,
					new SimpleImageLoadingListener());
			// 设置 ViewPager子View的宽高
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			/***************** 构建dot *******************/
			ImageView dot = new ImageView(getActivity());
			// 设置dot的LayoutParams
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置间隔
			lp.leftMargin = 2;
			// Margins are in pixels, giving four pixels between neighbouring dots.
			lp.rightMargin = 2;
			// 应用lp
			dot.setLayoutParams(lp);
			// 初始默认为深灰色
			dot.setImageResource(R.drawable.common_small__top_dot_dark);
			// 加入列表管理
			mDotViews.add(dot);

		}

	}

	private void initTopPicLayout() {
		// 找到ViewPager
		final ViewPager viewPager = (ViewPager) mTopPicView
				.findViewById(R.id.top_pic_vp);
		// 设置 ViewPager的宽高 宽 = MainActivty的宽； 高= 宽 * 9 / 16，符合16:9
		int viewPagerHeight = (int) (MainActivity.screenWidth * 0.5625);
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, viewPagerHeight));
		// 构建 Pageadapter设置给viewPager
		mPicPagerAdapter = new TopPicPagerAdapter(mImageViews);
		viewPager.setAdapter(mPicPagerAdapter);
		// 监听ViewPager的页面变化
		viewPager.setOnPageChangeListener(this);
		// 监听ViewPager的点击事件
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {

				int currentIndex = viewPager.getCurrentItem();
				// The pager's current item indexes mTopPicDocuments directly because the pages
				// were built from it in order.
				Document doc = mTopPicDocuments.get(currentIndex);
				
				//判断要去的页面 根据当前是否是藏语
				boolean isCurrentTibetan = (XizangVoiceApplication.getInstance().getCachedLangType() == XizangVoiceApplication.LangType.Tibet);
				// Tibetan language opens the native reader, any other language the web reader,
				// both given the same url.
				Class<?> cls = isCurrentTibetan ? ReaderDetailActivity.class
						: ReaderDetailWebActivity.class;
				
				Intent intent = new Intent(getActivity(),cls);
				String url = doc.getUrl();
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		// 找到 承装 dot的 linear_layout
		mDotsLayout = (ViewGroup) mTopPicView.findViewById(R.id.dot_layout);
		initDotsLayout();
	}

	private void initDotsLayout() {
		mDotsLayout.removeAllViews();
		// With a single picture no dots are shown, though the title is still set.
		if(mImageViews.size() > 1){
			for (int i = 0; i < mImageViews.size(); i++) {
				mDotsLayout.addView(mDotViews.get(i));
			}
			drawPoint(0);
		}
		if (!mTopPicDocuments.isEmpty()) {
			drawTitle(0);
		}
	}

	/**
	 * Darkens every dot, then lights the one at _index, which must be below mDotViews.size().
	 */
	private void drawPoint(int _index) {
		for (int i = 0; i < mDotViews.size(); i++) {
			mDotViews.get(i).setImageResource(
					R.drawable.common_small__top_dot_dark);
		}
		mDotViews.get(_index).setImageResource(
				R.drawable.common_small__top_dot_light);
	}

	private void drawTitle(int _index) {
		TextView topTitle = (TextView) mTopPicView.findViewById(R.id.top_title);
		// Looks up the header's title view each time and shows the trimmed title of the top
		// document at _index.
		topTitle.setText(mTopPicDocuments.get(_index).getTitle().trim());
	}

	// /////////////////////- 以下部分为 HeardView Listener
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// 绘制小红点
		drawPoint(position);
		drawTitle(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * A null result only resets the refresh header; otherwise both lists are emptied and rebuilt
	 * from the new feed, replacing the top pictures and the first page of documents.
	 */
	@Override
	public void refresh(String _result) {

		if (_result != null) {
			mDocuments.clear();
			mTopPicDocuments.clear();
			mImageViews.clear();
			try {

				parseDocuments(_result);
				initTopImages();
				initDotsLayout();

				// The adapters are notified after the lists are refilled so the pager and list
				// redraw from the new contents.
				mPicPagerAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetChanged();

				mListView.setRefreshTime(Tool.getCurrentTime());
				initDotsLayout();
				mListView.stopRefresh();

			} catch (JSONException e) {
				// The lists were already cleared, so the adapters are notified with whatever was
				// parsed before the failure.
				e.printStackTrace();
				Log.e(TAG, "刷新Json解析出错");
				mPicPagerAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}

		} else {
			/* 刷新完成后，使Header和Footer回到初始状态 */
			mListView.setRefreshTime(Tool.getCurrentTime());
			mListView.stopRefresh();
		}
	}

	/**
	 * Runs only while attached to an activity; shows the network toast and returns the refresh
	 * header to its idle state.
	 */
	@Override
	public void refreshFailed() {
		//刷新失败的提示Toast
		if(getActivity() != null){
			BoToast.makeToast(getActivity(),
					R.string.internet_unavailable, Toast.LENGTH_LONG).show();
			mListView.stopRefresh();
		}
	}

	/**
	 * Same as refreshFailed but resets the load-more footer instead.
	 */
	@Override
	public void loadFailed() {
		//加载失败的提示Toast
		if(getActivity() != null){
			BoToast.makeToast(getActivity(),
					R.string.internet_unavailable, Toast.LENGTH_LONG).show();
			mListView.stopLoadMore();
		}
	}

	@Override
	public void loadMore(String _result) {
		// A null result is treated as the end of the feed: loading stops and the footer reports no
		// more data.
		if (_result != null) {
			try {

				parseListData(_result);
				// 通知Adapter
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
	 * Like parseDocuments but reads only page_info and "datas", appending to mDocuments and
	 * leaving the top pictures untouched.
	 */
	private void parseListData(String _result) throws JSONException {
		TRSJSONObject jsonObj = new TRSJSONObject(_result);
		// 包含pagecount，pageindex元素的JsonObject
		TRSJSONObject pageInfoObject = (TRSJSONObject) jsonObj
				.getJSONObject("page_info");

		mPageCount = pageInfoObject.getInt("page_count");
		mPageIndex = pageInfoObject.getInt("page_index");
		if(mPageCount == mPageIndex +1){
			mListView.setFooterText(getResources().getString(R.string.no_more_data));
		}

		// ---datas
		JSONArray documentArr = jsonObj.getJSONArray("datas");
		for (int i = 0; i < documentArr.length(); i++) {
			TRSJSONObject obj = (TRSJSONObject) documentArr.getJSONObject(i);
			String title = obj.getString("title");
			String pv = obj.getString("pv");
			String date = obj.getString("date");
			String pic = obj.getString("spic");
			String url = obj.getString("url");
			String abst = obj.getString("abstract");

			Document doc = new Document(title, pv, date, pic, url, abst);
			mDocuments.add(doc);

		}
	}
	
	/**
	 * Returns the page_count from the most recent parse, or zero before any data has loaded.
	 */
	@Override
	public int getPageCount() {
		return mPageCount;
	}
}

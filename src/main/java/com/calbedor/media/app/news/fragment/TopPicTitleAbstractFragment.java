/*
 * A news list fragment with a swipeable strip of top pictures above the list. onCreate records the
 * screen width, and onCreateView builds the list with the picture strip as its header, then calls
 * getData to load JSON from the "json_url" argument. On success the JSON is parsed into
 * mTopPicDocuments (strip) and mDocuments (list), image and dot views are built, and the pager,
 * list adapter and pull listener are attached. Later pull-to-refresh and load-more results come
 * back through the IDataUpdateCallback methods, which refill or append to the same list objects
 * that were handed to the adapters and then notify them.
 */
package com.calbedor.media.app.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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
import com.calbedor.media.app.news.ReaderDetailActivity;
import com.calbedor.media.app.news.ReaderDetailWebActivity;
import com.calbedor.media.app.news.adapter.TopPicPagerAdapter;
import com.calbedor.media.app.news.adapter.TopPicTitleAbstractListAdapter;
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
import com.calbedor.xizang.voice.view.ChildViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @desc :带头图的列表新闻
 */
public class TopPicTitleAbstractFragment extends AutoRefreshFragment implements ViewPager.OnPageChangeListener, IDataUpdateCallback {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Taken from the "page_info" object of each response; getPageCount hands it to the pull
	 * listener.
	 */
	private int mPageCount;
	private int mPageIndex;
	private View mLoadingLayout;
	private List<Document> mDocuments;
	private List<Document> mTopPicDocuments;
	private View mTopPicView;
	private TopPicPagerAdapter mPagerAdapter;
	private ViewGroup mDotsLayout;
	/**
	 * One dot per top picture, kept parallel to mImages so that a pager position also indexes its
	 * dot.
	 */
	private List<ImageView> dots;
	private int screenWidth;
	private TopPicTitleAbstractListAdapter mListAdapter;
	private List<View> mImages;
	private String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Read once here and used only to size the picture pager's height.
		screenWidth = dm.widthPixels;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reader_content_list_fragment, null);
		mListView = (XListView) view.findViewById(R.id.reader_listview);
		// 初始数据显示加载中提示
		mLoadingLayout = view.findViewById(R.id.reader_loading_layout);

		// Added as a list header, so list positions are shifted relative to mDocuments indexes.
		mTopPicView = inflater.inflate(R.layout.top_pic_layout, null);
		mListView.addHeaderView(mTopPicView);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);

		// Each call builds fresh lists and starts a new load, so state does not carry over between
		// view creations.
		getData();
		return view;
	}

	private void getData() {
		mDocuments = new ArrayList<Document>();
		mTopPicDocuments = new ArrayList<Document>();
		mImages = new ArrayList<View>();

		mUrl = getArguments().getString("json_url");
		RemoteDataService remoteDataService = new RemoteDataService();
		remoteDataService.loadLocalJSON(mUrl, new AutoRefreshDataAsynCallback() {

			@Override
			public void onError(String _result) {
				// The load finishes asynchronously and the fragment may have been detached by
				// then, so nothing touches the activity without this check.
				if (TopPicTitleAbstractFragment.this.getActivity() != null) {
					BoToast.makeToast(getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onDataLoad(String _result) {
				if (TopPicTitleAbstractFragment.this.getActivity() != null) {
					try {
						mLoadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);

						parseDocuments(_result);

						// initTopImages must run first, because initTopPicLayout hands mImages to
						// the pager adapter and lays out the dots built there.
						initTopImages();
						initTopPicLayout();

						mListAdapter = new TopPicTitleAbstractListAdapter(getActivity(), mDocuments);
						mListView.setAdapter(mListAdapter);
						// Passing the same URL and this fragment as the callback routes later page
						// loads and refreshes to loadMore and refresh below.
						mListView.setXListViewListener(new DefaultXListViewListener(getActivity(), mUrl, TopPicTitleAbstractFragment.this));
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Class<ReaderDetailWebActivity> clazz = ReaderDetailWebActivity.class;
								Intent intent = new Intent(TopPicTitleAbstractFragment.this.getActivity(), clazz);
								// Positions 0 and 1 are treated as header rows, so position 2 maps
								// to mDocuments.get(0); for example position 5 opens document 3.
								// Clicks on header rows or past the end are ignored.
								if (position < 2 || position - 2 >= mDocuments.size()) {
									return;
								}
								intent.putExtra("url", mDocuments.get(position - 2).getUrl());
								startActivity(intent);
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

	/**
	 * 解析服务端数据为Document对象集合
	 *
	 * @throws JSONException
	 */
	private void parseDocuments(String _result) throws JSONException {
		TRSJSONObject jsonObject = new TRSJSONObject(_result);

		// 解析分页数据
		TRSJSONObject pageObject = (TRSJSONObject) jsonObject.getJSONObject("page_info");
		mPageCount = pageObject.getInt("page_count");
		mPageIndex = pageObject.getInt("page_index");
		// page_index is zero-based: with page_count 3 and page_index 2 this is the last page, so
		// the footer says there is no more data.
		if (mPageCount == mPageIndex + 1) {
			mListView.setFooterText(this.getResources().getString(R.string.no_more_data));
		}

		// Top-picture entries carry a picture but no abstract, while list entries carry an
		// abstract but no picture; a missing key aborts the whole parse with a JSONException.
		JSONArray topPicArray = jsonObject.getJSONArray("topic_datas");
		for (int i = 0; i < topPicArray.length(); i++) {
			TRSJSONObject object = (TRSJSONObject) topPicArray.getJSONObject(i);
			String title = object.getString("title");
			String pv = object.getString("pv");
			String date = object.getString("date");
			String pic = object.getString("pic");
			String url = object.getString("url");
			String _abstract = null;

			// Results are appended, so callers must start from empty lists: getData creates new
			// ones and refresh clears them first.
			mTopPicDocuments.add(new Document(title, pv, date, pic, url, _abstract));
		}

		// 解析新闻对象集合
		JSONArray documentArray = jsonObject.getJSONArray("datas");
		for (int i = 0; i < documentArray.length(); i++) {
			TRSJSONObject object = (TRSJSONObject) documentArray.getJSONObject(i);
			String title = object.getString("title");
			String pv = object.getString("pv");
			String date = object.getString("date");
			String pic = null;
			String url = object.getString("url");
			String _abstract = object.getString("abstract");

			mDocuments.add(new Document(title, pv, date, pic, url, _abstract));
		}
	}

	private void initTopImages() {
		dots = new ArrayList<ImageView>();
		// Cleared because refresh reuses the same list that the pager adapter was given.
		mImages.clear();

		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions imageOptions = XizangVoiceApplication.bigPicDisplayOptions;
		for (int i = 0; i < mTopPicDocuments.size(); i++) {
			Document doc = mTopPicDocuments.get(i);

			ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setTag(i);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mImages.add(image);

			// Loads asynchronously into the view, so the pager can show a page before its image
			// arrives.
			imageLoader.displayImage(doc.getSpic(), image, imageOptions, new SimpleImageLoadingListener());

			ImageView dotView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Plain layout params take pixels, so the gap between dots is 2 px on each side.
			params.leftMargin = 2;
			params.rightMargin = 2;
			dotView.setLayoutParams(params);
			dotView.setImageResource(R.drawable.common_small__top_dot_dark);
			dots.add(dotView);
		}
	}

	private void initTopPicLayout() {
		final ChildViewPager viewPager = (ChildViewPager) mTopPicView.findViewById(R.id.top_pic_vp);

		// ViewPager高度等于水平宽度的1280x720 16:9（16:9=1.777 9:16=0.5625）宽高比
		int height = (int) (screenWidth * 0.5625);
		viewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		mPagerAdapter = new TopPicPagerAdapter(mImages);
		viewPager.setAdapter(mPagerAdapter);
		// Page changes reach onPageSelected, which keeps the dots and the title in step.
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				// Opens the top picture currently shown. Under the Tibet language type it opens
				// ReaderDetailActivity; otherwise it opens ReaderDetailWebActivity.
				int index = viewPager.getCurrentItem();
				Document document = mTopPicDocuments.get(index);
				boolean isTibet = XizangVoiceApplication.getInstance().getCachedLangType() == XizangVoiceApplication.LangType.Tibet;

				@SuppressWarnings("rawtypes")
				Class c = isTibet ? ReaderDetailActivity.class : ReaderDetailWebActivity.class;
				Intent intent = new Intent(TopPicTitleAbstractFragment.this.getActivity(), c);
				intent.putExtra("url", document.getUrl());
				startActivity(intent);
			}
		});

		mDotsLayout = (ViewGroup) mTopPicView.findViewById(R.id.dot_layout);
		initDotsLayout();
	}

	private void initDotsLayout() {
		// Cleared first because refresh calls this again, and re-adding a view that already has a
		// parent would fail.
		mDotsLayout.removeAllViews();

		// A single picture gets no dots. With two or more, the first dot is lit to match the
		// pager's starting page.
		if (dots.size() > 1) {
			for (int i = 0; i < mImages.size(); i++) {
				mDotsLayout.addView(dots.get(i));
			}
			drawPoint(0);
		}
		// drawTitle indexes mTopPicDocuments directly, so it is skipped when the response had no
		// top pictures.
		if (!mTopPicDocuments.isEmpty()) {
			drawTitle(0);
		}
	}

	/**
	 * Turns every dot dark, then lights the one at position, which must be less than dots.size().
	 */
	private void drawPoint(int position) {
		for (int i = 0; i < dots.size(); i++) {
			ImageView imageView = dots.get(i);
			imageView.setImageResource(R.drawable.common_small__top_dot_dark);
		}

		ImageView imageView = dots.get(position);
		imageView.setImageResource(R.drawable.common_small__top_dot_light);
	}

	private void drawTitle(int position) {
		TextView titleView = (TextView) mTopPicView.findViewById(R.id.top_title);
		titleView.setText(mTopPicDocuments.get(position).getTitle());
	}

	@Override
	public void onPageScrollStateChanged(int _state) {

	}

	@Override
	public void onPageScrolled(int _position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int _position) {
		// Only the selected page matters, so scroll progress and state callbacks are left empty.
		drawPoint(_position);
		drawTitle(_position);
	}

	@Override
	public void loadMore(String _result) {
		// A null result is treated as no further page, so the footer switches to the no-more-data
		// text.
		if (_result != null) {
			try {
				// Appends the next page to mDocuments. If parsing fails midway, entries added
				// before the error stay, and the adapter is still notified so the list matches
				// them.
				parseListData(_result);
				mListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "加载更多Json解析出错");
				mListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			}
		} else {
			mListView.stopLoadMore();
			mListView.setFooterText(getResources().getString(R.string.no_more_data));
		}
	}

	@Override
	public void loadFailed() {
		if (getActivity() != null) {
			BoToast.makeToast(getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
			// Stops the footer spinner so the user can try loading more again.
			mListView.stopLoadMore();
		}
	}

	@Override
	public int getPageCount() {
		return mPageCount;
	}

	@Override
	public void refresh(String _result) {
		// All three lists are emptied before parsing because parseDocuments and initTopImages only
		// append to them.
		if (_result != null) {
			mDocuments.clear();
			mTopPicDocuments.clear();
			mImages.clear();
			try {
				parseDocuments(_result);
				initTopImages();
				initDotsLayout();

				mListAdapter.notifyDataSetChanged();
				// The pager is notified after mImages has been refilled so it can rebuild its
				// pages from the new views.
				mPagerAdapter.notifyDataSetChanged();
				mListView.setRefreshTime(Tool.getCurrentTime());
				mListView.stopRefresh();
				initDotsLayout();
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "下拉刷新Json解析出错");
				mListAdapter.notifyDataSetChanged();
				mPagerAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}
		} else {
			// Even without new data, the refresh time is stamped and the header spinner is
			// stopped.
			mListView.setRefreshTime(Tool.getCurrentTime());
			mListView.stopRefresh();
		}
	}

	/**
	 * 解析服务端数据为Document对象集合
	 *
	 * @throws JSONException
	 */
	private void parseListData(String _result) throws JSONException {
		// Like parseDocuments, but it ignores "topic_datas" and appends only "datas", so the top
		// pictures stay unchanged when more pages load.
		TRSJSONObject jsonObject = new TRSJSONObject(_result);
		// 解析分页数据
		TRSJSONObject pageObject = (TRSJSONObject) jsonObject.getJSONObject("page_info");
		mPageCount = pageObject.getInt("page_count");
		mPageIndex = pageObject.getInt("page_index");

		if (mPageCount == mPageIndex + 1) {
			mListView.setFooterText(this.getResources().getString(R.string.no_more_data));
		}

		JSONArray documentArray = jsonObject.getJSONArray("datas");
		for (int i = 0; i < documentArray.length(); i++) {
			TRSJSONObject object = (TRSJSONObject) documentArray.getJSONObject(i);
			String title = object.getString("title");
			String pv = object.getString("pv");
			String date = object.getString("date");
			String pic = null;
			String url = object.getString("url");
			String _abstract = object.getString("abstract");

			mDocuments.add(new Document(title, pv, date, pic, url, _abstract));
		}
	}

	@Override
	public void refreshFailed() {
		// Unlike a null refresh result, a failure leaves the refresh time unchanged and shows the
		// no-network message.
		if (getActivity() != null) {
			BoToast.makeToast(getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
			mListView.stopRefresh();
		}
	}

}

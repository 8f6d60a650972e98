/*
 * Shows TV recommendations as a header pager of top pictures, with dot indicators and a title,
 * above an expandable list of program groups, all built from one JSON array. onCreate resolves the
 * data path, and onCreateView wires the list and pull-to-refresh. initData then loads cached JSON,
 * and its callback runs parseData followed by the image, pager and list builders. The lists
 * created in initData are later refilled in place by refresh. refresh then notifies the adapters
 * or, if none exist yet, builds the views as the first load would. Page changes come back through
 * onPageSelected to move the highlighted dot and the title.
 */
package com.calbedor.media.app.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.mainactivity.MainActivity;
import com.calbedor.media.app.news.adapter.TopPicPagerAdapter;
import com.calbedor.media.app.tv.adapter.RecommandListAdapter;
import com.calbedor.media.app.tv.entity.Program;
import com.calbedor.media.app.tv.entity.ProgramsGroup;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.widget.xlistview.DefaultXListViewListener;
import com.calbedor.widget.xlistview.IDataUpdateCallback;
import com.calbedor.widget.xlistview.XExpandableListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 电视推荐碎片
 * 
 */
public class TVRecommedFrag extends Fragment implements ViewPager.OnPageChangeListener,
		IDataUpdateCallback {
	/** 用于打印用的TAG */
	private final String TAG = this.getClass().getSimpleName();
	/** 节目分组列表 */
	private XExpandableListView mProgramsGroupListView;
	/** 顶部图片列表 */
	private List<Program> mTopPicList;
	/** 节目组列表 */
	private List<ProgramsGroup> mProgramsGroupList;
	/** 可拓展的列表适配器 */
	private RecommandListAdapter mRecommandListAdapter;
	/** 顶部图片视图列表 */
	private List<View> mImageViews;
	/** WCM资源路劲 */
	private String mTVRecommendUrl;
	/** 加载布局 */
	private View mLoadingLayout;
	/** 顶部布局 */
	private ViewGroup mViewpagerLayout;
	/** 点集合 */
	private List<ImageView> mDotViews;
	/** 点容器 */
	private ViewGroup mDotsLayout;
	/** 顶部图的适配器 */
	private TopPicPagerAdapter mTopPicPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same path feeds the initial local load in initData and is handed to the
		// pull-to-refresh listener built in onCreateView.
		mTVRecommendUrl = XizangVoiceApplication.getInstance().getWCMUrl(
				R.string.tv_recommend_path);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tv_recommand_frag, container,
				false);
		mLoadingLayout = view.findViewById(R.id.loading_layout);
		// 节目组列表
		mProgramsGroupListView = (XExpandableListView) view
				.findViewById(R.id.tv_recommand_groups_listview);
		mProgramsGroupListView.setPullRefreshEnable(true);
		mProgramsGroupListView.setPullLoadEnable(false);
		// This fragment is passed as the IDataUpdateCallback, so a refreshed JSON string comes
		// back through its refresh method.
		mProgramsGroupListView
				.setXListViewListener(new DefaultXListViewListener(getActivity(), mTVRecommendUrl,
						this));
		// 顶部滑动图布局
		mViewpagerLayout = (ViewGroup) inflater.inflate(R.layout.top_pic_layout,
				null);
		// The pager layout becomes a list header, so it scrolls with the groups; initViewPager,
		// initDotsLayout and drawTitle later look up its children by id.
		mProgramsGroupListView.addHeaderView(mViewpagerLayout);
		initData();
		return view;
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		mTopPicList = new ArrayList<Program>();
		mProgramsGroupList = new ArrayList<ProgramsGroup>();
		mImageViews = new ArrayList<View>();
		// 从WCM数据仓取得推荐数据
		RemoteDataService dataService = new RemoteDataService();
		dataService.loadLocalJSON(mTVRecommendUrl, new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(String _result) {
				// The callback can arrive after the fragment has detached, when getActivity() is
				// null and no views can be built. An empty result is ignored, leaving the loading
				// layout visible.
				if (getActivity() != null && !TextUtils.isEmpty(_result)) {
					try {
						parseData(_result);
						initImages();
						initViewPager();
						initListView();
						initViewPager();
						mProgramsGroupListView.setVisibility(View.VISIBLE);
						mLoadingLayout.setVisibility(View.GONE);
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
						// Shown empty rather than left loading, so a pull can refresh it.
						mTopPicList.clear();
						mProgramsGroupList.clear();
						initImages();
						initViewPager();
						initListView();
						mProgramsGroupListView.setVisibility(View.VISIBLE);
						mLoadingLayout.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onError(String _url) {
				// The toast is shown only while attached, since it needs the activity; the failed
				// URL is logged either way.
				if (getActivity() != null) {
					BoToast.makeToast(getActivity(),
							R.string.internet_unavailable,
							Toast.LENGTH_SHORT).show();
				}
				Log.e(TAG, _url);
			}

			@Override
			public void onDataChanged() {
				// 自动下拉刷新
				mProgramsGroupListView.startRefresh();
			}

		});

	}

	/**
	 * 解析从WCM采集的JSON数据
	 * 
	 * @param _result
	 * @throws JSONException
	 */
	private void parseData(String _result) throws JSONException {
		// 获取Json数据
		JSONArray allArray = new TRSJSONArray(_result);
		// 获取顶部滑动图的数据
		TRSJSONObject topImageObjects = (TRSJSONObject) allArray
				.getJSONObject(0);
		// Element 0 of the top-level array holds the header pictures in its docs array, and every
		// later element is one program group.
		JSONArray topPicArray = (JSONArray) topImageObjects.getJSONArray("docs");
		// 获取需要用到的资源
		for (int i = 0; i < topPicArray.length(); i++) {
			TRSJSONObject topImageObject = (TRSJSONObject) topPicArray
					.getJSONObject(i);
			String title = topImageObject.getString("title");
			String pic = topImageObject.getString("pic");
			int type = topImageObject.getInt("type");
			String url = topImageObject.getString("URL");
			int pv = 0;// 顶部图片没有这个字段
			mTopPicList.add(new Program(title, type, pic, url, pv));
		}

		// 获取groupList的数据
		for (int i = 1; i < allArray.length(); i++) {
			TRSJSONObject programsGroupObject = (TRSJSONObject) allArray
					.getJSONObject(i);
			String cname = programsGroupObject.getString("cname");
			List<Program> programList = new ArrayList<Program>();
			JSONArray programsArray = (JSONArray) programsGroupObject
					.getJSONArray("docs");
			for (int j = 0; j < programsArray.length(); j++) {
				TRSJSONObject programObject = (TRSJSONObject) programsArray
						.getJSONObject(j);
				// 设置字段
				String title = programObject.getString("title");
				String pic = programObject.getString("pic");
				int type = programObject.getInt("type");
				String url = programObject.getString("URL");
				int pv = programObject.getInt("pv");
				// 将该子条目加到成员变量集合里边
				programList.add(new Program(title, type, pic, url, pv));
			}
			// Groups keep the array order, so group i in the list is element i+1 of the JSON.
			mProgramsGroupList.add(new ProgramsGroup(programList, cname));
		}
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// 不显示组指示器
		mProgramsGroupListView.setGroupIndicator(null);
		mRecommandListAdapter = new RecommandListAdapter(getActivity(),
				mProgramsGroupList);
		mProgramsGroupListView.setAdapter(mRecommandListAdapter);
		// 展开分组
		int len = mProgramsGroupListView.getCount();
		// The loop runs getCount() minus 3 times from group 0, so a count of 5 opens groups 0 and
		// 1, and a count of 3 or less opens none.
		for (int i = 0; i < len - 3; i++) {
			mProgramsGroupListView.expandGroup(i);
		}
		// 让组条目点击失效（没法折叠）
		mProgramsGroupListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {

						// Returning true consumes the click, so the list never toggles a group and
						// the groups expanded above stay open.
						return true;
					}
				});
	}

	/**
	 * 配置顶部图片
	 */
	private void initImages() {
		// Dots go into a new list on each call while mImageViews is cleared in place. Both end
		// with one entry per top picture in the same order, which drawPoint and initDotsLayout
		// index by page position.
		mDotViews = new ArrayList<ImageView>();
		// 清空图片视图集合
		mImageViews.clear();
		for (int i = 0; i < mTopPicList.size(); i++) {
			final Program program = mTopPicList.get(i);
			// 图片滚动变换
			ImageView mImageView = new ImageView(getActivity());
			mImageView.setTag(program.getLink());
			mImageView.setBackgroundResource(R.drawable.img_default_16_9);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageDownloader topPicDownLoad = (new ImageDownloader.Builder())
					.setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
					.build(program.getPic(), mImageView);
			topPicDownLoad.start();
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mImageViews.add(mImageView);
			// 点击事件
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click uses the program captured for this page, so each image dispatches
					// its own link, type and title.
					Dispatcher dispatcher = new Dispatcher(getActivity(),
							program.getLink(), program.getType(),
							program.getTitle(), null);
					dispatcher.dispatch();
				}
			});

			// 点，左右边距为点和点之间的间距
			ImageView dotImageView = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Layout margins are in pixels, so 2 on each side leaves 4 pixels between neighbouring
			// dots.
			lp.leftMargin = 2;
			lp.rightMargin = 2;
			dotImageView.setLayoutParams(lp);
			dotImageView.setImageResource(R.drawable.common_small__top_dot_dark);
			mDotViews.add(dotImageView);
		}
	}

	/**
	 * 配置滚动图
	 */
	private void initViewPager() {

		// 配置滚动的视图，高宽比为9:16
		ViewPager mViewPager = (ViewPager) mViewpagerLayout
				.findViewById(R.id.top_pic_vp);
		// 0.5625 is 9/16. For example, a 1080-pixel-wide screen gives 607.5, which the cast cuts
		// down to 607.
		int viewpagerHeight = (int) (MainActivity.screenWidth * 0.5625);
		mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, viewpagerHeight));
		// A new adapter is made over mImageViews on each call, and this fragment is registered so
		// that onPageSelected updates the dots and title.
		mTopPicPagerAdapter = new TopPicPagerAdapter(mImageViews);
		mViewPager.setAdapter(mTopPicPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// 设置点布局
		initDotsLayout();
	}

	/**
	 * 初始化点
	 */
	private void initDotsLayout() {
		mDotsLayout = (ViewGroup) mViewpagerLayout.findViewById(R.id.dot_layout);
		// Old dots are removed first so that repeated calls, as after a refresh, add no
		// duplicates. With one picture or none, no dots are shown, but drawTitle(0) still runs.
		mDotsLayout.removeAllViews();
		if (mImageViews.size() > 1) {
			for (int i = 0; i < mImageViews.size(); i++) {
				mDotsLayout.addView(mDotViews.get(i));
			}
			drawPoint(0);
		}

		drawTitle(0);

	}

	/**
	 * 更改点状态
	 * 
	 * @param position
	 */
	private void drawPoint(int position) {
		// position must be less than the number of dots. Each call darkens every dot, then lights
		// only the selected one.
		for (int i = 0; i < mDotViews.size(); i++) {
			mDotViews.get(i).setImageResource(
					R.drawable.common_small__top_dot_dark);
		}
		mDotViews.get(position).setImageResource(
				R.drawable.common_small__top_dot_light);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// 更改点状态
		drawPoint(position);
		// 更改标题
		drawTitle(position);
	}

	/**
	 * 显示标题
	 * 
	 * @param position
	 */
	private void drawTitle(int position) {
		TextView mTopTitle = (TextView) mViewpagerLayout
				.findViewById(R.id.top_title);
		// This guards the empty case, where index 0 has no title. Otherwise position must be a
		// valid index into mTopPicList.
		if (mTopPicList.size() > 0) {
			mTopTitle.setText(mTopPicList.get(position).getTitle());
		}
	}

	@Override
	public int getPageCount() {
		return 0;
	}


	@Override
	public void refresh(String jsonObject) {
		// Copies are taken because parseData appends entries as it reads them, so a JSONException
		// part-way would leave the lists partly filled; the catch puts these copies back.
		List<Program> oldTopPics = new ArrayList<Program>(mTopPicList);
		List<ProgramsGroup> oldGroups = new ArrayList<ProgramsGroup>(mProgramsGroupList);
		List<View> oldImageViews = new ArrayList<View>(mImageViews);
		try {
			// A null string or a detached fragment skips the update, but the refresh time below is
			// still set.
			if (jsonObject!=null&&getActivity() != null) {
				mTopPicList.clear();
				mProgramsGroupList.clear();
				mImageViews.clear();
				parseData(jsonObject);
				initImages();
				if (mRecommandListAdapter == null) {
					// The first load failed or has not finished, so the views are set up here.
					initViewPager();
					initListView();
					mProgramsGroupListView.setVisibility(View.VISIBLE);
					mLoadingLayout.setVisibility(View.GONE);
				} else {
					// The lists were refilled in place rather than replaced, so the adapters are
					// told to redraw. initImages built a new dot list, so initDotsLayout re-adds
					// the dots.
					mRecommandListAdapter.notifyDataSetChanged();
					mTopPicPagerAdapter.notifyDataSetChanged();
					initDotsLayout();
				}
			}
			// This line is reached only when parsing did not throw, so a failed refresh keeps the
			// previous time.
			mProgramsGroupListView.setRefreshTime(Tool.getCurrentTime());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "\u5237\u65b0Json\u89e3\u6790\u51fa\u9519");
			mTopPicList.clear();
			mTopPicList.addAll(oldTopPics);
			mProgramsGroupList.clear();
			mProgramsGroupList.addAll(oldGroups);
			mImageViews.clear();
			mImageViews.addAll(oldImageViews);
		}
		finally{
			// This runs on success and on failure alike, so the pull-to-refresh indicator stops
			// either way.
			mProgramsGroupListView.stopRefresh();
		}
	}

	@Override
	public void loadMore(String jsonObject) {
	}

	@Override
	public void loadFailed() {
	}

	@Override
	public void refreshFailed() {
	}

}

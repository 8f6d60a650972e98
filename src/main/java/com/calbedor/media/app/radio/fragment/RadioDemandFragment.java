/*
 * Shows radio on-demand entries in a pull-to-refresh list, two per row, under a swipeable header
 * pager of topic images with a radio-button page index and a title. onCreate builds the request
 * URL and onActivityCreated either parses JSON kept in the saved state or calls loadData. The
 * first loadData call reads the locally stored JSON and later calls go to the network.
 * RadioDataAsynCallback parses each result into mRadioDemandItemList and mTopicList, which the two
 * adapters read, and keeps the raw text in mJson for onSaveInstanceState. Header page and index
 * button are kept in step through ids offset by HEADER_INDEX_ID_START.
 */
package com.calbedor.media.app.radio.fragment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.radio.db.RadioDBActivity;
import com.calbedor.media.app.radio.entity.RadioDemandInfo;
import com.calbedor.media.app.radio.entity.RadioDemandItem;
import com.calbedor.media.app.video.MyIDataAsynCallback;
import com.calbedor.media.app.video.entry.TopicItem;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.util.log.Log;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.view.BoToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioDemandFragment extends Fragment {

    public static final String TAG = "RadioDemandFragment";
    public static final BitmapFactory.Options DEC_OPT = new BitmapFactory.Options();
    public static final String EXTRA_JSON_URL = "json_url";
    public static final String EXTRA_HAS_HEADER_IMG = "has_header_img";
    /**
     * Index buttons get id HEADER_INDEX_ID_START plus the topic index, so the topic at index 2 has
     * button id 5003 and subtracting 5001 gives the page back.
     */
    public static final int HEADER_INDEX_ID_START = 5001;
    /**
     * Each row's cells get ids ITEM_ID_START plus the column, 4001 and 4002, so updateView can
     * find cell j by id in a reused row.
     */
    public static final int ITEM_ID_START = 4001;
    /**
     * Number of grid cells per list row; getCount, getItem, getItemId and createEmptyItem all
     * divide or multiply by it.
     */
    public static final int COLUMN_COUNT = 2;

    static {
        // Purgeable, input-shareable decode options let the platform reclaim decoded bitmap memory
        // under pressure.
        DEC_OPT.inInputShareable = true;
        DEC_OPT.inPurgeable = true;
    }

    private DisplayMetrics mMetrics = new DisplayMetrics();
    private ArrayList<TopicItem> mTopicList = new ArrayList<>();
    private ArrayList<RadioDemandItem> mRadioDemandItemList = new ArrayList<>();
    private View mLoadingView;
    private View mHeaderContainer;
    private View mHeaderContent;
    private XListView mListView;
    private ViewPager mHeadImg;
    private RadioGroup mHeadImgIndex;
    private TextView mHeadTitle;
    private RadioDemandInfo mCurrentDemandInfo;
    private RemoteDataService mRemoveDataService;
    private String mJson;
    private String mRequestUrl;
    /**
     * Stays true until the first loadData call, which is the only call that reads the local copy
     * instead of the network.
     */
    private boolean mIsFirstTimeRequest = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // The view is inflated without a parent; the fragment manager attaches the returned view
        // itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.radio_demand_fragment, null);
        mListView = (XListView) view.findViewById(R.id.list);
        mLoadingView = view.findViewById(R.id.loading_layout);
        // Needs mListView assigned first, because it adds the header to it; the header is in place
        // before the adapter is attached in the posted runnable below.
        initHeaderImg();
        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                Log.i(TAG, "On refresh");
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                Log.i(TAG, "On load more");
                loadData(false);
            }
        });
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        // Posted so the list has been laid out and has a real width. With a 720 px list and no
        // padding the width is 360 and the height is round(360 / 190 * 146) = 277. The item
        // adapter is attached only here, so rows appear after the first layout pass.
        mListView.post(new Runnable() {

            @Override
            public void run() {
                mGridItemWidth = (mListView.getWidth() - mListView.getPaddingLeft() - mListView.getPaddingRight()) / 2;
                mGridItemHeight = Math.round(mGridItemWidth / 190f * 146);
                Log.i(TAG, String.format("Grid item w: %s h: %s", mGridItemWidth, mGridItemHeight));
                mListView.setAdapter(mItemAdapter);
            }
        });
        // A dash marks the refresh time until a load finishes and loadResult writes the real time.
        mListView.setRefreshTime("-");
        return view;
    }

    /**
     * Cell size measured in the posted runnable in onCreateView.
     */
    private int mGridItemWidth;
    private int mGridItemHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mRequestUrl = XizangVoiceApplication.getInstance().getWCMUrl(R.string.radio_demand_path);
        if (savedInstanceState != null) {
            // JSON kept by onSaveInstanceState under the key "json"; onActivityCreated uses it
            // instead of loading again.
            mJson = savedInstanceState.getString("json");
        }
        Log.i(TAG, String.format("document json url: %s", mRequestUrl));
        mRemoveDataService = new RemoteDataService();
        // onCreate runs before onCreateView, so these metrics are filled when initHeaderImg sizes
        // its padding and pager.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Restore path: the saved JSON is parsed again and loadData is not called, so
        // mIsFirstTimeRequest stays true and the first pull refresh reads the local copy. A parse
        // failure is only printed, which leaves the loading view hidden and the list empty.
        if (mJson != null && mJson.length() > 0) {
            mLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            Log.i(TAG, "load saved state");
            try {
                mCurrentDemandInfo = RadioDemandInfo.parse(new TRSJSONObject(mJson));
                mRadioDemandItemList.clear();
                mRadioDemandItemList.addAll(mCurrentDemandInfo.getDataList());
                mTopicList.clear();
                mTopicList.addAll(mCurrentDemandInfo.getTopicList());
                mItemAdapter.notifyDataSetChanged();
                updateHeaderImg();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No saved data: show the loading view and keep the list INVISIBLE, so it still takes
            // layout space, until the first result arrives.
            mLoadingView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
            loadData(true);
        }
    }

    private void initHeaderImg() {
        Log.i(TAG, "init header img");
        mHeaderContainer = getActivity().getLayoutInflater().inflate(R.layout.video_fragment_top_pic, null);
        mHeaderContent = mHeaderContainer.findViewById(R.id.header_content);
        // Six density-independent pixels, so a density of 2 gives 12 px on every side.
        int padding = Math.round(6 * mMetrics.density);
        mHeaderContainer.setPadding(padding, padding, padding, padding);
        mListView.addHeaderView(mHeaderContainer);
        mHeadImg = (ViewPager) mHeaderContainer.findViewById(R.id.view_pager);
        mHeadImgIndex = (RadioGroup) mHeaderContainer.findViewById(R.id.index_container);
        mHeadTitle = (TextView) mHeaderContainer.findViewById(R.id.title);
        // The pager's height is half the screen width: a 720 px wide screen gives a 720 by 360
        // pager.
        mHeadImg.setLayoutParams(new RelativeLayout.LayoutParams(mMetrics.widthPixels, (int) (mMetrics.widthPixels / 2)));
        mHeadImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                Log.i(TAG, String.format("Head image %s selected", i));
                // Page and index listeners each act only when the other side differs, so a change
                // made by one does not loop back through the other.
                TopicItem item = mTopicList.get(i);
                mHeadTitle.setText(item.getTitle());
                if (mHeadImgIndex.getCheckedRadioButtonId() != HEADER_INDEX_ID_START + i) {
                    Log.i(TAG, String.format("Set head checked index to %s", HEADER_INDEX_ID_START + i));
                    mHeadImgIndex.check(HEADER_INDEX_ID_START + i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mHeadImgIndex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Log.i(TAG, String.format("Index %s checked", i));
                // Turns the checked button id back into a page index by subtracting
                // HEADER_INDEX_ID_START.
                if (mHeadImg.getCurrentItem() != i - HEADER_INDEX_ID_START) {
                    Log.i(TAG, String.format("Set current img to %s", i - HEADER_INDEX_ID_START));
                    mHeadImg.setCurrentItem(i - HEADER_INDEX_ID_START);
                }
            }
        });
        // The pager adapter is attached after a layout pass, like the list adapter.
        mHeadImg.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "set head img adapter");
                mHeadImg.setAdapter(mTopicAdapter);
            }
        });
        // A tap opens the topic on the current page through Dispatcher, using the topic's url,
        // type and title; its loading callbacks do nothing here.
        mHeadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = mHeadImg.getCurrentItem();
                TopicItem item = mTopicList.get(currentIndex);
                String url = item.getUrl();
                String title = item.getTitle();
                int type = item.getType();

                Dispatcher dispatcher = new Dispatcher(getActivity(), url, type, title, new Dispatcher.OnLoadingListener() {
                    @Override
                    public void startLoading() {
                    }

                    @Override
                    public void stopLoading() {
                    }
                });
                dispatcher.dispatch();
            }
        });
    }

    /**
     * Hides the header content when there are no topics. Otherwise it rebuilds one index button
     * per topic, checks the first, and shows the first topic's title.
     */
    private void updateHeaderImg() {
        boolean hasHeaderImg = mTopicList.size() > 0;
        Log.i(TAG, "update header img has header img: " + hasHeaderImg);
        mHeaderContent.setVisibility(hasHeaderImg ? View.VISIBLE : View.GONE);

        if (hasHeaderImg) {
            StringBuilder sb = new StringBuilder();
            for (TopicItem t : mTopicList) {
                sb.append(t.getTitle()).append(", ");
            }
            Log.i(TAG, String.format("Update topic: [%s]", sb.toString()));
            // The old check is cleared before the buttons are removed, so no removed id is left
            // checked when the new buttons reuse ids from 5001.
            mHeadImgIndex.clearCheck();
            mHeadImgIndex.removeAllViews();
            for (int i = 0; i < mTopicList.size(); i++) {
                RadioButton button = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.video_fragment_top_pic_index, mHeadImgIndex, false);
                button.setId(i + HEADER_INDEX_ID_START);
                mHeadImgIndex.addView(button);
            }
            // Checking the first button goes through onCheckedChanged, which moves the pager to
            // page 0 if it is elsewhere.
            mHeadImgIndex.check(HEADER_INDEX_ID_START);
            mHeadTitle.setVisibility(View.VISIBLE);
            mHeadTitle.setText(mTopicList.get(0).getTitle());
        }
    }

    /**
     * isRefresh decides whether the result replaces or appends the items and whether the refresh
     * or load-more indicator is stopped. documentIndex is always 0 and appears only in the log
     * lines.
     */
    private void loadData(boolean isRefresh) {
        int documentIndex = 0;
        if (mIsFirstTimeRequest) {
            Log.i(TAG, String.format("load local data, is refresh: %s document index: %s url: %s", isRefresh, documentIndex, mRequestUrl));
            mRemoveDataService.loadLocalJSON(mRequestUrl, new RadioDataAsynCallback(getActivity(), isRefresh, true));
            mIsFirstTimeRequest = false;
        } else {
            Log.i(TAG, String.format("load data, is refresh: %s document index: %s url: %s", isRefresh, documentIndex, mRequestUrl));
            mRemoveDataService.loadJSON(mRequestUrl, new RadioDataAsynCallback(getActivity(), isRefresh, false));
        }
    }

    /**
     * Each list row holds COLUMN_COUNT entries from mRadioDemandItemList, built as a horizontal
     * LinearLayout of cells.
     */
    private BaseAdapter mItemAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Rounds up so a partial last row is counted: 5 items give (5 + 1) / 2 = 3 rows, and 0
            // items give 0.
            return (mRadioDemandItemList.size() + COLUMN_COUNT - 1) / COLUMN_COUNT;
        }

        @Override
        public Object getItem(int position) {
            // Slots past the end of the data stay null: with 5 items, row 2 holds item 4 in slot 0
            // and null in slot 1.
            RadioDemandItem[] itemList = new RadioDemandItem[COLUMN_COUNT];
            for (int i = position * COLUMN_COUNT, j = 0; i < mRadioDemandItemList.size() && j < COLUMN_COUNT; j++, i++) {
                itemList[j] = mRadioDemandItemList.get(i);
            }
            return itemList;
        }

        @Override
        public long getItemId(int position) {
            // The id is the index of the row's first item, so row 2 has id 4.
            return position * COLUMN_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            LinearLayout view;
            Log.i(TAG, "create view at position: " + position);
            // A recycled view is reused only if it is a LinearLayout built by createEmptyItem; any
            // other view gets a fresh row.
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                view = createEmptyItem();
            } else {
                view = (LinearLayout) convertView;
            }

            RadioDemandItem[] itemList = (RadioDemandItem[]) getItem(position);
            updateView(view, itemList);
            return view;
        }

        private void updateView(LinearLayout view, RadioDemandItem[] itemList) {
            for (int j = 0; j < itemList.length; j++) {
                RadioDemandItem item = itemList[j];
                // Cells are looked up by the ids given in createEmptyItem, so the column j maps to
                // the id ITEM_ID_START + j.
                int itemId = ITEM_ID_START + j;
                View child = view.findViewById(itemId);
                updateChildView(child, item);
            }
        }

        private void updateChildView(View child, RadioDemandItem item) {
            // An empty slot becomes INVISIBLE rather than GONE, so a lone last item keeps its
            // half-width place on the left.
            child.setVisibility(item != null ? View.VISIBLE : View.INVISIBLE);
            if (item != null) {
                View container = child.findViewById(R.id.container);
                TextView freq = (TextView) child.findViewById(R.id.freq);
                TextView title = (TextView) child.findViewById(R.id.title);
                TextView desc = (TextView) child.findViewById(R.id.desc);
                int bgColor;
                try {
                    // Drops the first character, such as '#', reads the rest as hex and forces
                    // full alpha: "#3366cc" gives 0x3366cc and then 0xff3366cc. Text that is not
                    // valid hex, or eight hex digits starting above 7f that overflow int, falls
                    // back to white.
                    bgColor = Integer.parseInt(item.getBgcolor().substring(1), 16);
                    bgColor = bgColor | 0xff000000;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    bgColor = 0xffffffff;
                }
                container.setBackgroundColor(bgColor);
                freq.setText(String.format("%s ", item.getFreq()));
                title.setText(item.getTitle());
                desc.setText(item.getDesc());
                // The listener is replaced on every bind, so a reused cell always opens its
                // current item, labelled "freq title", with that item's url.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RadioDBActivity.show(getActivity(), String.format("%s %s", item.getFreq(), item.getTitle()), item.getUrl());
                    }
                });
            }
            // The tag is written even for an empty slot, so a reused cell never keeps the previous
            // item.
            child.setTag(R.id.view_item, item);
        }

        private LinearLayout createEmptyItem() {
            LinearLayout container = new LinearLayout(getActivity());
            for (int j = 0; j < COLUMN_COUNT; j++) {
                View child = getActivity().getLayoutInflater().inflate(R.layout.radio_demand_grid_item, null);
                // Cell size uses a 308 by 216 ratio: a 720 px list with no padding gives 360 wide
                // and round(360 / 308 * 216) = 252 high.
                int width = (mListView.getWidth() - mListView.getPaddingLeft() - mListView.getPaddingRight()) / COLUMN_COUNT;
                int height = Math.round(width / 308f * 216);
                Log.i(TAG, String.format("Grid item w: %s h: %s", width, height));
                child.setLayoutParams(new LinearLayout.LayoutParams(width, height));

                child.setId(ITEM_ID_START + j);
                container.addView(child);
            }

            return container;
        }
    };

    /**
     * One page per topic in mTopicList; the inflated page view is also the key object, which
     * isViewFromObject compares by identity.
     */
    private PagerAdapter mTopicAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return mTopicList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final TopicItem item = mTopicList.get(position);
            View view = getActivity().getLayoutInflater().inflate(R.layout.video_fragment_topic_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The topic picture is downloaded into the page with the default placeholder options.
            new ImageDownloader.Builder()
                    .setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
                    .build(item.getPic(), img).start();
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Blocking descendant focus keeps page content from taking focus in the pager.
            container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            view.setFocusable(false);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    };

    /**
     * One instance per request, carrying whether the result replaces the data (refresh) and
     * whether it answers the local first-time read.
     */
    private class RadioDataAsynCallback extends MyIDataAsynCallback {

        private boolean mIsRefresh;
        private boolean mIsFirstTime;

        public RadioDataAsynCallback(Activity activity, boolean isRefresh, boolean isFirstTime) {
            super(activity);
            mIsRefresh = isRefresh;
            mIsFirstTime = isFirstTime;
        }

        @Override
        public void onDataReceived(String result, boolean isChanged) throws Throwable {
            Log.i(TAG, "onDataLoad changed: " + isChanged);
            mLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            loadResult(result);

            // 第一次直接显示本地数据后，不管网络数据获取有多快，刷新一下
            if (!isChanged && mIsFirstTime) {
                Log.i(TAG, "is first time and refresh list");

                mListView.setRefreshTime("-");
                mListView.startRefresh();
            }
        }

        private void loadResult(String result) throws Throwable {
            Log.i(TAG, "load result");
            // Returns early if the fragment is detached, before any list state changes; the
            // loading view was already hidden in onDataReceived.
            if (getActivity() == null) {
                return;
            }
            if (mIsRefresh) {
                mListView.stopRefresh();
            } else {
                mListView.stopLoadMore();
            }
            mListView.setRefreshTime(Tool.getCurrentTime());
            // Parsing comes before any state change, so a bad result leaves mJson and both lists
            // as they were and the exception leaves onDataReceived.
            JSONObject obj = new TRSJSONObject(result);
            RadioDemandInfo demandInfo = RadioDemandInfo.parse(obj);
            // Only the latest response is kept, so after a load-more the saved state restores that
            // response alone, not the appended list.
            mJson = result;
            if (mIsRefresh) {
                Log.i(TAG, "is refresh, clear items");
                mRadioDemandItemList.clear();
            }
            Log.i(TAG, String.format("got topic data: %s got data: %s", demandInfo.getTopicList().size(), demandInfo.getDataList().size()));
            mRadioDemandItemList.addAll(demandInfo.getDataList());
            mItemAdapter.notifyDataSetChanged();
            mCurrentDemandInfo = demandInfo;
            // Topics are replaced only on refresh, but updateHeaderImg still runs after a
            // load-more and resets the index to the first topic.
            if (mIsRefresh) {
                mTopicList.clear();
                mTopicList.addAll(mCurrentDemandInfo.getTopicList());
                mTopicAdapter.notifyDataSetChanged();
            }
            updateHeaderImg();
        }

        @Override
        public void onNetworkError() {
            mLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            if (getActivity() == null) {
                return;
            }
            if (mIsRefresh) {
                mListView.stopRefresh();
            } else {
                mListView.stopLoadMore();
            }
            Log.w(TAG, String.format("onNetworkError url: %s", mRequestUrl));
            BoToast.makeToast(getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onParseError(Throwable e) {
            mLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            if (getActivity() == null) {
                return;
            }
            if (mIsRefresh) {
                mListView.stopRefresh();
            } else {
                mListView.stopLoadMore();
            }
            Log.w(TAG, String.format("onParseError url: %s", mRequestUrl));
            BoToast.makeToast(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {

        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.i(TAG, "onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // Nothing is saved until a result has been loaded, so a restored fragment with no saved
        // JSON loads again.
        if (mJson != null) {
            outState.putString("json", mJson);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

}

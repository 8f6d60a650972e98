/*
 * Shows one paged list of video items, loaded from the JSON url passed in the fragment arguments,
 * with three cells per list row. Above the rows sit two list headers: a swipeable strip of topic
 * images with radio-button page indicators, and a category label. loadData builds the page url
 * through Document.getUrl, and VideoDataAsynCallback parses the reply into a Document. The
 * callback replaces or appends to the shared topic and item lists and then redraws both headers.
 * The fragment loads only when onDisplay runs, which the ACTION_PAGE_SELECTED receiver triggers
 * while the fragment is resumed.
 */
package com.calbedor.media.app.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.tv.TvPlaysDetailActivity;
import com.calbedor.media.app.video.entry.Document;
import com.calbedor.media.app.video.entry.DocumentItem;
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

import org.json.JSONObject;

public class VideoFragment extends Fragment {
    public static final String TAG = "VideoFragment";
    /**
     * Broadcast to the hosting activity: loading when onDisplay starts a first load, data_load
     * after a page is parsed, and load_error after a network or parse failure.
     */
    public static final String ACTION_LOADING = "com.calbedor.xizang.voice.action.loading";
    public static final String ACTION_DATA_LOAD = "com.calbedor.xizang.voice.action.data_load";
    public static final String ACTION_LOAD_ERROR = "com.calbedor.xizang.voice.action.load_error";

    /**
     * Argument key holding the base url; the same key is compared against the extra of
     * ACTION_PAGE_SELECTED broadcasts.
     */
    public static final String EXTRA_JSON_URL = "json_url";
    public static final String EXTRA_HAS_HEADER_IMG = "has_header_img";

    /**
     * Only handled when the broadcast's EXTRA_JSON_URL equals this fragment's mUrl, so every
     * fragment can listen to one action.
     */
    public static final String ACTION_PAGE_SELECTED = "com.calbedor.xizang.voice.action.video.page_selected";

    /**
     * A radio button's id is this base plus its topic index, so topic 2 gets 5003; both header
     * listeners subtract the base to get back to a pager position.
     */
    public static final int HEADER_INDEX_ID_START = 5001;
    /**
     * A grid cell's id is this base plus its column, giving 4001 to 4003 for three columns;
     * updateView finds cells within a row by these ids.
     */
    public static final int ITEM_ID_START = 4001;

    /**
     * Both the row count in mItemAdapter and every cell width are divided by this value.
     */
    public static final int COLUMN_COUNT = 3;

    private ViewPager mHeadImg;
    private RadioGroup mHeadImgIndex;
    private TextView mHeadTitle;
    private XListView mListView;
    /**
     * Used for both the first local read and every later network load.
     */
    private RemoteDataService mRemoveDataService;
    private String[] mJson;
    private View mHeaderContainer;
    private View mHeaderContent;
    private View mCategoryContent;
    /**
     * Last parsed page; it stays null until the first successful load, and onDisplay uses that to
     * decide whether to load. Its page index sets the next page for load-more.
     */
    private Document mCurrentDocument;

    /**
     * Filled in onCreate, which runs before onCreateView, so initHeaderImg can size the header
     * pager from it.
     */
    private DisplayMetrics mMetrics = new DisplayMetrics();

    /**
     * Replaced only on a refresh; load-more pages keep the topics of the first page.
     */
    private ArrayList<TopicItem> mTopicList = new ArrayList<TopicItem>();
    /**
     * Cleared on a refresh and appended to on load-more, so it holds every page loaded since the
     * last refresh.
     */
    private ArrayList<DocumentItem> mDocuementItemList = new ArrayList<DocumentItem>();
    private String mUrl;
    /**
     * Set in the runnable posted from onCreateView once the list has a width; used as the
     * requested size for cell images.
     */
    private int mGridItemWidth;
    private int mGridItemHeight;

    /**
     * Decoding options with inPurgeable and inInputShareable set, shared through one static
     * instance.
     */
    public final static BitmapFactory.Options DEC_OPT = new BitmapFactory.Options();
    static {
        DEC_OPT.inInputShareable = true;
        DEC_OPT.inPurgeable = true;
    }

    /**
     * Makes the first loadData call read the local copy instead of the network; it is cleared once
     * that request is issued.
     */
    private boolean mIsFirstTimeRequest = true;
    private DisplayImageOptions mGridItemDisplayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .decodingOptions(DEC_OPT).build();

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_PAGE_SELECTED)) {
                // mUrl is set in onCreateView, and the receiver is registered in onResume, which
                // runs later.
                boolean isMyNotification = mUrl.equals(intent.getStringExtra(EXTRA_JSON_URL));
                Log.i(TAG, "got frame changed: " + isMyNotification);
                if (isMyNotification) {
                    onDisplay();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // Identifies this fragment; it is used to build page urls and to match page-selected
        // broadcasts.
        mUrl = getArguments().getString(EXTRA_JSON_URL);
        Log.i(TAG, String.format("document json url: %s", mUrl));

        // Reset for every new view, so a recreated view first reads the local copy again.
        mIsFirstTimeRequest = true;

        View view = getActivity().getLayoutInflater().inflate(R.layout.video_fragment, null);
        mListView = (XListView) view.findViewById(R.id.list);

        // The image header is added before the category header, so the pager sits above the label;
        // both are added before the adapter is set in the posted runnable below.
        initHeaderImg();
        initCateogryView();

        // A pull refresh reloads page 0 and replaces the data; load-more fetches the page after
        // mCurrentDocument.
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
        // Stays off until a parsed document shows that more pages remain.
        mListView.setPullLoadEnable(false);

        // Posted so it runs after layout, when getWidth is measured; the adapter is set only then,
        // so rows are never built at zero width.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mGridItemWidth = (mListView.getWidth() - mListView.getPaddingLeft() - mListView.getPaddingRight()) / COLUMN_COUNT;
                // Cells keep a 190:146 aspect; a 720 px list with no padding gives 240 wide and
                // round(240 / 190 * 146) = 184 high.
                mGridItemHeight = Math.round(mGridItemWidth / ((float) 190) * 146);
                Log.i(TAG, String.format("Grid item w: %s h: %s", mGridItemWidth, mGridItemHeight));
                mListView.setAdapter(mItemAdapter);
            }
        });
        // Placeholder until a load finishes and sets the real time.
        mListView.setRefreshTime("-");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mRemoveDataService = new RemoteDataService();

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * One pager page per topic; instantiateItem returns the page view itself as the key, so
     * isViewFromObject compares identity.
     */
    private PagerAdapter mTopicAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return mTopicList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TopicItem item = mTopicList.get(position);
            View view = getActivity().getLayoutInflater().inflate(R.layout.video_fragment_topic_item, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image is requested at the pager's current width.
            new ImageDownloader.Builder()
            .setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, container.getWidth())
            .build(item.getPic(), img).start();
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
     * Each list row covers COLUMN_COUNT consecutive items of mDocuementItemList.
     */
    private BaseAdapter mItemAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Ceiling division: 7 items give (7 + 2) / 3 = 3 rows, and 0 items give 0 rows.
            return (mDocuementItemList.size() + COLUMN_COUNT - 1) / COLUMN_COUNT;
        }

        @Override
        public Object getItem(int i) {
            // Always returns an array of COLUMN_COUNT slots, and the slots past the end of the
            // list stay null. Row 2 of 7 items starts at k = 6, so slot 0 holds item 6 and slots 1
            // and 2 are null.
            DocumentItem[] itemList = new DocumentItem[COLUMN_COUNT];
            int k = i * COLUMN_COUNT;
            for (int j = 0; k < mDocuementItemList.size() && j < COLUMN_COUNT; j++, k++) {
                itemList[j] = mDocuementItemList.get(k);
            }
            return itemList;
        }

        @Override
        public long getItemId(int i) {
            // The id is the list index of the row's first item.
            return i * COLUMN_COUNT;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LinearLayout v;
            // A recycled view is reused only when it is a LinearLayout row; anything else gets a
            // freshly built row.
            if (view != null && (view instanceof LinearLayout)) {
                v = (LinearLayout) view;
            } else {
                v = createEmptyItem();
            }
            DocumentItem[] itemList = (DocumentItem[]) getItem(i);
            updateView(v, itemList);
            return v;
        }

        private void updateView(LinearLayout view, DocumentItem[] itemList) {
            for (int i = 0; i < itemList.length; i++) {
                final DocumentItem item = itemList[i];
                // Matches the id that createEmptyItem gave the cell in this column.
                final int itemId = i + ITEM_ID_START;
                View child = view.findViewById(itemId);
                updateChildView(child, item);
            }
        }

        private void updateChildView(View child, final DocumentItem item) {
            // INVISIBLE rather than GONE keeps the empty cell's width, so the cells of a short
            // last row stay aligned with the columns above.
            child.setVisibility(item != null ? View.VISIBLE : View.INVISIBLE);
            // Rebinding is skipped when the cell's tag already equals this item, so a redrawn row
            // does not download its images again.
            if (item != null  && !item.equals(child.getTag(R.id.view_item))) {
                ImageView img = (ImageView) child.findViewById(R.id.img);
                TextView clickRage = (TextView) child.findViewById(R.id.click_rate);
                TextView name = (TextView) child.findViewById(R.id.name);

                new ImageDownloader.Builder()
                    .setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, mGridItemWidth)
                    .build(item.getPic(), img).start();
                clickRage.setText(String.valueOf(item.getPv()));
                name.setText(item.getTitle());

                // Opens TvPlaysDetailActivity with the item's url under the extra "url".
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), TvPlaysDetailActivity.class);
                        intent.putExtra("url", item.getUrl());
                        startActivity(intent);
                    }
                });
            }
            // Set even for null, so a cell hidden in a short row is rebound when it later shows an
            // item again.
            child.setTag(R.id.view_item, item);
        }

        private LinearLayout createEmptyItem() {
            LinearLayout container = new LinearLayout(getActivity());
            for (int c = 0; c < COLUMN_COUNT; c++) {
                View child = getActivity().getLayoutInflater().inflate(R.layout.video_fragment_grid_item, null);
                // Repeats the width and height calculation of the posted runnable for every cell,
                // then subtracts the cell parent's horizontal padding so the image container fits
                // inside it.
                int width = (mListView.getWidth() - mListView.getPaddingLeft() - mListView.getPaddingRight()) / COLUMN_COUNT;
                int height = Math.round(width / ((float) 190) * 146);
                Log.i(TAG, String.format("Grid item w: %s h: %s", width, height));
                View imgContainer = child.findViewById(R.id.img_container);
                int parentPaddingLeft = ((ViewGroup) imgContainer.getParent()).getPaddingLeft();
                int parentPaddingRight = ((ViewGroup) imgContainer.getParent()).getPaddingRight();
                imgContainer.setLayoutParams(new LinearLayout.LayoutParams(width - parentPaddingLeft - parentPaddingRight, height));
                // Lets updateView find this cell by column through findViewById.
                child.setId(c + ITEM_ID_START);
                container.addView(child);
            }
            return container;
        }

    };

    /**
     * Builds the image header and wires the pager and radio group together; the header content
     * stays GONE until updateHeaderImg finds topics.
     */
    private void initHeaderImg() {
        mHeaderContainer = getActivity().getLayoutInflater().inflate(R.layout.video_fragment_top_pic, null);
        mHeaderContent = mHeaderContainer.findViewById(R.id.header_content);
        mListView.addHeaderView(mHeaderContainer);
        mHeaderContent.setVisibility(View.GONE);
        mHeadImg = (ViewPager) mHeaderContainer.findViewById(R.id.view_pager);
        mHeadImgIndex = (RadioGroup) mHeaderContainer.findViewById(R.id.index_container);
        mHeadTitle = (TextView) mHeaderContainer.findViewById(R.id.title);

        final int width = mMetrics.widthPixels;
        // Keeps a 16:5.8 aspect; a 1080 px wide screen gives round(1080 / 16 * 5.8) = 392 px.
        int height = Math.round(width / 16.f * 5.8f);
        mHeadImg.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        mHeadImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                Log.i(TAG, String.format("Head image %s selected", i));
                TopicItem item = mTopicList.get(i);
                mHeadTitle.setText(item.getTitle());
                // The pager and radio group update each other, and each listener acts only when
                // the other differs, so the two don't call each other endlessly.
                if (mHeadImgIndex.getCheckedRadioButtonId() != i + HEADER_INDEX_ID_START) {
                    Log.i(TAG, String.format("Set head checked index to %s", i + HEADER_INDEX_ID_START));
                    mHeadImgIndex.check(i + HEADER_INDEX_ID_START);
                }
            }

        });

        mHeadImgIndex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                Log.i(TAG, String.format("Index %s checked", i));
                if (mHeadImg.getCurrentItem() != i - HEADER_INDEX_ID_START) {
                    Log.i(TAG, String.format("Set current img to %s", i - HEADER_INDEX_ID_START));
                    mHeadImg.setCurrentItem(i - HEADER_INDEX_ID_START);
                }
            }

        });

        // The adapter is set after a post, once the pager's width is known, because
        // instantiateItem sizes its image from the container width.
        mHeadImg.post(new Runnable() {

            @Override
            public void run() {
                mHeadImg.setAdapter(mTopicAdapter);
            }
        });

        // Hands the current topic's url, type and title to Dispatcher; the loading callbacks do
        // nothing here.
        mHeadImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int currentIndex = mHeadImg.getCurrentItem();
                TopicItem item = mTopicList.get(currentIndex);
                final String url = item.getUrl();
                final String title = item.getTitle();
                final int type = item.getType();
                Dispatcher d = new Dispatcher(getActivity(), url, type, title, new Dispatcher.OnLoadingListener() {

                    @Override
                    public void startLoading() {
                    }

                    @Override
                    public void stopLoading() {
                    }
                });
                d.dispatch();
            }
        });

    }

    /**
     * The label stays GONE until a document with a non-empty name arrives.
     */
    private void initCateogryView() {
        View cateogryView = getActivity().getLayoutInflater().inflate(R.layout.video_fragment_cateogry, null);
        mListView.addHeaderView(cateogryView);
        mCategoryContent = cateogryView.findViewById(R.id.text);
        mCategoryContent.setVisibility(View.GONE);
    }

    /**
     * Rebuilds one radio button per topic with ids from HEADER_INDEX_ID_START, refreshes the
     * pager, then selects topic 0. The check triggers the radio group listener, which moves the
     * pager to page 0 if it is elsewhere.
     */
    private void updateHeaderImg() {
        boolean hasHeaderImg = mTopicList.size() > 0;
        mHeaderContent.setVisibility(hasHeaderImg ? View.VISIBLE : View.GONE);
        if (hasHeaderImg) {
            StringBuilder sb = new StringBuilder();
            for (TopicItem t : mTopicList) {
                sb.append(t.getTitle()).append(", ");
            }
            Log.i(TAG, String.format("Update topic: [%s]", sb.toString()));
            // The check is cleared before the buttons are removed, so no removed id stays
            // selected.
            mHeadImgIndex.clearCheck();
            mHeadImgIndex.removeAllViews();
            for (int i = 0; i < mTopicList.size(); i++) {
                RadioButton button = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.video_fragment_top_pic_index, mHeadImgIndex, false);
                button.setId(i + HEADER_INDEX_ID_START);
                mHeadImgIndex.addView(button);
            }
            mTopicAdapter.notifyDataSetChanged();
            mHeadImgIndex.check(HEADER_INDEX_ID_START);
            mHeadTitle.setVisibility(View.VISIBLE);
            mHeadTitle.setText(mTopicList.get(0).getTitle());
        }

    }

    /**
     * Reads mCurrentDocument without a null check, so callers run it only after a document has
     * been stored.
     */
    private void updateCategoryView() {
        boolean hasCategory = mCurrentDocument.getName() != null && mCurrentDocument.getName().length() > 0;
        mCategoryContent.setVisibility(hasCategory ? View.VISIBLE : View.GONE);
        if (hasCategory) {
            // findViewById first tests the view it is called on, so this returns mCategoryContent
            // itself, whose id is text.
            TextView text = (TextView) mCategoryContent.findViewById(R.id.text);
            text.setText(mCurrentDocument.getName());
        }
    }

    /**
     * Remembers whether the request was a refresh or a load-more, so the matching list indicator
     * is stopped, and whether it was the first local read.
     */
    private class VideoDataAsynCallback extends MyIDataAsynCallback {

        private boolean mIsRefresh;
        private boolean mIsFirstTime;

        public VideoDataAsynCallback(Activity activity, boolean isRefresh, boolean isFirst) {
            super(activity);
            mIsRefresh = isRefresh;
            mIsFirstTime = isFirst;
        }

        @Override
        public void onDataReceived(String sUrl, boolean bModified)
                throws Throwable {
            Log.i(TAG, "onDataLoad changed: " + bModified);
            loadResult(sUrl);
            // After the first local read returns unmodified data, the list is asked to start a
            // refresh 500 ms later. mIsFirstTimeRequest is already false then, so a refresh
            // through loadData goes to loadJSON.
            if (!bModified && mIsFirstTime) {
                Log.i(TAG, "is first time and refresh list");
                mListView.setRefreshTime("-");
                mListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mListView.startRefresh();
                    }
                }, 500L);
            }
        }

        private void loadResult(String sUrl) throws Throwable {
            // A reply may arrive after the fragment has left its activity; in that case nothing is
            // touched.
            if (VideoFragment.this.getActivity() != null) {
                if (mIsRefresh) {
                    mListView.stopRefresh();
                } else {
                    mListView.stopLoadMore();
                }
                mListView.setRefreshTime(Tool.getCurrentTime());
                // The received text is parsed as JSON and then into a Document.
                JSONObject obj = new TRSJSONObject(sUrl);
                Document document = Document.parse(obj);
                // Clearing before appending makes a refresh replace the items, while load-more
                // adds to them.
                if (mIsRefresh) {
                	Log.i(TAG, "is refresh, clear items");
                    mDocuementItemList.clear();
                }
                Log.i(TAG, String.format("got topic data: %s got data: %s", document.getTopicList().size(), document.getDataList().size()));
                mDocuementItemList.addAll(document.getDataList());
                mItemAdapter.notifyDataSetChanged();
                mCurrentDocument = document;
                if (mIsRefresh) {
                    mTopicList.clear();
                    mTopicList.addAll(mCurrentDocument.getTopicList());
                }
                // Load-more stays enabled only while pages remain: page index 2 of 3 gives 2 >= 2,
                // so it is disabled; page index 0 of 3 leaves it enabled.
                mListView.setPullLoadEnable(mCurrentDocument.getPageIndex() >= mCurrentDocument.getPageCount() - 1 ? false : true);
                updateHeaderImg();
                updateCategoryView();
                VideoFragment.this.getActivity().sendBroadcast(new Intent(ACTION_DATA_LOAD));
            }
        }

        /**
         * Stops the indicator for this request's kind, shows a toast and broadcasts load_error,
         * leaving the loaded data unchanged.
         */
        @Override
        public void onNetworkError() {
            if (VideoFragment.this.getActivity() != null) {
                if (mIsRefresh) {
                    mListView.stopRefresh();
                } else {
                    mListView.stopLoadMore();
                }
                Log.w(TAG, String.format("onNetworkError url: %s current pageIndex: %s", mUrl, mCurrentDocument != null ? mCurrentDocument.getPageIndex() : null));
                BoToast.makeToast(VideoFragment.this.getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
                VideoFragment.this.getActivity().sendBroadcast(new Intent(ACTION_LOAD_ERROR));
            }
        }

        /**
         * Handled the same way as a network error, with the parse-error message.
         */
        @Override
        public void onParseError(Throwable throwable) {
            if (VideoFragment.this.getActivity() != null) {
                if (mIsRefresh) {
                    mListView.stopRefresh();
                } else {
                    mListView.stopLoadMore();
                }
                Log.w(TAG, String.format("onParseError url: %s current pageIndex: %s", mUrl, mCurrentDocument != null ? mCurrentDocument.getPageIndex() : null));
                BoToast.makeToast(VideoFragment.this.getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
                VideoFragment.this.getActivity().sendBroadcast(new Intent(ACTION_LOAD_ERROR));
            }
        }

    }

    /**
     * Asks for page 0 on a refresh or when nothing is loaded yet, and otherwise the page after the
     * current one, so page index 1 leads to page 2. The first call reads the local copy, and every
     * later call uses the network.
     */
    private void loadData(boolean isRefresh) {
        int documentIndex = mCurrentDocument == null || isRefresh ? 0 : mCurrentDocument.getPageIndex() + 1;
        if (mIsFirstTimeRequest) {
            Log.i(TAG, String.format("load local data, is refresh: %s document index: %s url: %s",
                    isRefresh, documentIndex, Document.getUrl(mUrl, documentIndex)));
            mRemoveDataService.loadLocalJSON(Document.getUrl(mUrl, documentIndex),
                    new VideoDataAsynCallback(getActivity(), isRefresh, true));
            mIsFirstTimeRequest = false;
        } else {
            Log.i(TAG, String.format("load data, is refresh: %s document index: %s url: %s",
                    isRefresh, documentIndex, Document.getUrl(mUrl, documentIndex)));
            mRemoveDataService.loadJSON(Document.getUrl(mUrl, documentIndex),
                    new VideoDataAsynCallback(getActivity(), isRefresh, false));

        }
    }

    /**
     * Unregistered here and registered in onResume, so only resumed fragments react to
     * page-selected broadcasts.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        getActivity().registerReceiver(mReceiver, new IntentFilter(ACTION_PAGE_SELECTED));
        super.onResume();
    }

    /**
     * This and the lifecycle overrides that follow only log the callback and delegate to Fragment.
     */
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

    /**
     * With no document yet it starts a refresh and broadcasts ACTION_LOADING; otherwise it redraws
     * both headers from the stored topics and document without loading again.
     */
    public void onDisplay() {
        Log.i(TAG, "onDisplay");
        if (mCurrentDocument == null) {
            loadData(true);
            getActivity().sendBroadcast(new Intent(ACTION_LOADING));
        } else {
            updateHeaderImg();
            updateCategoryView();
        }
    }
}

/*
 * Shows a music recommendation screen: a swipeable banner of topics above a pull-to-refresh grid
 * of recommended items, plus a bottom player bar. onCreateView reads the cached feed JSON through
 * RemoteDataService. Its callback builds the banner pages with getData and the grid rows with
 * getListData, then posts to a Handler that installs both adapters and hides the loading view.
 * Later pulls go through a DefaultXListViewListener that is handed this fragment as its
 * IDataUpdateCallback. getListData writes rows into the shared recommendList field, with two cells
 * per row for Tibetan and three otherwise, and the player bar controller lives from onResume to
 * onPause.
 */
package com.calbedor.media.app.music.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.calbedor.components.download.DownloadDao;
import com.calbedor.components.download.DownloadEntity;
import com.calbedor.media.XizangVoiceApplication;
import com.calbedor.media.app.mainactivity.Dispatcher;
import com.calbedor.media.app.music.adapter.MusicRecommendGridAdapter;
import com.calbedor.media.app.music.adapter.MusicViewPagerAdapter;
import com.calbedor.media.app.music.bottom.MusicPlayControl;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Tool;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.widget.xlistview.DefaultXListViewListener;
import com.calbedor.widget.xlistview.IDataUpdateCallback;
import com.calbedor.widget.xlistview.XListView;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.view.BoToast;
import com.calbedor.xizang.voice.view.PageControlView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.jalvaria.util.json.JSONObjectHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own page-change listener to move the dot indicator, and as the data callback for the
 * grid's refresh and load-more results.
 */
public class MusicRecommendFrag extends Fragment implements ViewPager.OnPageChangeListener, IDataUpdateCallback {

    /**
     * Feed address resolved in onCreate. It is used both for the cached load and by the pull
     * listener, so onCreate must run before onCreateView.
     */
    private String mYYTJUrl;
    /**
     * Topic array from the last getData call. The banner click indexes it with the pager's current
     * item, so page order has to match array order.
     */
    private JSONArray mCurrentTopicData;

    private ViewPager mPager;//页卡内容
    private List<View> listViews; // Tab页面列表

    private View loadLayout;

    /**
     * Zero-based index and total page count from the last parsed page_info; the last page is
     * reached when pageCount equals pageIndex + 1.
     */
    private int pageIndex;
    private int pageCount;

    private String backJson;

    private MusicRecommendGridAdapter gridAdapter;
    private ViewGroup musicLayout;
    private View gridViewLayout;
    private View topPicLayout;

    private XListView mGridView;

    /**
     * Grid rows, each a map keyed title1/poster1/url1 up to title3/poster3/url3. Every parse
     * appends to this same list object and returns it, so the adapter built on it sees new rows
     * after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, Object>> recommendList = new ArrayList<HashMap<String, Object>>();

    private PageControlView musicPageControlView;

    private ImageView playListView;
    private ImageView albumCover;
    private ImageView play;
    private ImageView playNext;
    private TextView songNameView;
    private TextView singerNameView;
    /**
     * Shared decode options; the static block marks decoded bitmaps purgeable with shareable
     * input, so the system may reclaim their pixel memory under pressure.
     */
    public static final BitmapFactory.Options DEC_OPT = new BitmapFactory.Options();
    private RemoteDataService remoteDataService = new RemoteDataService();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    static {
        DEC_OPT.inInputShareable = true;
        DEC_OPT.inPurgeable = true;
    }

    /**
     * Banner width in pixels, set in onCreateView; the preprocessor below reads the field when it
     * runs, not when the options are built.
     */
    private int topPicWidth;
    /**
     * Options for disk-cached, RGB_565 loads decoded with DEC_OPT; the preprocessor rescales each
     * bitmap before it is shown.
     */
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .displayer(new SimpleBitmapDisplayer())
            .preProcessor(new BitmapProcessor() {

                @Override
                public Bitmap process(Bitmap bitmap) {
                    Bitmap bmp = bitmap;
                    if (bitmap != null && bitmap.getWidth() > 0) {
                        // Target width is three quarters of the banner width. For example,
                        // topPicWidth 1018 gives 763.5 px, and a 1526 px wide source is scaled by
                        // 0.5 on both axes, which keeps its aspect ratio.
                        float width = (float) topPicWidth / 4 * 3;

                        float scale = width / bitmap.getWidth();

                        Matrix m = new Matrix();
                        m.setScale(scale, scale);

                        bmp = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), m, true);
                        // createBitmap can return the source itself when nothing changes, so the
                        // source is recycled only when a new bitmap was made.
                        if (bmp != bitmap) {
                            bitmap.recycle();
                        }
                    }
                    return bmp;
                }
            })
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .resetViewBeforeLoading(true)
            .decodingOptions(DEC_OPT)
            .build();

    /**
     * One spinner shared by the banner click dispatcher and the player controller.
     */
    private ProgressBar playLoading;

    private MusicPlayControl musicPlayControl;

    /**
     * Factory that stores index in the arguments Bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static MusicRecommendFrag newSessionInstance(int index) {
        MusicRecommendFrag mSessionListFragment = new MusicRecommendFrag();
        Bundle args = new Bundle();
        args.putInt("index", index);
        mSessionListFragment.setArguments(args);
        return mSessionListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mYYTJUrl = XizangVoiceApplication.getInstance().getWCMUrl(R.string.music_yytj_path);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_recommend_frag, container, false);

        musicLayout = (ViewGroup) view.findViewById(R.id.music_recommand_content);
        loadLayout = view.findViewById(R.id.music_recommend_loading_layout);
        playLoading = (ProgressBar) view.findViewById(R.id.music_play_loading_progress);

        // The header is inflated without a parent, so layout params from its XML root are dropped;
        // the pager and background get explicit params below.
        topPicLayout = LayoutInflater.from(getActivity()).inflate(R.layout.music_top_pic_layout, null);
        mPager = (ViewPager) topPicLayout.findViewById(R.id.music_recommendViewPager);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        // Banner width is the screen width less 62 px, and its height is 7/16 of that. A 1080 px
        // screen gives 1018 by 445, since 7126 / 16 is truncated.
        topPicWidth = width - 62;
        int topPicHeight = topPicWidth * 7 / 16;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(topPicWidth, topPicHeight);
        mPager.setLayoutParams(params);

        View mTopViewpagerBg = topPicLayout.findViewById(R.id.music_top_bg);
        RelativeLayout.LayoutParams paramsTopBg = new RelativeLayout.LayoutParams(topPicWidth, RelativeLayout.
                LayoutParams.WRAP_CONTENT);
        // The background takes the banner width and is pinned to the bottom edge of
        // music_top_layout.
        paramsTopBg.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.music_top_layout);
        mTopViewpagerBg.setLayoutParams(paramsTopBg);

        mPager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clicks before the first successful parse, or with an empty topic list, do
                // nothing.
                if(mCurrentTopicData == null || mCurrentTopicData.length() == 0)
                    return;

                int item = mPager.getCurrentItem();
                JSONObject topicData = null;
                try {
                    // An index past the array end throws here; topicData then stays null and the
                    // click is ignored.
                    topicData = mCurrentTopicData.getJSONObject(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(topicData != null){
                    JSONObjectHelper topicJson = new JSONObjectHelper(topicData);
                    String title = topicJson.getString("title", null);
                    String url = topicJson.getString("URL", null);
                    int type = topicJson.getInt("type", 0);
                    // The dispatcher gets the topic's URL, its type (0 when absent) and its title,
                    // and toggles the shared spinner through the loading callbacks.
                    Dispatcher d = new Dispatcher(getActivity(), url, type, title, new Dispatcher.OnLoadingListener() {
                        @Override
                        public void startLoading() {
                            playLoading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void stopLoading() {
                            playLoading.setVisibility(View.GONE);
                        }
                    });
                    d.dispatch();
                }
            }
        });
        musicPageControlView = (PageControlView) topPicLayout.findViewById(R.id.music_scroll_point);

        gridViewLayout = LayoutInflater.from(getActivity()).inflate(R.layout.music_recommend_gridview_layout, null);
        mGridView = (XListView) gridViewLayout.findViewById(R.id.music_recommend);
        // The banner becomes the grid's header row and scrolls with it. It is added here, before
        // handleMessage sets the adapter.
        mGridView.addHeaderView(topPicLayout);
        mGridView.setPullLoadEnable(true);
        mGridView.setPullRefreshEnable(true);
        // The listener receives the feed URL and this fragment, which is the route by which
        // refresh and loadMore results come back.
        mGridView.setXListViewListener(new DefaultXListViewListener(getActivity(), mYYTJUrl, this));

        final LayoutInflater _inflater = inflater;
        albumCover = (ImageView) view.findViewById(R.id.player_imageView1);
        playListView = (ImageView) view.findViewById(R.id.player_playlist);
        play = (ImageView) view.findViewById(R.id.player_play);
        playNext = (ImageView) view.findViewById(R.id.player_next);
        songNameView = (TextView) view.findViewById(R.id.song_name);
        singerNameView = (TextView) view.findViewById(R.id.singer_name);

        // Reads the locally cached copy of the feed; a null result skips all setup below.
        remoteDataService.loadLocalJSON(mYYTJUrl, new BaseDataAsynCallback() {
            @Override
            public void onDataLoad(String _result, boolean bIsChanged) {
                // The callback may fire after the fragment has left its activity. getData and
                // getListData both need getActivity(), so it stops early.
                if(getActivity() == null) {
                    return;
                }

                if(_result != null){
                    backJson = _result;
                    listViews = getData(_inflater, _result);
                    // Clearing first matters because getListData appends to this same list and
                    // returns it.
                    recommendList.clear();
                    recommendList = getListData(_result, false);
                    // View setup is passed to handler, which runs it on the Looper of the thread
                    // that built the fragment; the what value is not read.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.sendToTarget();
                }
            }

            @Override
            public void onDataChanged() {
                // When the service reports changed data, the grid starts a refresh as if the user
                // had pulled.
                mGridView.startRefresh();
            }

        });

        mPager.setOnPageChangeListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new controller is built on every resume from the player-bar views and the shared
        // spinner. onPause unregisters and drops it, so the two calls stay paired.
        musicPlayControl = new MusicPlayControl(getActivity(), albumCover, play, playNext, songNameView,
                singerNameView, playLoading, playListView);
        musicPlayControl.backRefresh();
        musicPlayControl.broadcast();
    }


    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // listViews cannot be null here, because getData returns an empty list rather than
            // null when the JSON is bad.
            musicPageControlView.setCount(listViews.size());
            MusicViewPagerAdapter adapter = new MusicViewPagerAdapter(listViews);
            mPager.setAdapter(adapter);

            gridAdapter = new MusicRecommendGridAdapter(getActivity(), recommendList);
            mGridView.setAdapter(gridAdapter);
            // The grid layout is attached only after both adapters are set, then the loading view
            // is hidden.
            musicLayout.addView(gridViewLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadLayout.setVisibility(View.GONE);
        }

    };


    /**
     * Builds one banner page per entry of topic_datas and keeps the array for the click handler.
     * On a JSONException it returns the pages built so far, possibly none.
     */
    private List<View> getData(LayoutInflater inflater, String json) {
        List<View> mList = new ArrayList<View>();
        try {
            TRSJSONObject jsonObj = new TRSJSONObject(json);
            TRSJSONArray topicDatas = (TRSJSONArray) jsonObj.getJSONArray("topic_datas");
            mCurrentTopicData = topicDatas;
            for (int i = 0; i < topicDatas.length(); i++) {
                TRSJSONObject topicData = (TRSJSONObject) topicDatas.getJSONObject(i);
                View view = inflater.inflate(R.layout.music_recommend_viewpager_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.music_recommend_top_pic);
                TextView textView = (TextView) view.findViewById(R.id.music_recommend_top_text);
                DisplayMetrics metric = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
                int width = metric.widthPixels;

                // Repeats the size math from onCreateView in locals; this local hides the field of
                // the same name.
                int topPicWidth = width - 62;
                int topPicHeight = topPicWidth * 7 / 16;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(topPicWidth, topPicHeight);
                imageView.setLayoutParams(params);

                // Loads the topic's pic URL into the image with the default-picture option and the
                // banner width.
                new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC, topPicWidth).build(
                        topicData.getString("pic"),
                        imageView
                ).start();

                textView.setText("");
                mList.add(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mList;
    }


    /**
     json返回数据，格式转换为ListView要求的数据
     */
    private ArrayList<HashMap<String, Object>> getListData(String json, Boolean isLoadMore){
        // 获取当前界面的语言信息
        Resources resource = getActivity().getResources();
        // The layout depends on the current locale's language: "bo" gets two cells per row and any
        // other language three. With isLoadMore false, the first cell of row 0 is a download-count
        // tile, so feed items shift one slot right. With isLoadMore true, items are packed from
        // the first slot.
        Configuration curConf = resource.getConfiguration();
        String languageType = curConf.locale.getLanguage();
        if ("bo".equals(languageType)) {
            // 当前界面为藏文
            if(!isLoadMore){
                DownloadDao dao = new DownloadDao(getActivity());
                // Counts saved downloads with category 2 in the current app language. Only the
                // count is kept, so the DAO is closed straight away.
                List<DownloadEntity> downloadList = dao.getEntities("category=? AND language = ?", new String[]{"2", Tool.getLanguage(getActivity())});
                dao.close();
                try {
                    TRSJSONObject jsonObj = new TRSJSONObject(json);
                    TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.getJSONObject("page_info");
                    pageCount = pageInfo.getInt("page_count");
                    pageIndex = pageInfo.getInt("page_index");
                    // page_index is zero-based: page_count 3 with page_index 2 marks the last page
                    // and sets the no-more-data footer.
                    if(pageCount == (pageIndex + 1))
                    {
                        mGridView.setFooterText(getResources().getString(R.string.no_more_data));
                    }

                    JSONArray datas = jsonObj.getJSONArray("datas");
                    // The +1 reserves a slot for the tile. With 4 items, num is 5 and there are
                    // two full rows (tile with item 0, then items 1 and 2), and remainder 1 puts
                    // item 3 alone in a last row.
                    int num = datas.length() + 1;
                    int intNum = num / 2;
                    int remainder = num % 2;
                    if(intNum > 0)
                    {
                        for (int i = 0; i < intNum; i++) {
                            if(i == 0)
                            {
                                TRSJSONObject data2 = (TRSJSONObject)datas.getJSONObject(0);
                                HashMap<String, Object> map = new HashMap<String, Object>();

                                map.put("title1", R.string.music_my_love);
                                // title1 holds a string resource id (an Integer), not text, and
                                // the tile has no poster1 or url1, so the adapter has to tell the
                                // two kinds of cell apart.
                                map.put("number1", downloadList.size() + "");

                                map.put("poster2", data2.getString("spic"));
                                map.put("title2", data2.getString("title"));
                                map.put("url2", data2.getString("url"));
                                recommendList.add(map);
                            }
                            else
                            {
                                // Row i starts at i*2-1 because slot 0 of row 0 went to the tile,
                                // so row 1 takes items 1 and 2.
                                TRSJSONObject data1 = (TRSJSONObject)datas.getJSONObject(i * 2 - 1);
                                TRSJSONObject data2 = (TRSJSONObject)datas.getJSONObject(i * 2);
                                HashMap<String, Object> map = new HashMap<String, Object>();

                                map.put("poster1", data1.getString("spic"));
                                map.put("title1", data1.getString("title"));
                                map.put("url1", data1.getString("url"));

                                map.put("poster2", data2.getString("spic"));
                                map.put("title2", data2.getString("title"));
                                map.put("url2", data2.getString("url"));
                                recommendList.add(map);
                            }
                        }

                        if (remainder == 1){
                            // intNum * 2 - 1 is the last item's index; with 4 items it is 3.
                            TRSJSONObject data1 = (TRSJSONObject)datas.getJSONObject(intNum * 2 - 1);
                            HashMap<String, Object> map = new HashMap<String, Object>();

                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            // Empty trailing slots get their keys with explicit null values.
                            map.put("poster2", null);
                            map.put("title2", null);
                            map.put("url2", null);
                            recommendList.add(map);
                        }
                    }else{
                        // intNum 0 here means an empty item array, so num is 1 and only the tile
                        // row is added.
                        if(remainder == 1){
                            HashMap<String, Object> map = new HashMap<String, Object>();

                            map.put("title1", R.string.music_my_love);
                            map.put("number1", downloadList.size() + "");

                            map.put("poster2", null);
                            map.put("title2", null);
                            map.put("url2", null);
                            recommendList.add(map);
                        }
                    }
                } catch (JSONException e) {
                    // Rows appended before a JSONException stay in the list.
                    e.printStackTrace();
                }
            }else{
                try {
                    TRSJSONObject jsonObj = new TRSJSONObject(json);
                    // The load-more branch casts get() results directly. A value of another type
                    // raises ClassCastException, which is not caught here and goes to the caller.
                    TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.get("page_info");
                    pageCount = pageInfo.getInt("page_count");
                    pageIndex = pageInfo.getInt("page_index");
                    if(pageCount == (pageIndex + 1))
                    {
                        mGridView.setFooterText(getResources().getString(R.string.no_more_data));
                    }

                    JSONArray datas = (JSONArray) jsonObj.get("datas");
                    // No tile on later pages, so items pair from index 0. For example, 5 items
                    // give rows (0,1) and (2,3), plus a half-filled row with item 4.
                    int num = datas.length();
                    int intNum = num / 2;
                    int remainder = num % 2;
                    if(intNum > 0){
                        for (int i = 0; i < intNum; i++) {
                            TRSJSONObject data1 = (TRSJSONObject) datas.get(i * 2);
                            TRSJSONObject data2 = (TRSJSONObject) datas.get(i * 2 + 1);

                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            map.put("poster2", data2.getString("spic"));
                            map.put("title2", data2.getString("title"));
                            map.put("url2", data2.getString("url"));
                            recommendList.add(map);
                        }
                        if (remainder == 1){
                            TRSJSONObject data1 = (TRSJSONObject) datas.get(intNum * 2);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            map.put("poster2", null);
                            map.put("title2", null);
                            map.put("url2", null);
                            recommendList.add(map);
                        }
                    }else{
                        // A single item makes one half-filled row; an empty page adds nothing.
                        if (remainder == 1) {
                            TRSJSONObject data1 = (TRSJSONObject) datas.get(0);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            map.put("poster2", null);
                            map.put("title2", null);
                            map.put("url2", null);
                            recommendList.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 当前界面为非藏文
            if(!isLoadMore){
                DownloadDao dao = new DownloadDao(getActivity());
                List<DownloadEntity> downloadList = dao.getEntities("category=? AND language = ?", new String[]{"2", Tool.getLanguage(getActivity())});
                dao.close();
                try {
                    TRSJSONObject jsonObj = new TRSJSONObject(json);

                    TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.getJSONObject("page_info");
                    pageCount = pageInfo.getInt("page_count");
                    pageIndex = pageInfo.getInt("page_index");
                    if(pageCount == (pageIndex + 1))
                    {
                        mGridView.setFooterText(getResources().getString(R.string.no_more_data));
                    }

                    JSONArray datas = jsonObj.getJSONArray("datas");
                    // Three-column form of the same slot shift. For example, 7 items give num 8,
                    // intNum 2 and remainder 2: the rows are tile+0+1 and 2+3+4, then a row with
                    // items 5 and 6.
                    int num = datas.length() + 1;
                    int intNum = num / 3;
                    int remainder = num % 3;
                    if(intNum > 0){
                        for (int i = 0; i < intNum; i++) {
                            if(i == 0){
                                // Items 0 and 1 exist whenever intNum > 0, since num >= 3 means at
                                // least two items.
                                TRSJSONObject data2 = (TRSJSONObject)datas.getJSONObject(0);
                                TRSJSONObject data3 = (TRSJSONObject)datas.getJSONObject(1);
                                HashMap<String, Object> map = new HashMap<String, Object>();

                                map.put("title1", R.string.music_my_love);
                                map.put("number1", downloadList.size() + "");

                                map.put("poster2", data2.getString("spic"));
                                map.put("title2", data2.getString("title"));
                                map.put("url2", data2.getString("url"));

                                map.put("poster3", data3.getString("spic"));
                                map.put("title3", data3.getString("title"));
                                map.put("url3", data3.getString("url"));
                                recommendList.add(map);
                            }else{
                                // Row i covers items i*3-1 through i*3+1, so row 1 takes items 2,
                                // 3 and 4.
                                TRSJSONObject data1 = (TRSJSONObject)datas.getJSONObject(i * 3 - 1);
                                TRSJSONObject data2 = (TRSJSONObject)datas.getJSONObject(i * 3);
                                TRSJSONObject data3 = (TRSJSONObject)datas.getJSONObject(i * 3 + 1);
                                HashMap<String, Object> map = new HashMap<String, Object>();

                                map.put("poster1", data1.getString("spic"));
                                map.put("title1", data1.getString("title"));
                                map.put("url1", data1.getString("url"));

                                map.put("poster2", data2.getString("spic"));
                                map.put("title2", data2.getString("title"));
                                map.put("url2", data2.getString("url"));

                                map.put("poster3", data3.getString("spic"));
                                map.put("title3", data3.getString("title"));
                                map.put("url3", data3.getString("url"));
                                recommendList.add(map);
                            }
                        }

                        if(remainder == 1){
                            // intNum * 3 - 1 is the first item after the full rows; with 6 items,
                            // num is 7 and the lone last item is index 5.
                            TRSJSONObject data1 = (TRSJSONObject)datas.getJSONObject(intNum * 3 - 1);
                            HashMap<String, Object> map = new HashMap<String, Object>();

                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            map.put("poster2", null);
                            map.put("title2", null);
                            map.put("url2", null);

                            map.put("poster3", null);
                            map.put("title3", null);
                            map.put("url3", null);
                            recommendList.add(map);
                        }else if(remainder == 2){
                            TRSJSONObject data1 = (TRSJSONObject)datas.getJSONObject(intNum * 3 - 1);
                            TRSJSONObject data2 = (TRSJSONObject)datas.getJSONObject(intNum * 3);
                            HashMap<String, Object> map = new HashMap<String, Object>();

                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            map.put("poster2", data2.getString("spic"));
                            map.put("title2", data2.getString("title"));
                            map.put("url2", data2.getString("url"));

                            map.put("poster3", null);
                            map.put("title3", null);
                            map.put("url3", null);
                            recommendList.add(map);
                        }
                    }else{
                        // With intNum 0, remainder 1 means no items (the tile alone) and remainder
                        // 2 means one item beside the tile.
                        if(remainder == 1){
                            HashMap<String, Object> map = new HashMap<String, Object>();

                            map.put("title1", R.string.music_my_love);
                            map.put("number1", downloadList.size() + "");

                            map.put("poster2", null);
                            map.put("title2", null);
                            map.put("url2", null);

                            map.put("poster3", null);
                            map.put("title3", null);
                            map.put("url3", null);
                            recommendList.add(map);
                        }else if(remainder == 2){
                            TRSJSONObject data2 = (TRSJSONObject)datas.get(0);
                            HashMap<String, Object> map = new HashMap<String, Object>();

                            map.put("title1", R.string.music_my_love);
                            map.put("number1", downloadList.size() + "");

                            map.put("poster2", data2.getString("spic"));
                            map.put("title2", data2.getString("title"));
                            map.put("url2", data2.getString("url"));

                            map.put("poster3", null);
                            map.put("title3", null);
                            map.put("url3", null);
                            recommendList.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                try {
                    TRSJSONObject jsonObj = new TRSJSONObject(json);
                    TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.get("page_info");
                    pageCount = pageInfo.getInt("page_count");
                    pageIndex = pageInfo.getInt("page_index");
                    if(pageCount == (pageIndex + 1))
                    {
                        mGridView.setFooterText(getResources().getString(R.string.no_more_data));
                    }

                    JSONArray datas = (JSONArray) jsonObj.get("datas");
                    int num = datas.length();
                    // Without the tile, 4 items give one full row (0,1,2) and a remainder row with
                    // item 3.
                    int intNum = num / 3;
                    int remainder = num % 3;
                    if(intNum > 0){
                        for (int i = 0; i < intNum; i++) {
                            TRSJSONObject data1 = (TRSJSONObject) datas.get(i * 3);
                            TRSJSONObject data2 = (TRSJSONObject) datas.get(i * 3 + 1);
                            TRSJSONObject data3 = (TRSJSONObject) datas.get(i * 3 + 2);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            map.put("poster2", data2.getString("spic"));
                            map.put("title2", data2.getString("title"));
                            map.put("url2", data2.getString("url"));

                            map.put("poster3", data3.getString("spic"));
                            map.put("title3", data3.getString("title"));
                            map.put("url3", data3.getString("url"));
                            recommendList.add(map);
                        }
                        if(remainder == 1){
                            TRSJSONObject data1 = (TRSJSONObject) datas.get(intNum * 3);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            map.put("poster2", null);
                            map.put("title2", null);
                            map.put("url2", null);

                            map.put("poster3", null);
                            map.put("title3", null);
                            map.put("url3", null);
                            recommendList.add(map);
                        }else if(remainder == 2){
                            TRSJSONObject data1 = (TRSJSONObject) datas.get(intNum * 3);
                            TRSJSONObject data2 = (TRSJSONObject) datas.get(intNum * 3 + 1);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            map.put("poster2", data2.getString("spic"));
                            map.put("title2", data2.getString("title"));
                            map.put("url2", data2.getString("url"));

                            map.put("poster3", null);
                            map.put("title3", null);
                            map.put("url3", null);
                            recommendList.add(map);
                        }
                    }else{
                        if (remainder == 1) {
                            TRSJSONObject data1 = (TRSJSONObject) datas.get(0);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            map.put("poster2", null);
                            map.put("title2", null);
                            map.put("url2", null);

                            map.put("poster3", null);
                            map.put("title3", null);
                            map.put("url3", null);
                            recommendList.add(map);
                        }else if(remainder == 2){
                            TRSJSONObject data1 = (TRSJSONObject) datas.get(0);
                            TRSJSONObject data2 = (TRSJSONObject) datas.get(1);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("poster1", data1.getString("spic"));
                            map.put("title1", data1.getString("title"));
                            map.put("url1", data1.getString("url"));

                            map.put("poster2", data2.getString("spic"));
                            map.put("title2", data2.getString("title"));
                            map.put("url2", data2.getString("url"));

                            map.put("poster3", null);
                            map.put("title3", null);
                            map.put("url3", null);
                            recommendList.add(map);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns the field itself, so callers that assign the result keep the same list object.
        return recommendList;
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg0 is the position of the first page currently shown, so the indicator follows it
        // while dragging, not only when a swipe settles.
        musicPageControlView.setCurrentItem(arg0);
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    /**
     * Replaces the grid with a fresh first page: the list is cleared and refilled in place, the
     * adapter is notified and the pull header is closed. Any exception, including non-JSON ones
     * from getListData, shows a parse-error toast and still closes the header.
     */
    @Override
    public void refresh(String _result) {
        if(_result != null){
            try{
                recommendList.clear();
                recommendList = getListData(_result, false);

                gridAdapter.notifyDataSetChanged();
                mGridView.setRefreshTime(Tool.getCurrentTime());
                mGridView.stopRefresh();
            } catch (Exception e){
                e.printStackTrace();
                BoToast.makeToast(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
                if(mGridView != null){
                    mGridView.stopRefresh();
                }
            }
        } else {
            // A null result still stamps the refresh time and closes the header.
            mGridView.setRefreshTime(Tool.getCurrentTime());
            mGridView.stopRefresh();
        }

    }

    @Override
    public void loadMore(String _result) {
        if (_result != null){
            try{
                recommendList = getListData(_result, true);
                gridAdapter.notifyDataSetChanged();
                mGridView.stopLoadMore();
            } catch (Exception e){
                e.printStackTrace();
                BoToast.makeToast(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
                mGridView.stopLoadMore();
            }
        } else {
            mGridView.stopLoadMore();
            mGridView.setFooterText(getResources().getString(R.string.no_more_data));
        }
    }

    @Override
    public void loadFailed() {
        // A failed page load shows an error toast and closes the footer spinner; rows already
        // shown are kept.
        BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
        mGridView.stopLoadMore();
    }

    @Override
    public void refreshFailed() {
        // A failed refresh keeps the current rows, shows the same toast and closes the pull
        // header.
        BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
        mGridView.stopRefresh();
    }


    @Override
    public int getPageCount() {
        // Reports page_count from the most recent parse; it is 0 before any page has been parsed.
        return pageCount;
    }

    @Override
    public void onPause() {
        // Unregisters the controller on every pause. Clearing the field lets the next onResume
        // build a fresh one.
        if(musicPlayControl != null) {
            musicPlayControl.unRegister();
            musicPlayControl = null;
        }
        super.onPause();
    }

}

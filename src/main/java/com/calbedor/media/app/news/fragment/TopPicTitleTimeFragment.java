/*
 * Shows a news list with a swipeable strip of top pictures above it, all from one JSON feed whose
 * URL comes from the fragment argument "json_url". onCreateView puts the picture strip in as a
 * list header and starts the first load. When the load finishes, parseDocuments fills the
 * top-picture and list document lists, initTopImages builds one image and one dot per top picture,
 * and initTopPicLayout wires the pager. Pull-to-refresh replaces every list in place through
 * refresh. Loading more through loadMore appends only list rows. The picture, dot and top-document
 * lists stay index-aligned so a pager position picks the matching dot, title and URL.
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
import com.calbedor.media.app.news.adapter.TopPicPagerAdapter;
import com.calbedor.media.app.news.adapter.TopPicTitleTimeListAdapter;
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

public class TopPicTitleTimeFragment extends AutoRefreshFragment implements ViewPager.OnPageChangeListener, IDataUpdateCallback {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Page total and zero-based page index from the last parsed "page_info"; both stay 0 until a
     * response has been parsed.
     */
    private int mPageCount;
    private int mPageIndex;

    private List<Document> mDocuments;
    private List<Document> mTopPicDocuments;


    /**
     * Pager pages, one per entry of mTopPicDocuments and in the same order.
     */
    private List<View> mImageViews;
    /**
     * One indicator dot per top picture, rebuilt on every initTopImages call.
     */
    private List<ImageView> mDotViews;
    private TopPicPagerAdapter mPicPagerAdapter;


    private TopPicTitleTimeListAdapter mAdapter;
    private View mLoadingLayout;

    private ViewGroup mDotsLayout;
    private View mTopPicView;
    private String mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The picture strip is inflated separately and added as a header, so it scrolls with the
        // list and shifts list positions by the header rows.
        View v = inflater.inflate(R.layout.reader_content_list_fragment, null);
        mListView = (XListView) v.findViewById(R.id.reader_listview);
        mLoadingLayout = v.findViewById(R.id.reader_loading_layout);
        mTopPicView = inflater.inflate(R.layout.top_pic_layout, null);
        mListView.addHeaderView(mTopPicView);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        // Starts the asynchronous load; views stay hidden behind mLoadingLayout until onDataLoad
        // runs.
        getData();
        return v;
    }

    private void getData() {
        mDocuments = new ArrayList<>();
        mTopPicDocuments = new ArrayList<>();
        mImageViews = new ArrayList<>();
        // Requires arguments holding "json_url"; with no arguments set, getArguments() returns
        // null and this line throws.
        mUrl = getArguments().getString("json_url");
        RemoteDataService mDataService = new RemoteDataService();
        // Both callbacks check getActivity() because they can arrive after the fragment has
        // detached, when there is no context for toasts or intents.
        mDataService.loadLocalJSON(mUrl, new AutoRefreshFragment.AutoRefreshDataAsynCallback() {

            @Override
            public void onError(String result) {
                if (getActivity() != null) {
                    BoToast.makeToast(getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onDataLoad(String result) {
                if (getActivity() != null) {
                    try {
                        mLoadingLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // Order matters: parsing fills the lists that initTopImages reads, and
                        // initTopPicLayout needs the images and dots that initTopImages creates.
                        parseDocuments(result);
                        initTopImages();
                        initTopPicLayout();
                        mAdapter = new TopPicTitleTimeListAdapter(getActivity(), mDocuments);
                        mListView.setAdapter(mAdapter);
                        mListView.setXListViewListener(new DefaultXListViewListener(getActivity(), mUrl, TopPicTitleTimeFragment.this));

                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                Intent intent = new Intent(getActivity(), ReaderDetailWebActivity.class);
                                // The first two positions are not documents, so position 2 maps to
                                // mDocuments index 0. Header taps and any position past the loaded
                                // data are ignored.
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


    private void parseDocuments(String result) throws JSONException {
        TRSJSONObject jSon = new TRSJSONObject(result);
        // page_index is zero-based: with page_count 3 and page_index 2 the sum 2+1 equals 3, so
        // this is the last page and the footer shows the no-more-data text.
        TRSJSONObject pageInfo = (TRSJSONObject) jSon.getJSONObject("page_info");
        mPageCount = pageInfo.getInt("page_count");
        mPageIndex = pageInfo.getInt("page_index");

        if (mPageCount == (mPageIndex + 1)) {
            mListView.setFooterText(getResources().getString(
                    R.string.no_more_data));
        }

        //解析top_pic数据
        JSONArray topjsonArray = jSon.getJSONArray("topic_datas");
        // Top items have no abstract, so abs is null. Their "pic" field goes into the same image
        // slot that list rows fill from "spic".
        for (int i = 0; i < topjsonArray.length(); i++) {
            TRSJSONObject mJSONObject = (TRSJSONObject) topjsonArray.getJSONObject(i);
            String title = mJSONObject.getString("title");
            String pv = mJSONObject.getString("pv");
            String time = mJSONObject.getString("date");
            String imageUrl = mJSONObject.getString("pic");
            String url = mJSONObject.getString("url");
            String abs = null;
            Document document = new Document(title, pv, time, imageUrl, url, abs);
            mTopPicDocuments.add(document);
        }

        //解析 标题 列表数据
        JSONArray jsonArray = jSon.getJSONArray("datas");
        // Any missing key throws JSONException partway through, which can leave the lists holding
        // only part of the page.
        for (int i = 0; i < jsonArray.length(); i++) {
            TRSJSONObject mJSONObject = (TRSJSONObject) jsonArray.getJSONObject(i);
            String title = mJSONObject.getString("title");
            String pv = mJSONObject.getString("pv");
            String time = mJSONObject.getString("date");
            String imageUrl = mJSONObject.getString("spic");
            String url = mJSONObject.getString("url");
            String abs = mJSONObject.getString("abstract");
            Document mReader = new Document(title, pv, time, imageUrl, url, abs);
            mDocuments.add(mReader);
        }
    }

    /**
     * Rebuilds mDotViews from scratch but appends to mImageViews, so callers must clear
     * mImageViews first, as getData and refresh do.
     */
    private void initTopImages() {
        mDotViews = new ArrayList<>();
        DisplayImageOptions options = XizangVoiceApplication.bigPicDisplayOptions;
        ImageLoader imageLoader = ImageLoader.getInstance();
        for (int i = 0; i < mTopPicDocuments.size(); i++) {
            Document document = mTopPicDocuments.get(i);
            //顶部图片
            ImageView image = new ImageView(getActivity());
            mImageViews.add(image);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image loads asynchronously into the view; the page shows an empty ImageView
            // until the load completes.
            imageLoader.displayImage(document.getSpic(), image, options, new SimpleImageLoadingListener());
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            //小圆点
            ImageView dot = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in raw pixels, not dp, so the gap between dots changes with screen
            // density.
            params.leftMargin = 2;
            params.rightMargin = 2;
            dot.setLayoutParams(params);

            dot.setImageResource(R.drawable.common_small__top_dot_dark);
            mDotViews.add(dot);
        }
    }

    private void initTopPicLayout() {
        //初始化顶部图片
        final ViewPager viewPager = (ViewPager) mTopPicView.findViewById(R.id.top_pic_vp);
        // Height keeps a 16:9 ratio to the screen width: width 1080 gives 1080*9/16 = 607.5, cast
        // down to 607.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (MainActivity.screenWidth * 9.0 / 16.0));
        viewPager.setLayoutParams(layoutParams);
        mPicPagerAdapter = new TopPicPagerAdapter(mImageViews);
        viewPager.setAdapter(mPicPagerAdapter);
        // The fragment itself receives page changes, and onPageSelected keeps the dot and title in
        // step with the visible picture.
        viewPager.setOnPageChangeListener(this);
        //viewPager绑定点击事件
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewPager.getCurrentItem();
                // The current pager item indexes mTopPicDocuments directly, which relies on the
                // pages and documents being index-aligned.
                Document document = mTopPicDocuments.get(index);
                boolean isTibet = XizangVoiceApplication.getInstance().getCachedLangType() == XizangVoiceApplication.LangType.Tibet;
                // Tibetan-language users get the native detail screen; every other language gets
                // the web detail screen.
                Class clazz = isTibet ? ReaderDetailActivity.class : ReaderDetailWebActivity.class;
                Intent intent = new Intent(getActivity(), clazz);
                intent.putExtra("url", document.getUrl());
                startActivity(intent);
            }
        });
        //加入小圆点界面
        mDotsLayout = (ViewGroup) mTopPicView.findViewById(R.id.dot_layout);
        initDotsLayout();

    }

    private void initDotsLayout() {
        //加入小圆点界面
        mDotsLayout.removeAllViews();
        // Dots appear only when there are two or more pictures. With one picture no dots are
        // shown, but the title is still drawn.
        if (mImageViews.size() > 1) {
            for (int i = 0; i < mImageViews.size(); i++) {
                mDotsLayout.addView(mDotViews.get(i));
            }
            drawPoint(0);
        }
        //初始化标题显示
        if (!mTopPicDocuments.isEmpty()) {
            drawTitle(0);
        }
    }

    /**
     * 绘制小点
     */
    private void drawPoint(int position) {
        // All dots go dark first, then only the one at position is lit; position must be a valid
        // index into mDotViews.
        for (int i = 0; i < mDotViews.size(); i++) {
            mDotViews.get(i).setImageResource(R.drawable.common_small__top_dot_dark);
        }
        mDotViews.get(position).setImageResource(R.drawable.common_small__top_dot_light);
    }

    /**
     * 绘制title
     */
    private void drawTitle(int position) {
        // Looked up on each call rather than cached. Text is trimmed so leading or trailing
        // whitespace in the feed does not show.
        TextView titleView = (TextView) mTopPicView.findViewById(R.id.top_title);
        titleView.setText(mTopPicDocuments.get(position).getTitle().trim());
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Position is the new pager index; it matches both dot and top-document indexes because all
     * three lists are built in the same loop order.
     */
    @Override
    public void onPageSelected(int position) {
        drawPoint(position);
        drawTitle(position);
    }

    @Override
    public void refresh(String result) {
        // A null result means no new data arrived: the list only updates its refresh time and
        // closes the refresh header.
        if (result != null) {
            // Snapshots are taken before clearing, so a failed parse can restore the previous
            // contents.
            List<Document> oldDocuments = new ArrayList<>(mDocuments);
            List<Document> oldTopPicDocuments = new ArrayList<>(mTopPicDocuments);
            List<View> oldImageViews = new ArrayList<>(mImageViews);
            // Lists are cleared and refilled in place rather than reassigned to new lists.
            mDocuments.clear();
            mTopPicDocuments.clear();
            mImageViews.clear();
            try {
                parseDocuments(result);

                initTopImages();
                // initDotsLayout must follow initTopImages, which has just replaced mDotViews with
                // dots for the new pictures.
                initDotsLayout();
                mPicPagerAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetChanged();

                mListView.setRefreshTime(Tool.getCurrentTime());
                mListView.stopRefresh();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "刷新Json解析出错");
                // Cleared before restoring because parseDocuments may have appended some items
                // before it threw.
                mDocuments.clear();
                mDocuments.addAll(oldDocuments);
                mTopPicDocuments.clear();
                mTopPicDocuments.addAll(oldTopPicDocuments);
                mImageViews.clear();
                mImageViews.addAll(oldImageViews);
                mListView.stopRefresh();
            }
        } else {
            mListView.setRefreshTime(Tool.getCurrentTime());
            mListView.stopRefresh();
        }
    }

    @Override
    public void refreshFailed() {
        // The attached check guards against a failure callback that arrives after detach; in that
        // case stopRefresh is skipped too.
        if (getActivity() != null) {
            BoToast.makeToast(getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
            mListView.stopRefresh();
        }
    }

    @Override
    public void loadFailed() {
        if (getActivity() != null) {
            BoToast.makeToast(getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
            mListView.stopLoadMore();
        }
    }

    @Override
    public void loadMore(String result) {
        // A null result is treated as the end of the feed: loading stops and the footer shows the
        // no-more-data text.
        if (result != null) {
            try {
                parseListData(result);
                mAdapter.notifyDataSetChanged();

                mListView.stopLoadMore();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "加载更多Json解析出错");
                // The adapter is still notified on failure, since parseListData may have appended
                // some rows before the exception.
                mAdapter.notifyDataSetChanged();
                mListView.stopLoadMore();
            }
        } else {
            mListView.stopLoadMore();
            mListView.setFooterText(getResources()
                    .getString(R.string.no_more_data));
        }
    }

    /**
     * Like parseDocuments but reads only "datas" and appends to mDocuments, so the top pictures
     * stay unchanged while more pages load.
     */
    private void parseListData(String result) throws JSONException {
        TRSJSONObject jSon = new TRSJSONObject(result);
        TRSJSONObject pageInfo = (TRSJSONObject) jSon.getJSONObject("page_info");
        mPageCount = pageInfo.getInt("page_count");
        mPageIndex = pageInfo.getInt("page_index");

        // The same last-page test as parseDocuments, applied to the newly loaded page.
        if (mPageCount == (mPageIndex + 1)) {
            mListView.setFooterText(getResources().getString(
                    R.string.no_more_data));
        }

        //解析 标题 列表数据
        JSONArray jsonArray = jSon.getJSONArray("datas");
        for (int i = 0; i < jsonArray.length(); i++) {
            TRSJSONObject mJSONObject = (TRSJSONObject) jsonArray.getJSONObject(i);
            String title = mJSONObject.getString("title");
            String pv = mJSONObject.getString("pv");
            String time = mJSONObject.getString("date");
            String imageUrl = mJSONObject.getString("spic");
            String url = mJSONObject.getString("url");
            String abs = mJSONObject.getString("abstract");
            Document mReader = new Document(title, pv, time, imageUrl, url, abs);
            mDocuments.add(mReader);
        }
    }

    @Override
    public int getPageCount() {
        return mPageCount;
    }


}

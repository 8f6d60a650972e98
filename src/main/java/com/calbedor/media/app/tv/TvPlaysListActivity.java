/*
 * Shows a paged list of series. onCreate reads the "title" and "url" extras, and initData fetches
 * the first page. parseData appends that page's items to mPlaysList and records the page counters,
 * and then the adapter and a DefaultXListViewListener are attached. That listener is handed this
 * activity as its IDataUpdateCallback, whose refresh, loadMore, failure and getPageCount methods
 * below keep the list and its header and footer in step. Tapping an item opens
 * TvPlaysDetailActivity with that item's link.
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
import com.calbedor.media.app.tv.adapter.TvPlaysListAdapter;
import com.calbedor.media.app.tv.entity.Plays;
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

public class TvPlaysListActivity extends TRSBaseActivity implements IDataUpdateCallback {

    private final String TAG = getClass().getSimpleName();

    private View mLoadingView;
    private XListView mListView;
    private TvPlaysListAdapter mAdapter;
    private String mUrl;
    /**
     * page_count and page_index of the last parsed page; the index counts from zero, since page
     * index 2 of a count of 3 is treated as the last page.
     */
    private int mPageCount;
    private int mPageIndex;
    /**
     * The same list instance is given to the adapter, so changing it and then calling
     * notifyDataSetChanged updates the screen.
     */
    private List<Plays> mPlaysList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_program_plays_activity);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        mUrl = intent.getStringExtra("url");

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        mLoadingView = findViewById(R.id.loading_layout);
        mListView = (XListView) findViewById(R.id.plays_listview);

        mListView.setOnItemClickListener(new PlaysItemOnClickListener());
        // 设置listview的item间不显示分隔参数
        mListView.setDividerHeight(0);
        ImageView backView = (ImageView) findViewById(R.id.tv_back_btn);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _v) {
                finish();
            }
        });

        initData(mUrl);

    }

    private void initData(String url) {
        // A retry calls initData again, which starts a fresh list; the adapter, created afterwards
        // in onDataLoad, takes whichever list is current.
        mPlaysList = new ArrayList<Plays>();
        RemoteDataService remoteDataService = new RemoteDataService();
        remoteDataService.loadJSON(url, new BaseDataAsynCallback() {

            @Override
            public void onDataLoad(String _result) {
                if (!TextUtils.isEmpty(_result)) {
                    try {
                        parseData(_result);

                        mLoadingView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);

                        mAdapter = new TvPlaysListAdapter(TvPlaysListActivity.this, mPlaysList);
                        mListView.setAdapter(mAdapter);
                        // The pull listener is installed only after mAdapter exists, which refresh
                        // and loadMore rely on when they call notifyDataSetChanged.
                        mListView.setXListViewListener(new DefaultXListViewListener(getApplicationContext(), mUrl, TvPlaysListActivity.this));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "json 解析错误");
                    }
                }
            }

            // A failed first load shows a message; a tap on the loading view retries.
            @Override
            public void onError(String _result) {
                BoToast.makeToast(TvPlaysListActivity.this, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
                mLoadingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View _v) {
                        mLoadingView.setOnClickListener(null);
                        // Retries through initData, so the list is reset and the success path runs
                        // from the start.
                        initData(mUrl);
                    }
                });
            }
        });
    }

    private void parseData(String _result) throws JSONException {
        TRSJSONObject object = new TRSJSONObject(_result);

        TRSJSONObject pageObject = (TRSJSONObject) object.getJSONObject("page_info");
        mPageCount = pageObject.getInt("page_count");
        mPageIndex = pageObject.getInt("page_index");

        // On the last page the footer reads "no more data" at once, e.g. page_count 1 with
        // page_index 0 on the very first load.
        if (mPageCount == mPageIndex + 1) {
            mListView.setFooterText(getResources().getString(R.string.no_more_data));
        }
        JSONArray jsonArray = object.getJSONArray("datas");

        // The server ends "datas" with an empty placeholder entry, so the last one is skipped.
        for (int i = 0; i < jsonArray.length() - 1; i++) {
            TRSJSONObject jsonObject = (TRSJSONObject) jsonArray.getJSONObject(i);

            String name = jsonObject.getString("name");
            String pic = jsonObject.getString("pic");
            int num = jsonObject.getInt("plays_num");
            String link = jsonObject.getString("link");
            // Appends rather than replaces, so loadMore accumulates pages; refresh clears the list
            // first.
            mPlaysList.add(new Plays(name, num, pic, link));
        }
    }

    @Override
    public void refresh(String _result) {

        // A null result just stops the refresh and updates the time stamp, leaving the current
        // items in place.
        if (_result != null) {
            // Cleared before parsing, so a successful refresh shows only the newly parsed items.
            mPlaysList.clear();
            try {
                parseData(_result);
                mAdapter.notifyDataSetChanged();
                mListView.setRefreshTime(Tool.getCurrentTime());
                mListView.stopRefresh();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "刷新Json解析出错");
                // The list was already cleared or partly refilled, so the adapter is still
                // notified to match it even though parsing failed.
                mAdapter.notifyDataSetChanged();
                mListView.stopRefresh();
            }

        } else {
            mListView.setRefreshTime(Tool.getCurrentTime());
            mListView.stopRefresh();
        }
    }

    @Override
    public void loadMore(String _result) {
        // A null result counts as having no further pages: loading stops and the footer says there
        // is no more data.
        if (_result != null) {
            try {
                parseData(_result);
                mAdapter.notifyDataSetChanged();
                mListView.stopLoadMore();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "加载更多Json解析出错");
                // On a parse error, items already appended stay and only the loading indicator
                // stops.
                mListView.stopLoadMore();
            }
        } else {
            mListView.stopLoadMore();
            mListView.setFooterText(getResources().getString(R.string.no_more_data));
        }
    }

    @Override
    public void loadFailed() {
        BoToast.makeToast(this, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
        mListView.stopLoadMore();
    }

    @Override
    public void refreshFailed() {
        BoToast.makeToast(this, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
        mListView.stopRefresh();
    }

    @Override
    public int getPageCount() {
        // Returns the page_count from the most recently parsed page.
        return mPageCount;
    }

    class PlaysItemOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
            // 位置减一以跳过列表头
            Plays plays = mPlaysList.get(_position - 1);
            Intent intent = new Intent(TvPlaysListActivity.this, TvPlaysDetailActivity.class);
            // "url" is the extra key TvPlaysDetailActivity reads in onCreate to load the series
            // detail.
            intent.putExtra("url", plays.getLink());
            startActivity(intent);
        }
    }
}

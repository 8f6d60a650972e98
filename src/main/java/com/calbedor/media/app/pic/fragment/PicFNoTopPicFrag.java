/*
 * Shows a paged list of picture items fetched as JSON and opens a picture viewer when an image is
 * tapped. onCreateView starts the first load. AddItemToContainer picks the url and fetches it,
 * initData parses the reply into WCMPicInfo items, and putData2WaterPull either replaces the
 * adapter's items (pull-down refresh) or appends them (load more). currentPage and mAllPageNum
 * come from each reply's page_info, and mRefreshFlag turns true after the first append, so later
 * loads fetch numbered page files. Pressing an image records its row and down time and routes the
 * list's touches to a GestureDetector, whose confirmed single tap starts the viewer.
 */
package com.calbedor.media.app.pic.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.media.app.pic.activity.picwatch.CircleViewFlowExample;
import com.calbedor.media.app.pic.entity.waterfall.widget.ScaleImageView;
import com.calbedor.util.TRSJSONArray;
import com.calbedor.util.TRSJSONObject;
import com.calbedor.util.Utils;
import com.calbedor.util.picutil.ImageFetcher;
import com.calbedor.util.picutil.WCMPicInfo;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.xizang.voice.R;
import com.calbedor.xizang.voice.http.ImageDownloader;
import com.calbedor.xizang.voice.view.BoToast;
import com.calbedor.xizang.voice.view.PicXListView;
import com.calbedor.xizang.voice.view.PicamongXListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:新闻的图片新闻界面
 *
 */
public class PicFNoTopPicFrag extends Fragment implements PicXListView.IXListViewListener {

    private PicamongXListView mAdapterView = null;
    private StaggeredAdapter mAdapter = null;
    /**
     * Snapshot of every adapter item, rebuilt on each getView call and passed whole to the viewer
     * when an image is tapped.
     */
    private ArrayList<WCMPicInfo> mPicMsg = null;
    private int mPicPosition = 0;// 表明是点击哪个item的position
    /**
     * Down time of the last ACTION_DOWN on an image; onSingleTapConfirmed compares the tap's down
     * time with it, so only a tap that began on an image opens the viewer.
     */
    private long mPicDownTime = 0;

    // --------------
    private List<WCMPicInfo> picList;
    private String mNewUrl, mMainJsonStr;
    /**
     * Both are overwritten from page_info on every successful parse, and onError can roll
     * currentPage back by one.
     */
    private int currentPage, mAllPageNum;
    /**
     * It stays false until the first reply has been appended, so until then every request goes to
     * the base url.
     */
    private boolean mRefreshFlag = false;// 用以判断是否是手动上拉加载
    private ImageFetcher mImageFetcher;
    /**
     * Created anew on each image ACTION_DOWN, at the same moment mGestureTouchLis is attached to
     * the list, so that listener never runs before a detector exists.
     */
    private GestureDetector gestureDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pic_hotfraglayout,
                container, false);
        mAdapterView = (PicamongXListView) rootView
                .findViewById(R.id.pic_firstFram_list);
        mAdapterView.setSelector(new ColorDrawable(0)); // 去掉ListView上黑色的点击事件
        //设置上拉加载
        mAdapterView.setPullLoadEnable(true);
        //设置监听
        mAdapterView.setXListViewListener(this);
        mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
        mImageFetcher = new ImageFetcher(getActivity(), 240);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mAdapterView.setAdapter(mAdapter);
        // Page file names are appended directly to this base url, with no separator added.
        mNewUrl = getArguments().getString("url");
        // First load: page 0 with type 2 while mRefreshFlag is still false, so the base url is
        // fetched and its items are appended to the empty adapter.
        AddItemToContainer(0, 2);
        return rootView;
    }

    /**
     * 获取数据
     * 
     * @param page
     * @param type 1:下拉刷新 2:上拉加载
     */
    private void AddItemToContainer(final int page, final int type) {
        // The page argument is only read to undo the increment when a load fails. The url is built from currentPage, which onLoadMore has
        // already incremented. For example, a base ending in "/" with currentPage 2 gives base +
        // "documents_2.json".
        String temp_url = mNewUrl;
        // Before the first append, refresh and load more both fetch the base url.
        if (!mRefreshFlag) {
            temp_url = mNewUrl;
        } else {
            // A pull-down refresh always refetches the base url, whatever currentPage holds.
            if (type == 1) {
                temp_url = mNewUrl;
            } else
                if (type == 2) {
                // Once currentPage reaches page_count, the footer shows "no more data" and nothing
                // is requested.
                if (currentPage >= mAllPageNum) {
                    temp_url = mNewUrl + "documents_" + currentPage + ".json";
                    mAdapterView.stopLoadMore();
                    mAdapterView.stopRefresh();
                    mAdapterView.mFooterView.mHintView
                            .setText(getString(R.string.pic_no_data_more));// 标记没有更多数据
                    return;
                } else {
                    temp_url = mNewUrl + "documents_" + currentPage + ".json";
                }
            }
        }
        RemoteDataService remoteDataService = new RemoteDataService();
        // The callback runs the parse, and both parse failures and network errors end up as
        // handler message 2.
        remoteDataService.loadJSON(temp_url, new BaseDataAsynCallback() {

            @Override
            public void onDataLoad(String data) {
                // The fragment may have been detached while the request ran; the reply is then
                // dropped without touching any view.
                if (getActivity() == null) {
                    return;
                }
                try {
                    initData(data, type);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // NumberFormatException here comes from Integer.parseInt on the page_count,
                    // count or height strings, for example a count of "5a".
                    handler.obtainMessage(2).sendToTarget();
                }
            }

            @Override
            public void onError(String data) {
                // Undoes the pre-increment from onRefresh or onLoadMore, so the same page is
                // requested again next time; the first load passes page 0, so nothing is rolled
                // back then.
                if (page > 0) {
                    currentPage = page - 1;
                }
                Message msg = handler.obtainMessage(2);
                msg.sendToTarget();
            }

        });
    }

    /**
     * 1、先获取json数据，进行数据解析。
     * 2、再数据进行展示
     */
    public void initData(String json, int mType) throws JSONException {
        // 一、初始化数据
        List<WCMPicInfo> picListLocal = new ArrayList<WCMPicInfo>();
        WCMPicInfo newsInfotemp = null;
        // A null reply yields an empty list, which is still passed on for display.
        if (json != null) {
            JSONObject jsonsStr = new TRSJSONObject(json);
            JSONObject jsonsStr1 = new TRSJSONObject(
                    jsonsStr.getString("page_info"));
            // page_count arrives as a string and is parsed; page_index is read as an int and
            // replaces whatever value onRefresh or onLoadMore set.
            mAllPageNum = Integer.parseInt(jsonsStr1.getString("page_count"));
            currentPage = jsonsStr1.getInt("page_index");
            JSONArray newStr2s = new TRSJSONArray(jsonsStr.getString("data"));
            for (int i = 0; i < newStr2s.length(); i++) {
                JSONObject obj = (JSONObject) newStr2s.getJSONObject(i);
                newsInfotemp = new WCMPicInfo();
                // Missing or null fields get defaults: count 0, height 200 and empty strings. A
                // count or height that is present must be a numeric string.
                newsInfotemp.setCount(obj.isNull("count") ? 0 : Integer
                        .parseInt(obj.getString("count")));
                newsInfotemp.setUrl(obj.isNull("url") ? "" : obj
                        .getString("url"));
                newsInfotemp.setTitle(obj.isNull("title") ? "" : obj
                        .getString("title"));
                newsInfotemp.setContent(obj.isNull("content") ? "" : obj
                        .getString("content"));
                newsInfotemp.setCBuider(obj.isNull("CBuider") ? "" : obj
                        .getString("CBuider"));
                newsInfotemp.setPic(obj.isNull("pic") ? "" : obj
                        .getString("pic"));
                newsInfotemp.setHeight(obj.isNull("height") ? 200 : Integer
                        .parseInt(obj.getString("height")));
                picListLocal.add(newsInfotemp);
            }
        }
        // 二、数据展示
        putData2WaterPull(picListLocal, mType);
    }

    public void putData2WaterPull(List<WCMPicInfo> picList, int mType) {
        // Updates are skipped only while the hosting activity is finishing.
        if ((getActivity() == null) || (!getActivity().isFinishing())) {// 界面正在finish时不再更新
            if (mType == 1) {// 下拉刷新置空数据，并重新加载数据
                mAdapterView.stopRefresh();
                mAdapterView.stopLoadMore();
                // addItemTop clears the list first, so a refresh replaces every item with the
                // fetched page rather than adding to it.
                this.mAdapter.addItemTop(picList);
                this.mAdapter.notifyDataSetChanged();
            } else if (mType == 2) {
                // The first append, which comes from onCreateView, stops no indicator and flips
                // mRefreshFlag, so later loads request numbered page files.
                if (!mRefreshFlag) {
                    // An empty first page shows the no-more-data hint at once.
                    if (picList.size() == 0) {// 标记没有更多数据
                        mAdapterView.mFooterView.mHintView
                                .setText(getString(R.string.pic_no_data_more));
                    }
                    this.mAdapter.addItemLast(picList);// 添加位置
                    this.mAdapter.notifyDataSetChanged();
                    mRefreshFlag = true;
                } else {
                    mAdapterView.stopRefresh();
                    mAdapterView.stopLoadMore();
                    this.mAdapter.addItemLast(picList);
                    this.mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 数据展示
     * 
     */
    public class StaggeredAdapter extends BaseAdapter {
        private Context mContext;
        private PicamongXListView mListView;
        public ArrayList<WCMPicInfo> mInfos;

        /**
         * Starts with an empty list; rows appear only after addItemLast or addItemTop followed by
         * notifyDataSetChanged.
         */
        public StaggeredAdapter(Context context, PicamongXListView xListView) {
            mContext = context;
            mInfos = new ArrayList<WCMPicInfo>();
            mListView = xListView;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            WCMPicInfo duitangInfo = mInfos.get(position);
            // Copies every item into mPicMsg on each bind, so the list handed to the viewer
            // matches the adapter's contents as of the latest bind.
            mPicMsg = new ArrayList<WCMPicInfo>();
            for (WCMPicInfo obj : mInfos) {
                mPicMsg.add(obj);
            }
            ViewHolder holder = null;
            // Views are looked up once per inflated row and reused from the tag when the row is
            // recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.pic_infos_list, null);
                holder = new ViewHolder();
                holder.imageView = (ScaleImageView) convertView
                        .findViewById(R.id.news_pic);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.news_title);
                holder.pic_author = (TextView) convertView
                        .findViewById(R.id.pic_author);
                holder.pic_count = (TextView) convertView
                        .findViewById(R.id.pic_count);
                holder.timeTj = (ImageView) convertView
                        .findViewById(R.id.news_tj);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A count of 1 hides the marker icon and leaves the count text empty. Any other count,
            // including the default 0, shows the icon and text such as "5P" for 5.
            if (duitangInfo.getCount() == 1) {
                holder.timeTj.setVisibility(View.GONE);
            } else {
                holder.timeTj.setVisibility(View.VISIBLE);
            }
            holder.imageView.setImageWidth(duitangInfo.getWidth());
            holder.imageView.setImageHeight(duitangInfo.getHeight());
            holder.contentView.setText(duitangInfo.getTitle());
            holder.pic_author.setText(duitangInfo.getCBuider());
            holder.pic_count
                    .setText(duitangInfo.getCount() == 1 ? ("") : (duitangInfo
                            .getCount() + "P"));

            // Each bind starts a download of the item's pic url into the row's image view,
            // including recycled rows.
            new ImageDownloader.Builder()
                    .setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
                    .build(duitangInfo.getPic(), holder.imageView)
                    .start();

            final int position_ = position;
            holder.imageView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // Only ACTION_DOWN is handled: it records the row and down time, builds a
                        // fresh detector and routes the list's touches to it.
                        case MotionEvent.ACTION_DOWN: {

                            mPicPosition = position_;
                            mPicDownTime = event.getDownTime();
                            gestureDetector = new GestureDetector(
                                    getActivity(), onGestureListener);
                            mAdapterView.setOnTouchListener(mGestureTouchLis);
                            break;
                        }
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs.
                    return false;
                }
            });
            return convertView;
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // 添加至尾部
        public void addItemLast(List<WCMPicInfo> datas) {
            mInfos.addAll(datas);
        }

        // 添加至头部(刷新)
        public void addItemTop(List<WCMPicInfo> datas) {
            // Clearing first means the result holds exactly the given items in order, with nothing
            // kept from earlier pages.
            mInfos.clear();
            for (int i = 0; i < datas.size(); i++) {
                mInfos.add(datas.get(i));
            }
        }

        class ViewHolder {
            ScaleImageView imageView;
            TextView contentView;
            TextView pic_author;
            TextView pic_count;
            ImageView timeTj;
        }
    }

    @Override
    public void onRefresh() {// 下拉刷新
        // currentPage is incremented before the call, but a refresh fetches the base url, and a
        // successful reply resets currentPage from page_index.
        AddItemToContainer(++currentPage, 1);
    }

    @Override
    public void onLoadMore() {// 上拉加载
        // The pre-increment makes AddItemToContainer request the next page file; onError rolls it
        // back if the request fails.
        AddItemToContainer(++currentPage, 2);

    }

    // 处理线程传递过来的信息.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 covers both network errors and parse failures: it ends both indicators and
            // shows the parse-error toast, but only while the fragment is attached.
            switch (msg.what) {
                case 2:
                    if (getActivity() != null) {
                        mAdapterView.stopRefresh();
                        mAdapterView.stopLoadMore();
                        // 数据解析出错
                        Toast boToast = BoToast.makeToast(getActivity(),
                                R.string.data_parse_wrong, Toast.LENGTH_SHORT);
                        boToast.show();
                    } 
                    break;
            }
        }
    };

    // 将列表的触摸事件交给手势检测
    View.OnTouchListener mGestureTouchLis = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Feeds every list touch to the detector created on the latest image press; returning
            // false keeps the list's normal scrolling and selection.
            gestureDetector.onTouchEvent(event);
            return false;
        }
    };

    // 点击监听
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap whose down time differs from the last image press began elsewhere on the list
            // and is ignored.
            if (e.getDownTime() != mPicDownTime) {
                return false;
            }
            final Intent m2PicWatchIntent_circle = new Intent(Utils.Context,
                    CircleViewFlowExample.class);
            Bundle bundle1 = new Bundle();
            // The viewer gets the tapped row position and the full mPicMsg snapshot as a
            // Serializable list.
            bundle1.putInt("picLocal", mPicPosition);
            bundle1.putSerializable("picAllData", mPicMsg);
            m2PicWatchIntent_circle.putExtras(bundle1);
            getActivity().startActivity(m2PicWatchIntent_circle);
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown makes the detector follow the rest of the gesture, which
            // onSingleTapConfirmed depends on.
            return true;
        }
    };
}

/*
 * Shows one MV sub-column as a pull-to-refresh list whose rows each hold up to three items.
 * onCreateView asks RemoteDataService for the column JSON. Its callback parses the page into
 * mvList with getData and posts to handler, which builds the adapter, hides the loading layout and
 * only then attaches the XListView listener. That listener calls back refresh, loadMore or the
 * failure methods. refresh clears mvList before parsing while loadMore appends, and both rely on
 * getData changing mvList in place; the page fields getData sets drive getPageCount and the
 * no-more-data footer.
 */
package com.calbedor.media.app.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calbedor.media.app.music.adapter.MusicMVListAdapter;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 音乐MV的子栏目页
 */
public class MusicMVSubFrag extends Fragment implements IDataUpdateCallback {

	/** 栏目数据的url */
	public static final String EXTRA_URL = "url";

	private XListView mvListView;
	/**
	 * Rows for the adapter, each a map whose keys end in 1, 2 or 3 for the three slots. getData
	 * appends to this list and returns the same instance, so assigning its result back keeps the
	 * object the adapter was built over.
	 */
	private ArrayList<HashMap<String, Object>> mvList = new ArrayList<HashMap<String, Object>>();
	private MusicMVListAdapter adapter;
	/**
	 * Zero-based page index and total page count from the page_info of the most recently parsed
	 * page; both stay 0 until the first parse.
	 */
	private int mvPageIndex, mvPageCount;
	private View loadLayout;
	private ProgressBar playLoading;
	private RemoteDataService remoteDataService = new RemoteDataService();
	private String mYYMVUrl;

	/**
	 * Resolves the column URL: the EXTRA_URL argument when present and non-null, otherwise the
	 * music_yymv_path string resource.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mYYMVUrl = getArguments().getString(EXTRA_URL);
		}
		mYYMVUrl = mYYMVUrl == null ? getString(R.string.music_yymv_path) : mYYMVUrl;
		System.out.println(mYYMVUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.music_mv_sub_frag, container, false);

		loadLayout = view.findViewById(R.id.music_mv_loading_layout);
		playLoading = (ProgressBar) view.findViewById(R.id.music_play_loading_progress);

		mvListView = (XListView) view.findViewById(R.id.music_mv);
		mvListView.setPullLoadEnable(true);
		mvListView.setPullRefreshEnable(true);

		// Parsing happens in the callback, while all view work is posted to handler. A null result
		// or a detached fragment skips both, leaving the loading layout visible.
		this.remoteDataService.loadLocalJSON(mYYMVUrl, new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(String _result, boolean bIsChanged) {
				super.onDataLoad(_result);
				if (getActivity() != null && _result != null) {
					mvList.clear();
					// A parse failure is only logged and the message is still sent, so the list
					// shows whatever rows getData appended before failing, possibly none.
					try {
						mvList = getData(_result);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.sendToTarget();
				}
			}

			@Override
			public void onDataChanged() {
				mvListView.startRefresh();
			}
		});
		return view;
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment, and the adapter and views are touched there whichever thread
	 * delivered the data.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message builds a fresh adapter over mvList; msg.what is not checked.
			adapter = new MusicMVListAdapter(MusicMVSubFrag.this.getActivity(), mvList);
			mvListView.setAdapter(adapter);
			// Hiding the loading layout and attaching the pull listener happen only here, after
			// adapter is set, so user pulls that reach refresh and loadMore find an adapter to
			// notify.
			loadLayout.setVisibility(View.GONE);
			// 上拉和下拉刷新
			mvListView.setXListViewListener(new DefaultXListViewListener(getActivity(), mYYMVUrl, MusicMVSubFrag.this));
		}

	};

	/**
	 * 获取音乐数据
	 */

	private ArrayList<HashMap<String, Object>> getData(String json) {

		// Packs the items of one page into rows of three and appends them to mvList. For example,
		// 7 items give intNum 2 and remainder 1, so three rows are added and the last row has only
		// slot 1. A JSONException stops parsing, keeps the rows added so far and is rethrown
		// unchecked.
		try {
			TRSJSONObject jsonObj = new TRSJSONObject(json);

			TRSJSONObject pageInfo = (TRSJSONObject) jsonObj.getJSONObject("page_info");
			this.mvPageCount = pageInfo.getInt("page_count");
			this.mvPageIndex = pageInfo.getInt("page_index");
			// page_index is zero-based: with page_count 3, index 2 is the last page and the footer
			// switches to the no-more-data text.
			if (mvPageCount == (mvPageIndex + 1)) {
				mvListView.setFooterText(MusicMVSubFrag.this.getResources().getString(R.string.no_more_data));
			}
			
			JSONArray datas = jsonObj.getJSONArray("datas");
			int num = datas.length();

			int intNum = 0, remainder = 0;
			if (num != 0) {
				intNum = num / 3;
				remainder = num % 3;
			}
            
			//当数据为3的倍数时
			for (int i = 0; i < intNum; i++) {
				TRSJSONObject data1 = (TRSJSONObject) datas.get(i * 3);
				TRSJSONObject data2 = (TRSJSONObject) datas.get(i * 3 + 1);
				TRSJSONObject data3 = (TRSJSONObject) datas.get(i * 3 + 2);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("poster1", data1.getString("spic"));
				map.put("title1", data1.getString("title"));
				map.put("singer1", data1.getString("singer"));
				// The author slots keep the raw value from get rather than a string conversion, so
				// their type follows the JSON.
				map.put("author1", data1.get("singer"));
				map.put("aURL1", data1.getString("aURL"));
				map.put("masid1", data1.getInt("masid"));
				map.put("docid1", data1.getInt("docid"));
				map.put("wbTitle1",data1.getString("wbTitle"));
				map.put("wbContent1",data1.getString("wbContent"));
				map.put("wbURL1",data1.getString("wbURL"));

				map.put("poster2", data2.getString("spic"));
				map.put("title2", data2.getString("title"));
				map.put("singer2", data2.getString("singer"));
				map.put("author2", data2.get("singer"));
				map.put("aURL2", data2.getString("aURL"));
				map.put("masid2", data2.getInt("masid"));
				map.put("docid2", data2.getInt("docid"));
				map.put("wbTitle2",data2.getString("wbTitle"));
				map.put("wbContent2",data2.getString("wbContent"));
				map.put("wbURL2",data2.getString("wbURL"));

				map.put("poster3", data3.getString("spic"));
				map.put("title3", data3.getString("title"));
				map.put("singer3", data3.getString("singer"));
				map.put("author3", data3.get("singer"));
				map.put("aURL3", data3.getString("aURL"));
				map.put("masid3", data3.getInt("masid"));
				map.put("docid3", data3.getInt("docid"));
				map.put("wbTitle3",data3.getString("wbTitle"));
				map.put("wbContent3",data3.getString("wbContent"));
				map.put("wbURL3",data3.getString("wbURL"));

				mvList.add(map);
			}

			//当数据为3的倍数余1时
			if (remainder == 1) {
				// Short rows fill the missing slots with null values, and their filled slots carry
				// no wbTitle, wbContent or wbURL keys.
				TRSJSONObject data1 = (TRSJSONObject) datas.get(intNum * 3);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("poster1", data1.getString("spic"));
				map.put("title1", data1.getString("title"));
				map.put("singer1", data1.getString("singer"));
				map.put("author1", data1.get("singer"));
				map.put("aURL1", data1.getString("aURL"));
				map.put("masid1", data1.getInt("masid"));
				map.put("docid1", data1.getInt("docid"));

				map.put("poster2", null);
				map.put("title2", null);
				map.put("singer2", null);
				map.put("author2", null);
				map.put("aURL2", null);
				map.put("masid2", null);
				map.put("docid2", null);

				map.put("poster3", null);
				map.put("title3", null);
				map.put("singer3", null);
				map.put("author3", null);
				map.put("aURL3", null);
				map.put("masid3", null);
				map.put("docid3", null);

				mvList.add(map);
				
			//当数据为3的倍数余2时	
			} else if (remainder == 2) {
				TRSJSONObject data1 = (TRSJSONObject) datas.get(intNum * 3);
				TRSJSONObject data2 = (TRSJSONObject) datas.get(intNum * 3 + 1);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("poster1", data1.getString("spic"));
				map.put("title1", data1.getString("title"));
				map.put("singer1", data1.getString("singer"));
				map.put("author1", data1.get("singer"));
				map.put("aURL1", data1.getString("aURL"));
				map.put("masid1", data1.getInt("masid"));
				map.put("docid1", data1.getInt("docid"));

				map.put("poster2", data2.getString("spic"));
				map.put("title2", data2.getString("title"));
				map.put("singer2", data2.getString("singer"));
				map.put("author2", data2.get("singer"));
				map.put("aURL2", data2.getString("aURL"));
				map.put("masid2", data2.getInt("masid"));
				map.put("docid2", data2.getInt("docid"));

				map.put("poster3", null);
				map.put("title3", null);
				map.put("singer3", null);
				map.put("author3", null);
				map.put("aURL3", null);
				map.put("masid3", null);
				map.put("docid3", null);

				mvList.add(map);
				
			}

		} catch (JSONException e) {
			// Wrapping in RuntimeException lets callers catch it without a checked clause; rows
			// already appended stay in mvList.
			throw new RuntimeException(e);
		}
		return mvList;
	}

	@Override
	public void refresh(String _result) {
		if (_result != null) {
			try {
				// Clearing first makes the refreshed page replace the old rows; getData then
				// appends into the emptied list.
				mvList.clear();
				mvList = getData(_result);
				adapter.notifyDataSetChanged();// 通知控件数据已经更改
				mvListView.setRefreshTime(Tool.getCurrentTime());// 刷新成功，设置刷新时间
				mvListView.stopRefresh();// 停止刷新监听
			} catch (Exception e) {
				// The adapter is still notified because mvList may already be cleared or partly
				// refilled when parsing fails.
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				BoToast.makeToast(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
				if (mvListView != null) {
					mvListView.stopRefresh();
				}
			}
		} else {
			// A null result ends the refresh as if it succeeded, keeping the current rows and
			// updating the refresh time.
			mvListView.setRefreshTime(Tool.getCurrentTime());
			mvListView.stopRefresh();
		}
	}

	@Override
	public void loadMore(String _result) {
		if (_result != null) {
			try {
				// No clear here: the next page's rows are appended after the existing ones.
				mvList = getData(_result);
				adapter.notifyDataSetChanged();
				mvListView.stopLoadMore();
			} catch (Exception e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				BoToast.makeToast(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_LONG).show();
				mvListView.stopLoadMore();
			}
		} else {
			// A null result is treated as the end of the data: loading stops and the footer shows
			// the no-more-data text.
			mvListView.stopLoadMore();
			mvListView.setFooterText(MusicMVSubFrag.this.getResources().getString(R.string.no_more_data));
		}
	}

	@Override
	public void loadFailed() {
		// The toast is skipped when the fragment is detached, but stopLoadMore still runs.
		if (getActivity() != null) {
			BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
		}
		mvListView.stopLoadMore();
	}

	/**
	 * Ends the pull-to-refresh state after the failure toast; the rows stay as they were.
	 */
	@Override
	public void refreshFailed() {
		BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
		mvListView.stopRefresh();
	}

	@Override
	public int getPageCount() {
		// page_count of the latest parsed page, or 0 before any parse.
		return mvPageCount;
	}
}

/*
 * Shows a paged list of news entries from the JSON address in the fragment argument "json_url" and
 * opens the detail web screen for a tapped row. onCreateView prepares the inherited XListView and
 * calls getData; its callback parses the first page, binds an adapter to mDocuments and passes
 * this fragment to a DefaultXListViewListener as the IDataUpdateCallback. Later pages and
 * refreshed first pages arrive as JSON strings through the callback methods, and parseDocuments,
 * the only JSON reader, appends entries to the shared list and records the page counters.
 */
package com.calbedor.media.app.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calbedor.media.app.news.ReaderDetailWebActivity;
import com.calbedor.media.app.news.adapter.IconTitleTimeListAdapter;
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

public class IconTitleTimeFragment extends AutoRefreshFragment implements IDataUpdateCallback{

	private final String TAG = this.getClass().getSimpleName();
	private int mPageIndex;
	/**
	 * Set from page_info on every successful read of it; getPageCount returns 0 before the first
	 * parse.
	 */
	private int mPageCount;
	private String mUrl;
	
	private IconTitleTimeListAdapter mListAdapter;
	private List<Document> mDocuments;
	private View mLoadingLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reader_content_list_fragment, null);
		mLoadingLayout = view.findViewById(R.id.reader_loading_layout);
		mListView = (XListView) view.findViewById(R.id.reader_listview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// Called on each view creation, so a recreated view reloads from scratch with a new empty
		// list.
		getData();
		return view;
	}
	
	private void getData() {
		mDocuments = new ArrayList<Document>();
		// The fragment must carry arguments with "json_url"; with no arguments at all this throws.
		mUrl = this.getArguments().getString("json_url");
		RemoteDataService remoteDataService = new RemoteDataService();
		remoteDataService.loadLocalJSON(mUrl, new AutoRefreshDataAsynCallback() {

			@Override
			public void onError(String _result) {
				// The result arrives asynchronously, and the fragment may already be detached,
				// leaving no activity for a toast.
				if(IconTitleTimeFragment.this.getActivity() != null){
					BoToast.makeToast(IconTitleTimeFragment.this.getActivity()
							, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onDataLoad(String _result) {
				if(IconTitleTimeFragment.this.getActivity() != null){
					try {
						// Loading view is swapped out before parsing, so a bad first page shows an
						// empty list with no adapter.
						mLoadingLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						parseDocuments(_result);
						mListAdapter = new IconTitleTimeListAdapter(getActivity(), mDocuments);
						mListView.setAdapter(mListAdapter);
						// Registers this fragment so refresh, loadMore and the failure methods
						// receive later results.
						mListView.setXListViewListener(new DefaultXListViewListener(getActivity(), mUrl, IconTitleTimeFragment.this));
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Intent in = new Intent(IconTitleTimeFragment.this.getActivity(), ReaderDetailWebActivity.class);
								// Positions are shifted by one: tapping position 2 opens
								// mDocuments index 1.
								in.putExtra("url", mDocuments.get(position-1).getUrl());
								IconTitleTimeFragment.this.startActivity(in);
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
	
	private void parseDocuments(String json) throws JSONException {
		TRSJSONObject trsJsonObject = new TRSJSONObject(json);
		TRSJSONObject pageObject = (TRSJSONObject) trsJsonObject.getJSONObject("page_info");
		mPageCount = pageObject.getInt("page_count");
		mPageIndex = pageObject.getInt("page_index");
		// page_index is zero-based: with page_count 5, page_index 4 marks the last page and sets
		// the no-more-data footer; page_index 3 does not.
		if(mPageCount == mPageIndex + 1) {
			mListView.setFooterText(getResources().getString(R.string.no_more_data));
		}
		// All six keys are required per entry; a missing key throws JSONException after earlier
		// entries of this page were appended.
		JSONArray array = trsJsonObject.getJSONArray("datas");
		for (int i = 0; i < array.length(); i++) {
			TRSJSONObject obj = (TRSJSONObject) array.getJSONObject(i);
			String title = obj.getString("title");
			String pv = obj.getString("pv");
			String date = obj.getString("date");
			String spic = obj.getString("spic");
			String url = obj.getString("url");
			String abstract_ = obj.getString("abstract");
			mDocuments.add(new Document(title, pv, date, spic, url, abstract_));
		}
	}
	
	@Override
	public void refresh(String json) {
		if(json != null) {
			// The list is cleared before parsing, and a parse failure restores the previous items.
			List<Document> previous = new ArrayList<Document>(mDocuments);
			mDocuments.clear();
			try {
				parseDocuments(json);
				mListAdapter.notifyDataSetChanged();	// 更新列表中数据
				mListView.setRefreshTime(Tool.getCurrentTime());	// 更新刷新时间			
				mListView.stopRefresh();	// 停止刷新
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
				// parseDocuments may have appended part of the new page before throwing, so the
				// list is emptied again before the saved items go back.
				mDocuments.clear();
				// Page counters are not restored: if page_info parsed but datas failed, mPageCount
				// and mPageIndex keep the new response's values while the items are the old ones.
				mDocuments.addAll(previous);
				mListAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}
		} else {
			mListView.setRefreshTime(Tool.getCurrentTime());
			mListView.stopRefresh();
		}
	}

	@Override
	public void loadMore(String json) {
		if(json != null) {
			try {
				// Appends to the current items without clearing; on a parse failure the entries
				// parsed before the error stay in the list.
				parseDocuments(json);
				mListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
				mListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			}
		} else {
			// A null response for a further page is read as the end of the feed and sets the
			// no-more-data footer.
			mListView.stopLoadMore();
			mListView.setFooterText(getResources().getString(R.string.no_more_data));
		}
	}

	@Override
	public void loadFailed() {
		if(this.getActivity() != null){
			BoToast.makeToast(this.getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
			mListView.stopLoadMore();
		}
	}

	@Override
	public void refreshFailed() {
		if(this.getActivity() != null){
			// A failed refresh keeps the current items and only ends the refresh state.
			BoToast.makeToast(this.getActivity(), R.string.internet_unavailable, Toast.LENGTH_LONG).show();
			mListView.stopRefresh();
		}
	}

	@Override
	public int getPageCount() {
		return mPageCount;
	}
}

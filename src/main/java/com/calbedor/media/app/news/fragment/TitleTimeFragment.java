/*
 * Presents a pull-to-refresh list of documents loaded from the JSON address passed as the
 * "json_url" argument. onCreateView prepares the XListView and calls getData. Its callback parses
 * the first page into mDocuments, wraps that list in the adapter, and then registers the pull
 * listener and click handler. Later pages and refreshes come back through refresh and loadMore,
 * which run parseDocuments against the same list and notify the adapter. Network failures show a
 * toast and end the running animation.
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
import com.calbedor.media.app.news.adapter.TitleTimeListAdapter;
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

/**
 * 标题时间模式Fragment
 * 
 */
public class TitleTimeFragment extends AutoRefreshFragment implements
		IDataUpdateCallback {
	private final String TAG = this.getClass().getSimpleName();
	private TitleTimeListAdapter mListAdapter;
	/**
	 * Given to the adapter and only reassigned in getData; later changes are made in place and
	 * followed by notifyDataSetChanged.
	 */
	private List<Document> mDocuments;
	private String mUrl;
	/**
	 * Filled from page_info on each parse; mPageCount is 0 until the first one reaches it.
	 */
	private int mPageCount;
	private int mPageIndex;

	private View mLoadingLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reader_content_list_fragment,
				null);
		mLoadingLayout = view.findViewById(R.id.reader_loading_layout);
		mListView = (XListView) view.findViewById(R.id.reader_listview);
		mListView.setPullLoadEnable(true);// 是否可以加载更多
		mListView.setPullRefreshEnable(true);// 是否可以刷新
		getData();
		return view;
	}

	/**
	 * 载入数据
	 */
	private void getData() {
		// Recreated with each view so documents from a previous view are not shown again.
		mDocuments = new ArrayList<Document>();
		mUrl = getArguments().getString("json_url");
		RemoteDataService remoteDataService = new RemoteDataService();
		remoteDataService.loadLocalJSON(mUrl,
				new AutoRefreshDataAsynCallback() {

					@Override
					public void onError(String _result) {
						// The response can land after detachment, when there is no activity to
						// show a toast with; the loading layout is left visible on error.
						if (TitleTimeFragment.this.getActivity() != null) {
							// 数据加载失败，显示提示框，提醒网络情况
							BoToast.makeToast(
									TitleTimeFragment.this.getActivity(),
									R.string.internet_unavailable,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onDataLoad(String _result) {
						if (TitleTimeFragment.this.getActivity() != null) {
							try {
								mLoadingLayout.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);
								parseDocuments(_result);
								// Created before the pull listener is set, since refresh and
								// loadMore notify this adapter.
								mListAdapter = new TitleTimeListAdapter(
										getActivity(), mDocuments);
								mListView.setAdapter(mListAdapter);
								mListView
										.setXListViewListener(new DefaultXListViewListener(
												getActivity(), mUrl,
												TitleTimeFragment.this));
								mListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// position is treated as one past the document
												// index: position 1 opens mDocuments.get(0).
												Intent intent = new Intent(
														getActivity(),
														ReaderDetailWebActivity.class);
												intent.putExtra(
														"url",
														mDocuments.get(
																position - 1)
																.getUrl());
												startActivity(intent);
											}
										});
							} catch (JSONException e) {
								// The list is already visible here with any documents added before
								// the error, but no adapter, pull listener or click handler has
								// been attached.
								Log.e(TAG, e.getMessage());
								BoToast.makeToast(getActivity(), R.string.get_data_failed, Toast.LENGTH_LONG).show();
							}
						}
					}
				});
	}

	/**
	 * Adds to mDocuments without clearing it. The footer switches to no-more-data when page_index
	 * is the last zero-based index, e.g. page_count 4 and page_index 3. Because the page fields
	 * are set first and documents are added one by one, an error midway keeps the new page values
	 * and the entries already parsed.
	 */
	private void parseDocuments(String _result) throws JSONException {
		TRSJSONObject jsonObject = new TRSJSONObject(_result);
		TRSJSONObject pageObject = (TRSJSONObject) jsonObject
				.getJSONObject("page_info");
		mPageCount = pageObject.getInt("page_count");
		mPageIndex = pageObject.getInt("page_index");
		if (mPageCount == mPageIndex + 1) {
			mListView.setFooterText(getResources().getString(
					R.string.no_more_data));
		}
		JSONArray documentArray = jsonObject.getJSONArray("datas");
		for (int i = 0; i < documentArray.length(); i++) {
			TRSJSONObject object = (TRSJSONObject) documentArray
					.getJSONObject(i);
			String title = object.getString("title");
			String pv = object.getString("pv");
			String date = object.getString("date");
			String url = object.getString("url");
			String _abstract = object.getString("abstract");
			// Nothing is read for the picture, so pic is null for every document.
			String pic = null;
			mDocuments.add(new Document(title, pv, date, pic, url, _abstract));
		}
	}

	@Override
	public void refresh(String _result) {
		if (_result != null) {
			// Cleared before parsing, so if parsing fails the list keeps only the entries added
			// before the error, possibly none.
			mDocuments.clear();
			try {
				parseDocuments(_result);
				mListAdapter.notifyDataSetChanged();
				mListView.setRefreshTime(Tool.getCurrentTime());
				mListView.stopRefresh();
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "刷新Json解析出错");
				mListAdapter.notifyDataSetChanged();
				mListView.stopRefresh();
			}
		} else {
			// A null result ends the refresh with a new time stamp and leaves the list untouched.
			mListView.setRefreshTime(Tool.getCurrentTime());
			mListView.stopRefresh();
		}
	}

	@Override
	public void loadMore(String _result) {
		if (_result != null) {
			try {
				parseDocuments(_result);
				mListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			} catch (JSONException e) {
				e.printStackTrace();
				// Entries parsed before the error remain and are shown by the following notify.
				Log.e(TAG, "加载更多Json解析出错");
				mListAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
			}
		} else {
			// A null result is read as no further pages: loading stops and the footer shows
			// no-more-data.
			mListView.stopLoadMore();
			mListView.setFooterText(getResources().getString(
					R.string.no_more_data));
		}
	}

	@Override
	public void loadFailed() {
		// With no activity attached, stopLoadMore is skipped together with the toast.
		if (getActivity() != null) {
			BoToast.makeToast(getActivity(), R.string.internet_unavailable,
					Toast.LENGTH_LONG).show();
			mListView.stopLoadMore();
		}
	}

	@Override
	public void refreshFailed() {
		if (getActivity() != null) {
			BoToast.makeToast(getActivity(), R.string.internet_unavailable,
					Toast.LENGTH_LONG).show();
			mListView.stopRefresh();
		}
	}

	@Override
	public int getPageCount() {
		// The page_count from the latest page_info parse, or 0 if none has been read.
		return mPageCount;
	}
}

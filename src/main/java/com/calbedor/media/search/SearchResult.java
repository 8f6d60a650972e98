package com.calbedor.media.search;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of search results:
 * {"page_info":{"page_index":0,"page_count":3,"count":25},"datas":[{"type":2,"title":..,"content":..,"link":..}]}.
 * page_index counts from 0; count is the number of hits over all pages.
 */
public class SearchResult {

	private int mPageCount;
	private int mPageIndex;
	private int mCount;
	private List<Data> mDataList = new ArrayList<Data>();

	public static SearchResult parse(JSONObject json) throws JSONException {
		SearchResult result = new SearchResult();
		JSONObject pageInfo = json.getJSONObject("page_info");
		result.mPageIndex = pageInfo.getInt("page_index");
		result.mPageCount = pageInfo.getInt("page_count");
		result.mCount = pageInfo.getInt("count");
		JSONArray datas = json.getJSONArray("datas");
		for (int i = 0; i < datas.length(); i++) {
			JSONObject item = datas.getJSONObject(i);
			Data data = new Data();
			data.mType = item.getInt("type");
			data.mTitle = item.getString("title");
			data.mContent = item.getString("content");
			data.mLink = item.getString("link");
			result.mDataList.add(data);
		}
		return result;
	}

	public int getPageCount() {
		return mPageCount;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public int getCount() {
		return mCount;
	}

	public List<Data> getDataList() {
		return mDataList;
	}

	/**
	 * One hit; type is the server's DispatcherType code (0 video clip, 2 article, 3 music, 4 radio,
	 * 6 pictures, 7 TV).
	 */
	public static class Data {
		private int mType;
		private String mTitle;
		private String mContent;
		private String mLink;

		public int getType() {
			return mType;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getContent() {
			return mContent;
		}

		public String getLink() {
			return mLink;
		}
	}
}

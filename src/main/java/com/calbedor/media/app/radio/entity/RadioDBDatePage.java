/*
 * Holds one page of date entries parsed from a JSON response, along with the total page count and
 * the current page index from its page_info object. parse reads page_info and the datas array and
 * builds a DateItem for each element. It also stamps every item with the channel and year passed
 * in, because those values are not read from the JSON. The list field is never replaced:
 * setDateList copies into it, so the list returned by getDateList stays the same object across
 * updates.
 */
package com.calbedor.media.app.radio.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioDBDatePage {
	private int pageCount;				// 总共的页数
	private int pageIndex;				// 当前的页码
	/**
	 * Owned list that getDateList hands out live; setDateList refills it in place.
	 */
	private ArrayList<DateItem> dateItemList = new ArrayList<DateItem>();			// 当前页的日期数据
	
	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public List<DateItem> getDateList() {
		return dateItemList;
	}

	public void setDateList(List<DateItem> itemList) {
		// Clearing comes first, so the argument must be a different list from this page's own
		// list, or nothing would be left to copy.
		dateItemList.clear();
		dateItemList.addAll(itemList);
	}

	public static RadioDBDatePage parse(JSONObject jsonObj, String channel, String year) throws JSONException {
		RadioDBDatePage document = new RadioDBDatePage();
        
		// page_info, page_count, page_index and datas are required; org.json throws JSONException
		// for a missing key, so a partial response fails the whole parse.
		JSONObject pageObj = jsonObj.getJSONObject("page_info");
		document.setPageCount(pageObj.getInt("page_count"));
		document.setPageIndex(pageObj.getInt("page_index"));
		
		JSONArray dateArray = jsonObj.getJSONArray("datas");
		ArrayList<DateItem> itemList = new ArrayList<DateItem>();
		for (int i = 0; i < dateArray.length(); ++i) {
			JSONObject dateObj = dateArray.getJSONObject(i);
			DateItem item = DateItem.parse(dateObj);
			// Channel and year come from the caller, so every item on the page gets the same two
			// values.
			item.setChannel(channel);
			item.setmYear(year);
			itemList.add(item);
		}
		document.setDateList(itemList);
		
		return document;
	}

	/**
	 * One date entry. parse never sets pic or column, so they stay null unless a caller sets them.
	 */
	public static class DateItem {
		private String title;
		private String pic;
		private String aURL;
		private String iURL;
		private int masid;
		private int docid;
		private String wbContent;
		private String wbURL;
		
		private String mColumn;
		private String mYear;
		
		private String mChannel;

		public String getColumn() {
			return mColumn;
		}

		public void setColumn(String mColumn) {
			this.mColumn = mColumn;
		}

		public String getYear() {
			return mYear;
		}

		public void setmYear(String mYear) {
			this.mYear = mYear;
		}

		public String getChannel() {
			return mChannel;
		}

		public void setChannel(String mChannel) {
			this.mChannel = mChannel;
		}

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
		public String getaURL() {
			return aURL;
		}
		public void setaURL(String aURL) {
			this.aURL = aURL;
		}
		public String getiURL() {
			return iURL;
		}
		public void setiURL(String iURL) {
			this.iURL = iURL;
		}
		public int getMasid() {
			return masid;
		}
		public void setMasid(int masid) {
			this.masid = masid;
		}
		public int getDocid() {
			return docid;
		}
		public void setDocid(int docid) {
			this.docid = docid;
		}
		public String getWbContent() {
			return wbContent;
		}
		public void setWbContent(String wbContent) {
			this.wbContent = wbContent;
		}
		public String getWbURL() {
			return wbURL;
		}
		public void setWbURL(String wbURL) {
			this.wbURL = wbURL;
		}
		
		public static DateItem parse(JSONObject jsonObj) throws JSONException {
			DateItem item = new DateItem();
			// title, masid and docid are required and throw when missing; iURL, aURL, wbContent
			// and wbURL are read only when present and otherwise stay null.
			item.setTitle(jsonObj.getString("title"));
			if (jsonObj.has("iURL")) {
				item.setiURL(jsonObj.getString("iURL"));
			}
			if (jsonObj.has("aURL")) {
				item.setaURL(jsonObj.getString("aURL"));
			}
			item.setMasid(jsonObj.getInt("masid"));
			item.setDocid(jsonObj.getInt("docid"));
			if (jsonObj.has("wbContent")) {
				item.setWbContent(jsonObj.getString("wbContent"));
			}
			if (jsonObj.has("wbURL")) {
				item.setWbURL(jsonObj.getString("wbURL"));
			}
			return item;
		}
	}
	
	
}

/*
 * Holds one page of a video listing parsed from JSON: paging info, optional topic items and
 * document items. parse reads datas either as an object, passing it to DocumentList, which also
 * supplies the name, or as an array of items. getUrl builds the address of a given page file.
 */
package com.calbedor.media.app.video.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Document implements Serializable {

	private int pageCount;
	private int pageIndex;
	/**
	 * The setters copy into these lists and never replace them, so a list returned by a getter
	 * stays the live internal list.
	 */
	private ArrayList<TopicItem> topicList = new ArrayList<TopicItem>();
	private ArrayList<DocumentItem> dataList = new ArrayList<DocumentItem>();
	private String name;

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

	public List<TopicItem> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<TopicItem> topicList) {
		this.topicList.clear();
		this.topicList.addAll(topicList);
	}

	public List<DocumentItem> getDataList() {
		return dataList;
	}

	public void setDataList(List<DocumentItem> dataList) {
		this.dataList.clear();
		this.dataList.addAll(dataList);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * url is used as given, so it must already end with its separator. Index 0 gives url +
	 * "documents.json" and index 2 gives url + "documents_2.json".
	 */
	public static String getUrl(String url, int index) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if (index == 0) {
			sb.append("documents.json");
		} else {
			sb.append(String.format("documents_%s.json", index));
		}
		return sb.toString();
	}

	public static Document parse(JSONObject jsonObj) throws JSONException {
		Document document = new Document();
		// page_info and its two ints are required; if any is missing, the whole parse throws.
		JSONObject pageInfo = jsonObj.getJSONObject("page_info");
		document.setPageCount(pageInfo.getInt("page_count"));
		document.setPageIndex(pageInfo.getInt("page_index"));

		// With no topic_datas key, the topic list stays empty.
		if (jsonObj.has("topic_datas")) {
			JSONArray topDatas = jsonObj.getJSONArray("topic_datas");
			ArrayList<TopicItem> topicItemList = new ArrayList<TopicItem>();
			for (int i = 0; i < topDatas.length(); i++) {
				TopicItem item = TopicItem.parse(topDatas.getJSONObject(i));
				topicItemList.add(item);
			}
			document.setTopicList(topicItemList);
		}
	
		if(jsonObj.has("datas")){
			Object datas = jsonObj.get("datas");
			// Only the object form sets a name; with the array form, name stays null.
			if(datas instanceof JSONObject){
				DocumentList list = DocumentList.parse((JSONObject)datas);
				document.setName(list.getName());
				document.setDataList(list.getDocumentList());
			}else if(datas instanceof JSONArray){
				JSONArray dataArray = jsonObj.getJSONArray("datas");
				ArrayList<DocumentItem> documentItemList = new ArrayList<DocumentItem>();
				for(int i = 0; i < dataArray.length(); i++){
					DocumentItem item = DocumentItem.parse(dataArray.getJSONObject(i));
					documentItemList.add(item);
				}
				document.setDataList(documentItemList);
			}
		}
		return document;
	}
}

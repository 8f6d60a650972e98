/*
 * Holds the topic entries and on-demand document entries parsed from one JSON response, and builds
 * the URL for each page of that listing. parse fills topicList from topic_datas through
 * TopicItem.parse and dataList from datas through RadioDemandItem.parse. Either key may be absent,
 * and the matching list then stays empty. Both lists are created once, and the setters copy into
 * them.
 */
package com.calbedor.media.app.radio.entity;

import com.calbedor.media.app.video.entry.TopicItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioDemandInfo implements Serializable {
	private ArrayList<TopicItem> topicList = new ArrayList<TopicItem>();		// 专题
	private ArrayList<RadioDemandItem> dataList = new ArrayList<RadioDemandItem>();		// 点播文档
	
	public List<TopicItem> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<TopicItem> topicList) {
		this.topicList.clear();
		this.topicList.addAll(topicList);
	}

	public List<RadioDemandItem> getDataList() {
		return dataList;
	}

	public void setDataList(List<RadioDemandItem> dataList) {
		this.dataList.clear();
		this.dataList.addAll(dataList);
	}

	public static String getUrl(String host, int page) {
		StringBuilder builder = new StringBuilder();
		// Page 0 maps to documents.json and any other page n to documents_n.json, e.g. page 3
		// gives host followed by documents_3.json; no separator is added, so host must end with
		// its own.
		builder.append(host).append(page == 0 ? "documents.json" : String.format("documents_%s.json", page));
		return builder.toString();
	}
	
	public static RadioDemandInfo parse(JSONObject jsonObj) throws JSONException {
		RadioDemandInfo document = new RadioDemandInfo();
        // A missing key leaves that list empty instead of throwing, but a present key with a
        // malformed element still throws JSONException.
        if (jsonObj.has("topic_datas")) {
            JSONArray topDatas = jsonObj.getJSONArray("topic_datas");
            ArrayList<TopicItem> topicItemList = new ArrayList<TopicItem>();
            for (int i = 0; i < topDatas.length(); ++i) {
                TopicItem item = TopicItem.parse(topDatas.getJSONObject(i));//复用 视频模块的TopicItem
                topicItemList.add(item);
            }
            document.setTopicList(topicItemList);
        }
        if (jsonObj.has("datas")) {
            JSONArray datas = jsonObj.getJSONArray("datas");
            ArrayList<RadioDemandItem> documentItemList = new ArrayList<RadioDemandItem>();
            for (int i = 0; i < datas.length(); ++i) {
                RadioDemandItem item = RadioDemandItem.parse(datas.getJSONObject(i));
                documentItemList.add(item);
            }
            document.setDataList(documentItemList);
        }
		
		return document;
	}
}

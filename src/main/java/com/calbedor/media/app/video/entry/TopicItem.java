package com.calbedor.media.app.video.entry;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A topic (slide) of a channel page, built from one JSON object of "topic_datas".
 */
public class TopicItem implements Serializable {

	private String title;
	private int type;
	private String pic;
	private String url;

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Every key is optional, as in DocumentItem.parse.
	 */
	public static TopicItem parse(JSONObject jsonObj) throws JSONException {
		TopicItem item = new TopicItem();
		if (jsonObj.has("title")) {
			item.title = jsonObj.getString("title");
		}
		if (jsonObj.has("type")) {
			item.type = jsonObj.getInt("type");
		}
		if (jsonObj.has("pic")) {
			item.pic = jsonObj.getString("pic");
		}
		if (jsonObj.has("URL")) {
			item.url = jsonObj.getString("URL");
		}
		return item;
	}
}

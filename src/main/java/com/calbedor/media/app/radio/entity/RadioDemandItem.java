package com.calbedor.media.app.radio.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One on-demand programme of the radio demand tab: a coloured grid cell (bgcolor "#RRGGBB",
 * frequency, title, description) that opens the programme's player screen from its JSON URL.
 */
public class RadioDemandItem implements Serializable {
	private String title;
	private String freq;
	private String desc;
	private String bgcolor = "#FFFFFF";
	private String url;

	public String getTitle() {
		return title;
	}

	public String getFreq() {
		return freq;
	}

	public String getDesc() {
		return desc;
	}

	public String getBgcolor() {
		return bgcolor;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Every key is optional; a missing bgcolor stays white.
	 */
	public static RadioDemandItem parse(JSONObject jsonObj) throws JSONException {
		RadioDemandItem item = new RadioDemandItem();
		if (jsonObj.has("title")) {
			item.title = jsonObj.getString("title");
		}
		if (jsonObj.has("freq")) {
			item.freq = jsonObj.getString("freq");
		}
		if (jsonObj.has("desc")) {
			item.desc = jsonObj.getString("desc");
		}
		if (jsonObj.has("bgcolor")) {
			item.bgcolor = jsonObj.getString("bgcolor");
		}
		if (jsonObj.has("URL")) {
			item.url = jsonObj.getString("URL");
		}
		return item;
	}
}

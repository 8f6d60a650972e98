package com.calbedor.media.app.radio.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel of an on-demand programme: its name, its id (sysid) and, per year, the URL of the
 * first page of that year's date list.
 */
public class RadioDBItem {
	private String name;
	private String sysID;
	private ArrayList<String> years = new ArrayList<String>();
	private ArrayList<String> urls = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public String getSysID() {
		return sysID;
	}

	public List<String> getYears() {
		return years;
	}

	public String getUrl(int yearIndex) {
		return urls.get(yearIndex);
	}

	/**
	 * Reads {name, sysid, years:[{year, url}]}.
	 */
	public static RadioDBItem parse(JSONObject jsonObj) throws JSONException {
		RadioDBItem item = new RadioDBItem();
		item.name = jsonObj.getString("name");
		item.sysID = jsonObj.optString("sysid", item.name);
		JSONArray years = jsonObj.getJSONArray("years");
		for (int i = 0; i < years.length(); i++) {
			JSONObject year = years.getJSONObject(i);
			item.years.add(year.getString("year"));
			item.urls.add(year.getString("url"));
		}
		return item;
	}
}

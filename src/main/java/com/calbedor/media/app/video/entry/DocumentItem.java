/*
 * One listing entry parsed from a JSON object. Every key is optional, and a missing key leaves its
 * field null or 0. equals compares every field.
 */
package com.calbedor.media.app.video.entry;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentItem implements Serializable {

	private String title;
	private int type;
	private int pv;
	private String date;
	private String pic;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Keys are read only if present. getInt throws when type or pv cannot be read as a number, and
	 * that fails the whole item.
	 */
	public static DocumentItem parse(JSONObject jsonObj) throws JSONException {
		DocumentItem item = new DocumentItem();
		if (jsonObj.has("title")) 
		{
			item.setTitle(jsonObj.getString("title"));
		}
		if (jsonObj.has("type")) 
		{
			item.setType(jsonObj.getInt("type"));
		}
		if (jsonObj.has("pv"))
		{
			item.setPv(jsonObj.getInt("pv"));
		} 
		if (jsonObj.has("date")) 
		{
			item.setDate(jsonObj.getString("date"));
		}
		if (jsonObj.has("pic"))
		{
			item.setPic(jsonObj.getString("pic"));
		} 
		if (jsonObj.has("URL"))
		{
			// The JSON key is upper-case URL.
			item.setUrl(jsonObj.getString("URL"));
		} 
		return item;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = true;
		if (o == null || !(o instanceof DocumentItem)) {
			result = false;
		} else if (!super.equals(o)) {
			DocumentItem toItem = (DocumentItem) o;
			// String.valueOf turns null into "null", so two null fields compare equal without a
			// null check.
			if (!String.valueOf(title).equals(String.valueOf(toItem.title))) {
				result = false;
			} else if (type != toItem.type) {
				result = false;
			} else if (pv != toItem.pv) {
				result = false;
			} else if (!String.valueOf(date).equals(String.valueOf(toItem.date))) {
				result = false;
			} else if (!String.valueOf(pic).equals(String.valueOf(toItem.pic))) {
				result = false;
			} else if (!String.valueOf(url).equals(String.valueOf(toItem.url))) {
				result = false;
			}
		}
		return result;
	}
}

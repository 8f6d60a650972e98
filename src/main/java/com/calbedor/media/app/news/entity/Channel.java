package com.calbedor.media.app.news.entity;

/**
 * One channel of a module's channel list: its name, its type code and the URL of its list.
 */
public class Channel {

	private String mName;
	private int mType;
	private String mUrl;

	public Channel(String _name, int _type, String _url) {
		this.mName = _name;
		this.mType = _type;
		this.mUrl = _url;
	}

	public String getName() {
		return mName;
	}

	public int getType() {
		return mType;
	}

	public String getUrl() {
		return mUrl;
	}
}

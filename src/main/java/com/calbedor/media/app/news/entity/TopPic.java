package com.calbedor.media.app.news.entity;

import java.io.Serializable;

/**
 * One picture of an article: its title and its URL.
 */
public class TopPic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mTitle;
	private String mUrl;

	public TopPic(String _title, String _url) {
		this.mTitle = _title;
		this.mUrl = _url;
	}

	public String getUrl() {
		return mUrl;
	}
}

/*
 * Holds one news item's title, date, picture and target address as plain strings;
 * TvNewsListAdapter shows the first three.
 */
package com.calbedor.media.app.tv.entity;

public class News {
	private String title;
	private String date;
	private String pic;
	private String url;
	
	public News() {
		
	}
	
	public News(String _title, String _date, String _pic, String _link) {
		title = _title;
		date = _date;
		pic = _pic;
		url = _link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String _date) {
		this.date = _date;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String _pic) {
		this.pic = _pic;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Writes the same url field that getUrl reads; the constructor's _link argument also lands
	 * there.
	 */
	public void setLink(String _url) {
		this.url = _url;
	}

}

/*
 * Holds one entry of a news list as six strings, filled either by the six-argument constructor or
 * by setters after the empty one. Every value, including date and pv, is kept as the raw string
 * handed in, with no parsing or checks.
 */
package com.calbedor.media.app.news.entity;

import java.io.Serializable;

public class Document implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized entries readable after the class is rebuilt, as
	 * long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String mTitle;
	private String mPv;
	private String mDate;
	private String mSpic;
	private String mUrl;
	private String mAbstract;
	
	public Document(){}
	
	/**
	 * All arguments are Strings in the order title, pv, date, spic, url, abstract; swapping two
	 * still compiles, so callers must keep this order.
	 */
	public Document(String _title, String _pv, String _date
			, String _spic, String _url, String _abstract) {
		this.mTitle = _title;
		this.mPv = _pv;
		this.mDate = _date;
		this.mSpic = _spic;
		this.mUrl = _url;
		this.mAbstract = _abstract;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getPv() {
		return mPv;
	}

	public void setPv(String mPv) {
		this.mPv = mPv;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String mDate) {
		this.mDate = mDate;
	}

	public String getSpic() {
		return mSpic;
	}

	public void setSpic(String mSpic) {
		this.mSpic = mSpic;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getAbstract() {
		return mAbstract;
	}

	public void setAbstract(String mAbstract) {
		this.mAbstract = mAbstract;
	}	
}

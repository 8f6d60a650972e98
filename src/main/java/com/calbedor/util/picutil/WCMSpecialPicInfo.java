package com.calbedor.util.picutil;

/**
 * One special topic of the picture lists: title, views, number of pictures, cover picture and its
 * size, detail URL and author.
 */
public class WCMSpecialPicInfo {

	private String title;
	private int pv;
	private int count;
	private String pic;
	private int width;
	private int height;
	private String url;
	private String CBuider;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCBuider(String cBuider) {
		this.CBuider = cBuider;
	}
}

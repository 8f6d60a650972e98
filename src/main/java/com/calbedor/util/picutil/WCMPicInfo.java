package com.calbedor.util.picutil;

import java.io.Serializable;

/**
 * One picture set of the picture lists: its detail URL, title, text, author, cover picture, the
 * number of pictures and the cover's size.
 */
public class WCMPicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private String url;
	private String title;
	private String content;
	private String CBuider;
	private String pic;
	private int width;
	private int height;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCBuider() {
		return CBuider;
	}

	public void setCBuider(String cBuider) {
		this.CBuider = cBuider;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}

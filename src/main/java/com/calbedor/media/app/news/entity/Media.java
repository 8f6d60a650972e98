/*
 * Describes one entry of a DocumentDetail's media array: two URL strings, two int identifiers and
 * a picture string, stored unchanged. The empty constructor leaves the strings null and both ids
 * at 0.
 */
package com.calbedor.media.app.news.entity;

import java.io.Serializable;

public class Media implements Serializable{

	private static final long serialVersionUID = 1L;

	private String mIURL;
	private String mAURL;
	private int mMasId;
	private int mDocId;
	private String mPic;
	
	public Media(){}
	
	/**
	 * Parameter order is two strings, two ints, then the picture string; swapping the two ints
	 * compiles silently.
	 */
	public Media(String _iURL, String _aURL, int _masId, int _docId, String _pic) {
		this.mIURL = _iURL;
		this.mAURL = _aURL;
		this.mMasId = _masId;
		this.mDocId = _docId;
		this.mPic = _pic;
	}

	public String getIURL() {
		return mIURL;
	}

	public void setIURL(String mIURL) {
		this.mIURL = mIURL;
	}

	public String getAURL() {
		return mAURL;
	}

	public void setAURL(String mAURL) {
		this.mAURL = mAURL;
	}

	public int getMasId() {
		return mMasId;
	}

	public void setMasId(int mMasId) {
		this.mMasId = mMasId;
	}

	public int getDocId() {
		return mDocId;
	}

	public void setDocId(int mDocId) {
		this.mDocId = mDocId;
	}

	public String getPic() {
		return mPic;
	}

	public void setPic(String mPic) {
		this.mPic = mPic;
	}

	@Override
	public String toString() {
		// mPic is left out of this text, so two items that differ only in picture print the same.
		return "Media [mIURL=" + mIURL + ", mAURL=" + mAURL + ", mMasId="
				+ mMasId + ", mDocId=" + mDocId + "]";
	}
}

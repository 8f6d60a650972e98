/*
 * Carries the full record of one article: fourteen values, twelve strings plus arrays of TopPic
 * and Media entries. It is a plain Serializable holder with an empty constructor for
 * field-by-field filling and a constructor that sets everything at once; no method checks or
 * converts any value.
 */
package com.calbedor.media.app.news.entity;

import java.io.Serializable;

public class DocumentDetail implements Serializable{

	/**
	 * Serializing this object also serializes both arrays, so it succeeds only when their elements
	 * are serializable; Media is, and TopPic must be as well.
	 */
	private static final long serialVersionUID = 1L;

	private String mTitle;
	private String mIndexTitle;
	private String mContent;
	private String mWbContent;
	private String mWbUrl;
	private String mAuthor;
	private String mSource;
	private String mKeyWord;
	private String mReltime;
	private String mAbstract;
	/**
	 * The click count is kept as text, so numeric use needs the caller to parse it and handle a
	 * non-numeric value.
	 */
	private String mClickCount;
	private String mEdit;
	/**
	 * Both arrays are stored and returned as the same array objects, so changing an element
	 * through getPics or getMedias changes this record too; either is null after the empty
	 * constructor until set.
	 */
	private TopPic[] mPics;
	private Media[] mMedias;
	
	public DocumentDetail(){}
	
	/**
	 * Twelve String parameters in a row mean a misordered call still compiles, so arguments must
	 * follow the field order exactly.
	 */
	public DocumentDetail(String mTitle, String mIndexTitle
			, String mContent, String mWbContent
			, String mWbUrl, String mAuthor
			, String mSource, String mKeyWord
			, String mReltime, String mAbstract
			, String mClickCount, String mEdit
			, TopPic[] mPics, Media[] mMedias) {
		this.mTitle = mTitle;
		this.mIndexTitle = mIndexTitle;
		this.mContent = mContent;
		this.mWbContent = mWbContent;
		this.mWbUrl = mWbUrl;
		this.mAuthor = mAuthor;
		this.mSource = mSource;
		this.mKeyWord = mKeyWord;
		this.mReltime = mReltime;
		this.mAbstract = mAbstract;
		this.mClickCount = mClickCount;
		this.mEdit = mEdit;
		this.mPics = mPics;
		this.mMedias = mMedias;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getIndexTitle() {
		return mIndexTitle;
	}

	public void setIndexTitle(String mIndexTitle) {
		this.mIndexTitle = mIndexTitle;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getWbContent() {
		return mWbContent;
	}

	public void setWbContent(String mWbContent) {
		this.mWbContent = mWbContent;
	}

	public String getWbUrl() {
		return mWbUrl;
	}

	public void setWbUrl(String mWbUrl) {
		this.mWbUrl = mWbUrl;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String mAuthor) {
		this.mAuthor = mAuthor;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String mSource) {
		this.mSource = mSource;
	}

	public String getKeyWord() {
		return mKeyWord;
	}

	public void setKeyWord(String mKeyWord) {
		this.mKeyWord = mKeyWord;
	}

	public String getReltime() {
		return mReltime;
	}

	public void setReltime(String mReltime) {
		this.mReltime = mReltime;
	}

	public String getAbstract() {
		return mAbstract;
	}

	public void setAbstract(String mAbstract) {
		this.mAbstract = mAbstract;
	}

	public String getClickCount() {
		return mClickCount;
	}

	public void setClickCount(String mClickCount) {
		this.mClickCount = mClickCount;
	}

	public String getEdit() {
		return mEdit;
	}

	public void setEdit(String mEdit) {
		this.mEdit = mEdit;
	}

	public TopPic[] getPics() {
		return mPics;
	}

	public void setPics(TopPic[] mPics) {
		this.mPics = mPics;
	}

	public Media[] getMedias() {
		return mMedias;
	}

	public void setMedias(Media[] mMedias) {
		this.mMedias = mMedias;
	}	
}

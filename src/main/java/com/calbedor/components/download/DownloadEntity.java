/*
 * Holds one download record: its link, local file path, titles, amount fetched so far and total
 * size, category and language. It is the row type of DownloadDao, and it travels inside broadcast
 * intents as a Serializable extra. The link serves as its identity, since DownloadActivity matches
 * updates and deletes rows by it.
 */
package com.calbedor.components.download;

import com.calbedor.util.AppConstants;

import java.io.Serializable;

/**
 * 下载的实体对象
 * 
 */

public class DownloadEntity implements Serializable {
	/**
	 * Category codes stored in the category column. DownloadActivity treats DEFAULT_CATEGORY (0)
	 * as no category filter.
	 */
	public static final int CATEGORY_TV = 1;
	public static final int CATEGORY_MUSIC = 2;
	public static final int CATEGORY_VEDIO = 3;
	public static final int CATEGORY_RADIO = 4;
	public static final int DEFAULT_CATEGORY = 0;
	/**
	 * Kept fixed so that instances passed through intents deserialize as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String filePath;
	private String extend;
	private String link;
	private String title;
	private String secondTitle;
	/**
	 * DownloadActivity shows a row as finished when currentSize equals totalSize, and computes the
	 * percentage from these two values.
	 */
	private long currentSize;
	private long totalSize;
	private int category;
	private AppConstants.LanguageType language;

	/**
	 * Used by DownloadDao, which fills the fields through the setters.
	 */
	public DownloadEntity() {
	}

	public DownloadEntity(String _filePath, String _link,
			String _title, String _secondTitle, long _currentSize,
			long _totalSize, int _category, AppConstants.LanguageType _lang, String _extend) {
		this.filePath = _filePath;
		this.link = _link;
		this.title = _title;
		this.secondTitle = _secondTitle;
		this.currentSize = _currentSize;
		this.totalSize = _totalSize;
		this.category = _category;
		this.language = _lang;
		this.extend = _extend;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String _filePath) {
		this.filePath = _filePath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public String getSecondTitle() {
		return secondTitle;
	}

	public void setSecondTitle(String _secondTitle) {
		this.secondTitle = _secondTitle;
	}

	public long getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(long _currentSize) {
		this.currentSize = _currentSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long _totalSize) {
		this.totalSize = _totalSize;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int _category) {
		this.category = _category;
	}

	public AppConstants.LanguageType getLanguage() {
		return language;
	}

	public void setLanguage(AppConstants.LanguageType _lang) {
		this.language = _lang;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String _link) {
		this.link = _link;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String _extend) {
		this.extend = _extend;
	}
}

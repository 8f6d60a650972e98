/*
 * Plain holder for one radio item's text fields and two integer ids, all set by the constructor
 * and then read or replaced one field at a time. Nothing here parses or checks values, so any
 * string field may be null if null is passed.
 */
package com.calbedor.media.app.radio.entity;

public class RadioEntity {
	private String mTitle; 
	private String mDesc; 
	private String mFeq;
	private String mPv;
	private String mDate;
	private String mPic;
	private String mIURL;
	private String mAURL;
	private int mMasid;
	private int mDocid;
	private String mWbContent;
	private String mWbURL;
	
		/**
		 * Twelve arguments stored as given. The ints masid and docid sit between aURL and
		 * wbContent, and since most arguments are Strings, two swapped string arguments still
		 * compile.
		 */
		public RadioEntity(String _title, String _desc, String _feq, String _pv, String _date, 
							String _pic, String _iURL, String _aURL, int _masid, int _docid, 
							String _wbContent, String _wbURL){
		mTitle = _title;
		mDesc = _desc; 
		mFeq = _feq;
		mPv = _pv;
		mDate = _date;
		mPic = _pic;
		mIURL = _iURL;
		mAURL = _aURL;
		mMasid = _masid;
		mDocid = _docid;
		mWbContent = _wbContent;
		mWbURL = _wbURL;
	}
	
	/**
	 * Accessors return and replace the stored references directly, with no copying.
	 */
	public String getTitle(){
		return mTitle;
	}
	public void setTitle(String _title){
		mTitle = _title;
	}
	public String getDesc(){
		return mDesc;
	}
	public void setDesc(String _desc){
		mDesc = _desc;
	}
	public String getFeq(){
		return mFeq;
	}
	public void setFeq(String _feq){
		mFeq = _feq;
	}
	public String getPv(){
		return mPv;
	}
	public void setPv(String _pv){
		mPv = _pv;
	}
	public String getDate(){
		return mDate;
	}
	public void setDate(String _date){
		mDate = _date;
	}
	public String getPic(){
		return mPic;
	}
	public void setPic(String _pic){
		mPic = _pic;
	}
	public String getIURL(){
		return mIURL;
	}
	public void setIURL(String _iURL){
		mIURL = _iURL;
	}
	public String getAURL(){
		return mAURL;
	}
	public void setAURL(String _aURL){
		mAURL = _aURL;
	}
	public int getMasid(){
		return mMasid;
	}
	public void setMasid(int _masid){
		mMasid = _masid;
	}
	public int getDocid(){
		return mDocid;
	}
	public void setDocid(int _docid){
		mDocid = _docid;
	}
	public String getWbContent(){
		return mWbContent;
	}
	public void setWbContent(String _wbContent){
		mWbContent = _wbContent;
	}
	public String getWbURL(){
		return mWbURL;
	}
	public void setWbURL(String _wbURL){
		mWbURL = _wbURL;
	}
	
}

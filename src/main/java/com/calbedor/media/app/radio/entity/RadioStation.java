/*
 * Holds one station's display strings, two integer ids and an array of RadioProgrambill tables.
 * All of them are set by the constructor and can be replaced through setters. Values are stored
 * without copying or checks, so the program bill array is shared with the caller that passed it
 * in.
 */
package com.calbedor.media.app.radio.entity;

/**
 * 直播列表
 *
 */
public class RadioStation {
	private String mName;
	private String mFreq;
	private String mPic;
	private int    mMasId;
	private String mIURL;
	private String mAURL;
	private String mWbContent;
	private String mWbURL;
	private int    mDocid;
	/**
	 * Each element is a separate table holding its own RadioProgram array; a null array is stored
	 * as passed.
	 */
	private RadioProgrambill[] mRadioProgrambills;

	/**
	 * Ten arguments in a fixed order: masId follows pic and docid follows wbURL, which differs
	 * from the order RadioEntity uses.
	 */
	public RadioStation(String _name, String _freq, String _pic, int _masId, String _iURL, String _aURL, String _wbContent,
			String _wbURL, int _docid, RadioProgrambill[] _mRadioProgrambills) {
		mName = _name;
		mFreq = _freq;
		mPic = _pic;
		mMasId = _masId;
		mIURL  = _iURL;
		mAURL = _aURL;
		mWbContent = _wbContent;
		mWbURL = _wbURL;
		mDocid = _docid;
		mRadioProgrambills = _mRadioProgrambills;
	}

	public String getName() {
		return mName;
	}

	public void setName(String _name) {
		mName = _name;
	}

	public String getFreq() {
		return mFreq;
	}

	public void setFreq(String _freq) {
		mFreq = _freq;
	}

	public String getPic() {
		return mPic;
	}

	public void setPic(String _pic) {
		mPic = _pic;
	}
	public int getMasId() {
		return mMasId;
	}

	public void setMasId(int _masId) {
		mMasId = _masId;
	}
	public String getIURL() {
		return mIURL;
	}

	public void setIURL(String _iURL) {
		mIURL = _iURL;
	}
	public String getAURL() {
		return mAURL;
	}

	public void setAURL(String _aURL) {
		mAURL = _aURL;
	}
	
	public String getWbContent() {
		return mWbContent;
	}

	public void setWbContent(String _wbContent) {
		mWbContent = _wbContent;
	}
	
	public String getWbURL() {
		return mWbURL;
	}

	public void setWbURL(String _wbURL) {
		mWbURL = _wbURL;
	}
	
	public int getDocid() {
		return mDocid;
	}

	public void setDocid(int _docid) {
		mDocid = _docid;
	}
	/**
	 * Returns the stored array itself, so changes to its elements show up in this station.
	 */
	public RadioProgrambill[] getRadioProgrambills(){
		return mRadioProgrambills;
	}
	
	public void setRadioProgrambills(RadioProgrambill[] _RadioProgrambills){
		mRadioProgrambills = _RadioProgrambills;
	}
	
	
}

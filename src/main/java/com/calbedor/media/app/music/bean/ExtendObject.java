/*
 * Plain holder for four strings tied to one song (masid, lrcURL, wbURL and languageType), filled
 * either by the four-argument constructor or by the setters.
 */
package com.calbedor.media.app.music.bean;

/**
 * 歌词信息
 * 
 *
 */
public class ExtendObject {
	
	private String masid;
	private String lrcURL;
	private String wbURL;
	private String languageType;
	
	public ExtendObject(){
		
	}
	
	/**
	 * Assigns the arguments in order to masid, lrcURL, wbURL and languageType; the no-argument
	 * constructor leaves all four null.
	 */
	public ExtendObject(String _masid,String _lrcURL,String _wbURL,String _languageType){
		this.masid=_masid;
		this.lrcURL=_lrcURL;
		this.wbURL=_wbURL;
		this.languageType=_languageType;
	}

	public String getMasid() {
		return masid;
	}
	public void setMasid(String masid) {
		this.masid = masid;
	}
	public String getLrcURL() {
		return lrcURL;
	}
	public void setLrcURL(String lrcURL) {
		this.lrcURL = lrcURL;
	}
	public String getWbURL() {
		return wbURL;
	}
	public void setWbURL(String wbURL) {
		this.wbURL = wbURL;
	}
	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

}

/*
 * Serializable pair of a time string and a name string for one program entry, stored as given.
 */
package com.calbedor.media.app.radio.entity;

import java.io.Serializable;

/**
 * 直播预告
 *
 */
public class RadioProgram  implements Serializable {

	/**
	 * Fixed at 1, so the serialized form keeps the same version id across class edits.
	 */
	private static final long serialVersionUID = 1L;
	private String mTime;
	private String mName;
	
	public RadioProgram(String _time, String _name){
		mTime = _time;
		mName = _name;
	}
	
	public String getTime(){
		return mTime;
	}
	public void setTime(String _time){
		mTime = _time;
	}
	public String getName(){
		return mName;
	}
	public void setName(String _name){
		mName = _name;
	}

}

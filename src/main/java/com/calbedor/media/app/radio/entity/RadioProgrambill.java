/*
 * Serializable wrapper around an array of RadioProgram entries, stored and returned as the same
 * array reference.
 */
package com.calbedor.media.app.radio.entity;

import java.io.Serializable;

/**
 * 直播预告表
 *
 */
public class RadioProgrambill  implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setRadioPrograms is called, since no constructor sets it.
	 */
	private RadioProgram[] mRadioPrograms;

	public RadioProgram[] getRadioPrograms(){
		return mRadioPrograms;
	}
	
	public void setRadioPrograms(RadioProgram[] _radioPrograms){
		mRadioPrograms = _radioPrograms;
	}
	
	}

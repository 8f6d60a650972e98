/*
 * Describes one program tile with a title, a numeric type, a picture address, a jump link and a
 * popularity count; ProgramsGroup arranges these into rows.
 */
package com.calbedor.media.app.tv.entity;

import java.io.Serializable;

public class Program implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String title;		//名字
	private int type;				//类型
	private String pic;			//图片地址
	private String link;		//跳转路径
	private int pv;					//人气
	
	public Program() {
		
	}
	
	/**
	 * Arguments follow field order; the two ints are type and then pv, so swapping them still
	 * compiles but stores the wrong values.
	 */
	public Program(String _title, int _type, String _pic, String _link, int _pv) {
		title = _title;
		type = _type;
		pic = _pic;
		link = _link;
		pv = _pv;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String _title) {
		this.title = _title;
	}

	public int getType() {
		return type;
	}

	public void setType(int _type) {
		this.type = _type;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String _pic) {
		this.pic = _pic;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String _link) {
		this.link = _link;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int _pv) {
		this.pv = _pv;
	}
	
}

/*
 * Holds one show's name, episode count, picture and link; TvPlaysListAdapter shows the name, the
 * count and the picture.
 */
package com.calbedor.media.app.tv.entity;

import java.io.Serializable;

public class Plays implements Serializable{

	private static final long serialVersionUID = 1L;

	private String name;
	private int plays_num;
	private String pic;
	private String link;
	
	public Plays() {
		
	}
	
	/**
	 * Arguments follow field order: name, count, picture, link. Nothing is checked, so a zero or
	 * negative count is stored as given.
	 */
	public Plays(String _name, int _plays_num, String _pic, String _link) {
		name = _name;
		plays_num = _plays_num;
		pic = _pic;
		link = _link;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public int getPlays_num() {
		return plays_num;
	}

	public void setPlays_num(int _plays_num) {
		this.plays_num = _plays_num;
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

}

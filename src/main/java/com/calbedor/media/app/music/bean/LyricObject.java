/*
 * Mutable holder of one lrc string with its begintime, endtime and timeline integers.
 */
package com.calbedor.media.app.music.bean;

/**
 * 歌词信息
 * 
 * 
 */
public class LyricObject {
	public int begintime;
	public int endtime;
	public int timeline;
	public String lrc;
}
